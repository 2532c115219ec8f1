package com.dorlavio.dtedu.bean

/**
 * The url that one id of a book's JSON stands for (DTDbUtil.queryIdsUrlsByJsonId).
 */
class DTEbookIdsUrlBean(
    @JvmField var ebook_id: String? = null,
    @JvmField var json_id: String? = null,
    @JvmField var url: String? = null
)
