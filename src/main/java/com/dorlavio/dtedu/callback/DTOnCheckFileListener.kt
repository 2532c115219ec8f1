/*
 * Per-file result callback: success carries an object and error carries nothing.
 */
package com.dorlavio.dtedu.callback

/**
 * What DTEbookDownloadService reports for each file: success("url&&ebook_id"), or error().
 */
interface DTOnCheckFileListener {
    fun success(`object`: Any)

    fun error()
}
