/*
 * Room queries over the chapter rows of one book, all ordered by first page. The status filters
 * pick out queued (1), downloaded (2) and paused (3) chapters. getSectionByPagenum casts the page
 * string to an integer and takes the highest level among the chapters that span it. For example,
 * page 12 with a level-1 chapter over 10..20 and a level-0 part over 1..40 returns the chapter.
 */
package com.dorlavio.core.foxitpep.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.dorlavio.core.foxitpep.db.model.Section;

import java.util.List;

@Dao
public interface SectionDao {
    /**
     * Every chapter of the book, whatever its status.
     */
    @Query("SELECT * FROM section WHERE tbId = :bookId ORDER BY indexStart")
    List<Section> getSections(String bookId);

    @Query("SELECT * FROM section WHERE tbId = :bookId AND status = 1 ORDER BY indexStart")
    List<Section> getSectionsStatusStart(String bookId);

    @Query("SELECT * FROM section WHERE tbId = :bookId AND status = 3 ORDER BY indexStart")
    List<Section> getSectionsStatusPause(String bookId);

    @Query("SELECT * FROM section WHERE tbId = :bookId AND status = 2 ORDER BY indexStart")
    List<Section> getSectionsStatusSucess(String bookId);

    /** The deepest section whose pages hold the given page. */
    @Query("SELECT * FROM section WHERE tbId = :bookId AND CAST(:pageNum AS INTEGER) BETWEEN indexStart AND indexEnd ORDER BY level DESC LIMIT 1")
    Section getSectionByPagenum(String bookId, String pageNum);

    /**
     * REPLACE on tbId and id, so storing a chapter list again overwrites each stored row, status
     * included, with the new object's values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertSections(Section... sections);

    @Update
    int updateSection(Section... sections);

    /**
     * Removes all chapters of the book and returns how many were removed.
     */
    @Query("DELETE FROM section WHERE tbId = :bookId")
    int deleteSection(String bookId);
}
