package com.dorlavio.dtedu.bean

/**
 * One config file of a book (DTDbUtil.queryEbookConfig): the book's id and the file's url.
 */
class DTEBookConfigBean(@JvmField var ebook_id: String? = null, @JvmField var url: String? = null)
