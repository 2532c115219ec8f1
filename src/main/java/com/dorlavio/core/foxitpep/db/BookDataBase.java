/*
 * Room database holding the four entity tables at schema version 1, handing out one DAO per table.
 * Changing any entity's stored fields needs a higher version and a migration, or Room refuses to
 * open the existing file.
 */
package com.dorlavio.core.foxitpep.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.db.model.Mark;
import com.dorlavio.core.foxitpep.db.model.Resource;
import com.dorlavio.core.foxitpep.db.model.Section;

/** The SDK's shelf: books and periodicals, their sections, the user's resources and marks. */
@Database(entities = {Book.class, Section.class, Resource.class, Mark.class}, version = 1, exportSchema = false)
public abstract class BookDataBase extends RoomDatabase {
    // The file name the database is opened under.
    public static final String NAME = "pep_book.db";

    public abstract BookDao getBookDao();

    public abstract SectionDao getSectionDao();

    public abstract ResourceDao getResourceDao();

    public abstract MarkDao getMarkDao();
}
