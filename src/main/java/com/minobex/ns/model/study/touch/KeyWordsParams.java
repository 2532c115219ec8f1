/*
 * Holds one element name and its text as NsData.parseToMapFormOldXml reads them; parseToMapFormXml
 * folds a list of these into a map, where a repeated name keeps its last text.
 */
package com.minobex.ns.model.study.touch;

/**
 * One field of a keyword in the old keyword format: its name (the element) and its text.
 */
public class KeyWordsParams {
    private String key;
    private String value;

    public KeyWordsParams() {
    }

    public KeyWordsParams(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
