/*
 * Mirrors the my-books JSON, filled through its setters; NsData.hasBookRes reads only books.
 */
package com.minobex.ns.model.study;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The my-books answer: the ids of the books the user has paid for, and per study type (by
 * StudyTypeEnum index) the free module level ("default"), whether the kind is open ("visiable")
 * and whether reading aloud is open ("readvisiable"), 1 for open.
 */
public class RespMyBookList {
    private String result;
    /**
     * hasBookRes matches ids by exact string equality, so an id that differs only in case counts
     * as not paid, and null means no paid books.
     */
    private List<String> books;
    /**
     * default is a Java keyword, so the field has another name and the annotation maps the JSON
     * key to it.
     */
    @JSONField(name = "default")
    private List<Integer> defaultX;
    private List<Integer> visiable;
    private List<Integer> readvisiable;

    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public List<String> getBooks() { return books; }
    public void setBooks(List<String> books) { this.books = books; }
    public List<Integer> getDefaultX() { return defaultX; }
    public void setDefaultX(List<Integer> defaultX) { this.defaultX = defaultX; }
    public List<Integer> getVisiable() { return visiable; }
    public void setVisiable(List<Integer> visiable) { this.visiable = visiable; }
    public List<Integer> getReadvisiable() { return readvisiable; }
    public void setReadvisiable(List<Integer> readvisiable) { this.readvisiable = readvisiable; }
}
