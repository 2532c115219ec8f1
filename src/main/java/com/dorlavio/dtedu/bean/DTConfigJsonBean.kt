/*
 * Data holder for a book's config JSON. Each field is a path relative to the book's folder and is
 * empty by default. JvmField makes them plain public fields for Java callers.
 */
package com.dorlavio.dtedu.bean

/**
 * A book's config JSON: the paths, relative to the book's folder, of the files it must have
 * (DTUtils.getMustDownloadFile); an empty path is not needed.
 */
class DTConfigJsonBean {
    @JvmField var app_ebook: String = ""
    @JvmField var question: String = ""
    @JvmField var video: String = ""
    @JvmField var recording: String = ""
    @JvmField var experiment: String = ""
    @JvmField var animation: String = ""
    @JvmField var weike: String = ""
}
