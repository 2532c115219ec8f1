package com.dorlavio.core.foxitpep.db.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A user's own resource (an image with a name) on a chapter of a book, kept locally and synced
 * with the cloud through resuser/list, save and remove. The same fields travel as JSON.
 */
@Entity(tableName = "resource")
public class Resource {
    @PrimaryKey(autoGenerate = true)
    public long localId;
    public String resourceId = "";
    public String userId;
    public String tbId;
    public String chapterId;
    public String resourceName;
    public String resourceType;
    public String resourceStatus;
    /** "0" in the cloud only, LD_RES downloaded from the cloud, "3" uploaded. */
    public String resourcePosition;
    public String filePath;
    public String loaclPath;
    public String fileFormat;
    public String ctreePos;
    public String sModifyTime;
    public String sState;
    public String dzwjlx;
    public String fileSize;

    public static class ResourceType {
        /** A user's own resource ("my resources"). */
        public static final String WD_RES = "1";
        /** Downloaded from the cloud. */
        public static final String LD_RES = "2";
        public static final String STATE_NON = "0";
        public static final String STATE_SUCESS = "1";
        public static final String STATE_UPLOAD = "2";
    }
}
