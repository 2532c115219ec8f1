/*
 * Room queries over the book table, keyed by user and book id. The shelf lists read it per user,
 * with the most recently read book first.
 */
package com.dorlavio.core.foxitpep.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.dorlavio.core.foxitpep.db.model.Book;

import java.util.List;

@Dao
public interface BookDao {
    /**
     * Returns null when this user does not hold the book.
     */
    @Query("SELECT * FROM book WHERE userId = :userId AND bookId = :bookId LIMIT 1")
    Book getBook(String userId, String bookId);

    /** The book as any user holds it. */
    @Query("SELECT * FROM book WHERE bookId = :bookId LIMIT 1")
    Book getBook(String bookId);

    /**
     * isPeriodical splits textbooks from periodicals. The descending lastReadTime order puts the
     * latest read first.
     */
    @Query("SELECT * FROM book WHERE userId = :userId AND isPeriodical = :isPeriodical ORDER BY lastReadTime DESC")
    List<Book> getBooks(String userId, boolean isPeriodical);

    /** The tool scripts a book relies on (exRely). */
    @Query("SELECT exRely FROM book WHERE bookId = :bookId LIMIT 1")
    String getBooksReplyJs(String bookId);

    /**
     * REPLACE overwrites the row with the same userId and bookId, so inserting again acts as a
     * full update of that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertBook(Book book);

    @Update
    int updateBook(Book... books);

    @Query("DELETE FROM book WHERE userId = :userId AND bookId = :bookId")
    int deleteBook(String userId, String bookId);
}
