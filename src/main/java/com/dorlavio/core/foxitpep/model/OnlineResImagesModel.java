/*
 * Keeps the image paths as strings. images stays null if the reply carries no image list.
 */
package com.dorlavio.core.foxitpep.model;

import java.util.List;

/** resource/resInfo.json read as an image set. */
public class OnlineResImagesModel {
    public int _APP_RESULT_OPT_CODE;
    public ResBean res;

    public static class ResBean {
        public String id;
        public String name;
        public List<String> images;
    }
}
