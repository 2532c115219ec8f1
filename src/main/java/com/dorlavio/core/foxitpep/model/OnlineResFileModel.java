/*
 * Reads the same reply as OnlineResImagesModel but keeps the file fields. file_size is a long, the
 * type FileUtil.getFileSize(long) takes.
 */
package com.dorlavio.core.foxitpep.model;

/** resource/resInfo.json read as a file resource. */
public class OnlineResFileModel {
    public int _APP_RESULT_OPT_CODE;
    public ResBean res;

    public static class ResBean {
        public String id;
        public String name;
        public String file_path;
        public String file_format;
        public long file_size;
    }
}
