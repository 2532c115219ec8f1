/*
 * Carries one page's config as parsed from its JSON, with one list per tab that
 * NsData.buildPageConfig picks from by TouchTypeEnum. srClickRead is filled from
 * ResSortBookPageConfig, whose list has the same element type. The nested beans only hold data:
 * coordinates are in book pixels, which convertWidth and convertHeight scale by the shown height
 * over the page height.
 */
package com.minobex.ns.model.study;

import java.io.Serializable;
import java.util.List;

/**
 * A page's config (<page>/page.json in the module package, or pageconfig.nse): its image
 * (background), its anchors per tab (clickRead for point reading, pointAll for the "jh" books,
 * translate, words, grammar) and, once merged from the sort data, its sentences in reading order
 * (srClickRead).
 */
public class RespBookPageConfig implements Serializable {
    private String pageFullName;
    private List<Background> background;
    /**
     * Shown on the point tab unless the book id contains "jh", in which case pointAll is shown
     * instead.
     */
    private List<TextBean> clickRead;
    private List<TextBean> pointAll;
    /**
     * These three lists are shown on the translate, keywords and grammar tabs respectively.
     */
    private List<TextBean> translate;
    private List<TextBean> words;
    private List<TextBean> grammar;
    /**
     * Null until it is set from the sort data; it is a separate list, so setting it leaves
     * clickRead unchanged.
     */
    private List<SrcClickReadBean> srClickRead;

    public String getPageFullName() { return pageFullName; }
    public void setPageFullName(String pageFullName) { this.pageFullName = pageFullName; }
    public List<Background> getBackground() { return background; }
    public void setBackground(List<Background> background) { this.background = background; }
    public List<TextBean> getClickRead() { return clickRead; }
    public void setClickRead(List<TextBean> clickRead) { this.clickRead = clickRead; }
    public List<TextBean> getPointAll() { return pointAll; }
    public void setPointAll(List<TextBean> pointAll) { this.pointAll = pointAll; }
    public List<TextBean> getTranslate() { return translate; }
    public void setTranslate(List<TextBean> translate) { this.translate = translate; }
    public List<TextBean> getWords() { return words; }
    public void setWords(List<TextBean> words) { this.words = words; }
    public List<TextBean> getGrammar() { return grammar; }
    public void setGrammar(List<TextBean> grammar) { this.grammar = grammar; }
    public List<SrcClickReadBean> getSrClickRead() { return srClickRead; }
    public void setSrClickRead(List<SrcClickReadBean> srClickRead) { this.srClickRead = srClickRead; }

    /** The page image: a file of the package's page folder. */
    public static class Background implements Serializable {
        private String file;

        public String getFile() { return file; }
        public void setFile(String file) { this.file = file; }
    }

    /**
     * An anchor: its box in book pixels, its kind ("矩形" box, "clickReadUnit" play button, else a
     * polygon of pointBeans), text (the audio or word name), cid (the translation or grammar id),
     * and, from the sort data, its reading order and translation.
     */
    public static class TextBean implements Serializable {
        /**
         * The box is in book pixels and is scaled to the screen by NsData.convertWidth and
         * convertHeight: x 300 on a 1200-high page shown 600 high becomes 150.
         */
        private int x;
        private int y;
        private int width;
        private int height;
        private String type;
        private String text;
        private String cid;
        /**
         * Stays null until the sort data sets it.
         */
        private String translate;
        private int isCR;
        /**
         * An int with default 0, so an anchor the sort data did not reach reads 0.
         */
        private int sequenced;
        private List<PointBean> pointBeans;

        public int getX() { return x; }
        public void setX(int x) { this.x = x; }
        public int getY() { return y; }
        public void setY(int y) { this.y = y; }
        public int getWidth() { return width; }
        public void setWidth(int width) { this.width = width; }
        public int getHeight() { return height; }
        public void setHeight(int height) { this.height = height; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getCid() { return cid; }
        public void setCid(String cid) { this.cid = cid; }
        public String getTranslate() { return translate; }
        public void setTranslate(String translate) { this.translate = translate; }
        public int getIsCR() { return isCR; }
        public void setIsCR(int isCR) { this.isCR = isCR; }
        public int getSequenced() { return sequenced; }
        public void setSequenced(int sequenced) { this.sequenced = sequenced; }
        public List<PointBean> getPointBeans() { return pointBeans; }
        public void setPointBeans(List<PointBean> pointBeans) { this.pointBeans = pointBeans; }
    }

    /** A sentence of the sort data: audio name, box "x,y,w,h[;...]", translation, order. */
    public static class SrcClickReadBean implements Serializable {
        private String audio;
        /**
         * May hold several boxes separated by ';', each "x,y,w,h": "10,20,100,30;10,60,80,30" is
         * two boxes for one sentence.
         */
        private String point;
        private String translate;
        private int sequenced;
        /**
         * Separate int box fields beside the point string; nothing in this bean keeps the two in
         * step.
         */
        private int x;
        private int y;
        private int width;
        private int height;

        public String getAudio() { return audio; }
        public void setAudio(String audio) { this.audio = audio; }
        public String getPoint() { return point; }
        public void setPoint(String point) { this.point = point; }
        public String getTranslate() { return translate; }
        public void setTranslate(String translate) { this.translate = translate; }
        public int getSequenced() { return sequenced; }
        public void setSequenced(int sequenced) { this.sequenced = sequenced; }
        public int getX() { return x; }
        public void setX(int x) { this.x = x; }
        public int getY() { return y; }
        public void setY(int y) { this.y = y; }
        public int getWidth() { return width; }
        public void setWidth(int width) { this.width = width; }
        public int getHeight() { return height; }
        public void setHeight(int height) { this.height = height; }
    }

    /** A corner of a polygon anchor. */
    public static class PointBean implements Serializable {
        /**
         * Floats, unlike the int boxes, so polygon corners keep fractional positions.
         */
        private float x;
        private float y;

        public float getX() { return x; }
        public void setX(float x) { this.x = x; }
        public float getY() { return y; }
        public void setY(float y) { this.y = y; }
    }
}
