package com.dorlavio.dtedu.bean

/**
 * A downloaded book's record (DTDbUtil): its id and its state (DTConstantsUtil.DOWNLOADING,
 * DOWNLOAD_PAUSE, DOWNLOAD_SUCCESS, ...).
 */
class DTEbookDownLoadBean(@JvmField var ebook_id: String? = null, @JvmField var status: Int = 0)
