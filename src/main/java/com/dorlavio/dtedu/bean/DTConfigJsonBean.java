package com.dorlavio.dtedu.bean;

/**
 * A book's config JSON: the paths, relative to the book's folder, of the files it must have
 * (DTUtils.getMustDownloadFile).
 */
public class DTConfigJsonBean {
    public String app_ebook;
    public String question;
    public String video;
    public String recording;
    public String experiment;
    public String animation;
    public String weike;
}
