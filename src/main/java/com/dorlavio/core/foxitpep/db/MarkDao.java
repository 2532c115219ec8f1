/*
 * Room queries for one user's bookmarks in one book.
 */
package com.dorlavio.core.foxitpep.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dorlavio.core.foxitpep.db.model.Mark;

import java.util.List;

@Dao
public interface MarkDao {
    /**
     * Sorted by page, so the list follows the order of the book.
     */
    @Query("SELECT * FROM mark WHERE userId = :userId AND bookId = :bookId ORDER BY pageIndex")
    List<Mark> getMarks(String userId, String bookId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertMarks(Mark... marks);

    /**
     * Removes every mark the user has in that book and returns how many were removed.
     */
    @Query("DELETE FROM mark WHERE userId = :userId AND bookId = :bookId")
    int deleteMark(String userId, String bookId);

    @Query("DELETE FROM mark WHERE userId = :userId AND bookId = :bookId")
    int deleteMarkBooks(String userId, String bookId);
}
