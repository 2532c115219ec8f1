/*
 * Room row for one chapter of one book, keyed by the book id and chapter id together.
 */
package com.dorlavio.core.foxitpep.db.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A chapter of a book (pages indexStart..indexEnd, its zip of zipSize bytes). status: 0 not
 * chosen, 1 to download, 2 downloaded, 3 paused.
 */
@Entity(tableName = "section", primaryKeys = {"tbId", "id"})
public class Section {
    // Part of the composite key. Room needs key columns to be non-null, hence the empty defaults.
    @NonNull
    public String tbId = "";
    @NonNull
    public String id = "";
    public String name;
    public int indexStart;
    public int indexEnd;
    public int level;
    public String cascadeIds;
    // Summed over the chosen chapters to give the size shown in SectionListDialogFragment.
    public long zipSize;
    // SectionDao selects on 1, 2 and 3 to find the queued, downloaded and paused chapters.
    public int status;
    public boolean statusDownload;
    /** Chosen in a section list; not stored. */
    @Ignore
    public boolean isSelect;
}
