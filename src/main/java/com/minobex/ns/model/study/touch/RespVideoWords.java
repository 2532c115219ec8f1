/*
 * Holds a lesson's subtitle data as parsed from its JSON: the sentences in list order and the
 * roles beside them. The bean only stores values; selected is the one field meant to change after
 * parsing, marking the sentence in play.
 */
package com.minobex.ns.model.study.touch;

import java.io.Serializable;
import java.util.List;

/**
 * A lesson's subtitles (videowords.nse): its sentences with their times in the video (ms), and
 * the roles that speak them; cid is the path of the lesson's data file.
 */
public class RespVideoWords implements Serializable {
    private String cid;
    private List<SentenceListBean> sentenceList;
    private List<RoleListBean> roleList;

    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public List<SentenceListBean> getSentenceList() { return sentenceList; }
    public void setSentenceList(List<SentenceListBean> sentenceList) { this.sentenceList = sentenceList; }
    public List<RoleListBean> getRoleList() { return roleList; }
    public void setRoleList(List<RoleListBean> roleList) { this.roleList = roleList; }

    /**
     * One subtitle line; its time appears twice, as lrc text and as the two millisecond fields,
     * and nothing here keeps them in step.
     */
    public static class SentenceListBean implements Serializable {
        /**
         * Identifies the sentence within the list; nothing here checks that it is unique.
         */
        private String uuid;
        /** "[hh:mm:ss.xx,hh:mm:ss.xx]": the sentence's time range. */
        private String lrc;
        private String netText;
        private String translate;
        /**
         * Milliseconds into the video: a sentence from 00:01:02.50 to 00:01:05.00 has 62500 and
         * 65000.
         */
        private long startDuration;
        private long endDuration;
        /** 1: the sentence can be played. */
        private int viewMode;
        /** 1 while it is the sentence being played. */
        private int selected;

        public String getUuid() { return uuid; }
        public void setUuid(String uuid) { this.uuid = uuid; }
        public String getLrc() { return lrc; }
        public void setLrc(String lrc) { this.lrc = lrc; }
        public String getNetText() { return netText; }
        public void setNetText(String netText) { this.netText = netText; }
        public String getTranslate() { return translate; }
        public void setTranslate(String translate) { this.translate = translate; }
        public long getStartDuration() { return startDuration; }
        public void setStartDuration(long startDuration) { this.startDuration = startDuration; }
        public long getEndDuration() { return endDuration; }
        public void setEndDuration(long endDuration) { this.endDuration = endDuration; }
        public int getViewMode() { return viewMode; }
        public void setViewMode(int viewMode) { this.viewMode = viewMode; }
        public int getSelected() { return selected; }
        public void setSelected(int selected) { this.selected = selected; }
    }

    public static class RoleListBean implements Serializable {
        private String name;
        private String image;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getImage() { return image; }
        public void setImage(String image) { this.image = image; }
    }
}
