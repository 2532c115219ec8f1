/*
 * Unlike the service replies, has no result code field. Each entry carries only a bookId.
 */
package com.dorlavio.core.foxitpep.model;

import java.util.List;

/**
 * The voice-evaluation tool's booklist.json: the books that have an evaluation package.
 */
public class STBookModel {

    public List<BookListBean> bookList;

    public static class BookListBean {
        public String bookId;
    }
}
