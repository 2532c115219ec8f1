/*
 * Room queries over users' own resources, filtered by user and book (tbId), and by sync state for
 * the upload and cloud views. In the not-uploaded query, a null resourceStatus or resourcePosition
 * counts as not synced. New rows with no state set therefore show as pending upload.
 */
package com.dorlavio.core.foxitpep.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.dorlavio.core.foxitpep.db.model.Resource;

import java.util.List;

@Dao
public interface ResourceDao {
    @Query("SELECT * FROM resource")
    List<Resource> getResourceAll();

    /**
     * All four columns must match exactly. A null argument matches no row, since = with NULL is
     * never true in SQL.
     */
    @Query("SELECT * FROM resource WHERE userId = :userId AND tbId = :bookId AND resourceType = :resourceType AND chapterId = :chapterId")
    List<Resource> getMyResourceList(String userId, String bookId, String resourceType, String chapterId);

    /**
     * Every resource of the user in the book, whatever its sync state.
     */
    @Query("SELECT * FROM resource WHERE userId = :userId AND tbId = :bookId")
    List<Resource> getMyeResourceList(String userId, String bookId);

    /** Rows made here and not yet in the cloud: neither synced nor downloaded from it. */
    @Query("SELECT * FROM resource WHERE userId = :userId AND tbId = :bookId AND IFNULL(resourceStatus, '') <> '1' AND IFNULL(resourcePosition, '') NOT IN ('2', '3')")
    List<Resource> getMyResourceNoUploadList(String userId, String bookId);

    /** Rows that are in the cloud: uploaded from here or downloaded from it. */
    @Query("SELECT * FROM resource WHERE userId = :userId AND tbId = :bookId AND resourcePosition IN ('2', '3')")
    List<Resource> getMyeResourceListNet(String userId, String bookId);

    /**
     * REPLACE on localId: a row with localId 0 gets a new id, which is returned here.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertResource(Resource resource);

    /**
     * Matches by localId and returns the number of rows changed, which is 0 when the row is gone.
     */
    @Update
    int updateResource(Resource resource);

    @Delete
    int deleteResource(Resource resource);

    /**
     * Drops every resource of the user in the book, synced or not, and returns the count.
     */
    @Query("DELETE FROM resource WHERE userId = :userId AND tbId = :bookId")
    int deleteMyBookResource(String userId, String bookId);
}
