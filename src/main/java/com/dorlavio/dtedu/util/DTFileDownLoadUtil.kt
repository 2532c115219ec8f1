package com.dorlavio.dtedu.util

import com.dorlavio.dtedu.callback.DTOnCheckFileIsExistListener
import com.dorlavio.dtedu.opensourceframework.rxdownload4.download
import com.dorlavio.dtedu.opensourceframework.rxdownload4.file
import com.dorlavio.dtedu.opensourceframework.utilcode.util.FileUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

object DTFileDownLoadUtil {
    @JvmStatic
    fun downloadFile(url:String,savePath:String,listener: DTOnCheckFileIsExistListener?) {
        // Callbacks run on the main thread. A missing or zero-length file, or one that cannot be
        // copied to savePath, counts as a failed download. A good file is copied to savePath and
        // its download copy at url.file() is deleted.
        url.download().observeOn(AndroidSchedulers.mainThread()).subscribeBy (
            onComplete = {
                //下载完成，保存文件
                if (FileUtils.isFileExists(url.file().absolutePath) && FileUtils.getFileLength(url.file().absolutePath)!=0L
                    && FileUtils.copy(url.file().absolutePath, savePath)) {
                    FileUtils.delete(url.file().absolutePath)
                    listener?.exist()
                }else{
                    listener?.downloadError()
                }
            },
            onError = {
                listener?.downloadError()
            }
        )
    }





}
