/*
 * exist is declared to throw IOException, so Java implementers may do file work in it, and callers
 * must handle that exception.
 */
package com.dorlavio.dtedu.callback

import java.io.IOException

/**
 * The answer of DTCheckFileUtil.checkTheFileIsExist and DTFileDownLoadUtil.downloadFile: exist() once
 * the file is on disk (at once, or after its download), downloadError() when a download failed.
 */
interface DTOnCheckFileIsExistListener {
    @Throws(IOException::class)
    fun exist()

    fun downloadError()
}
