package com.dorlavio.core.foxitpep.db.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A user's own resource (an image with a name) on a chapter of a book, kept locally and synced
 * with the cloud through resuser/list, save and remove. The same fields travel as JSON.
 */
@Entity(tableName = "resource")
public class Resource {
    /**
     * Left at 0 on a new row, so Room assigns the id on insert; updates and deletes match on it.
     */
    @PrimaryKey(autoGenerate = true)
    public long localId;
    /**
     * The service's id for the resource, empty rather than null by default.
     */
    public String resourceId = "";
    public String userId;
    /**
     * The book id; ResourceDao filters on it as tbId.
     */
    public String tbId;
    public String chapterId;
    public String resourceName;
    public String resourceType;
    /**
     * ResourceDao treats only "1" as synced; null and every other value count as not synced.
     */
    public String resourceStatus;
    /** "1" made here only; "3" in the cloud too: uploaded from here, or downloaded from it (LD_RES). */
    public String resourcePosition;
    public String filePath;
    public String loaclPath;
    public String fileFormat;
    public String ctreePos;
    public String sModifyTime;
    public String sState;
    public String dzwjlx;
    public String fileSize;
    /** The name of the resource's content type, shown in the list. */
    public String exZynrlxName;

    public static class ResourceType {
        /** A user's own resource ("my resources"). */
        public static final String WD_RES = "1";
        /** Downloaded from the cloud: held on both ends, like an uploaded one (the panel deletes it on the service). */
        public static final String LD_RES = "3";
        /**
         * STATE_SUCESS is the same "1" that getMyResourceNoUploadList treats as synced.
         */
        public static final String STATE_NON = "0";
        public static final String STATE_SUCESS = "1";
        public static final String STATE_UPLOAD = "2";
    }
}
