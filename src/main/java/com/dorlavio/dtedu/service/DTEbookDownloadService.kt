/*
 * Runs as a bound service that queues (ebook_id, url) pairs and downloads them strictly one at a
 * time. downloadAny adds pairs, skipping those already waiting, and calls next(), which starts the
 * head of the queue unless a download is in flight. Each DTFileDownLoadUtil callback clears the
 * downloading flag, reports to the last listener given, and calls next() again, so the queue
 * drains itself. The queue and that flag are the state these methods share; onStartCommand only
 * puts the service in the foreground.
 */
package com.dorlavio.dtedu.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import com.dorlavio.dtedu.callback.DTOnCheckFileIsExistListener
import com.dorlavio.dtedu.callback.DTOnCheckFileListener
import com.dorlavio.dtedu.util.DTConstantsUtil
import com.dorlavio.dtedu.util.DTFileDownLoadUtil

/**
 * Downloads a book's missing files for DTCheckFileUtil, one at a time through DTFileDownLoadUtil,
 * into DTConstantsUtil.EBOOK_FILEPATH + ebook_id + url, and reports each one to the listener:
 * success("url&&ebook_id") or error(). Started in the foreground and bound.
 */
class DTEbookDownloadService : Service() {

    companion object {
        /** Where books are downloaded from: host + "/ebook_file/" + ebook_id + url. A setting. */
        @JvmField
        var host: String = DTConstantsUtil.DT_HOST
        /**
         * Channel id of the foreground notification, used on API 26 and later.
         */
        private const val CHANNEL_ID = "dt_ebook_download"
    }

    inner class DownloadBinder : Binder() {
        /**
         * Lets a bound client call downloadAny and the other public methods directly on the
         * service instance.
         */
        fun getDownloadService(): DTEbookDownloadService = this@DTEbookDownloadService
    }

    private val binder = DownloadBinder()
    private var onCheckFileListener: DTOnCheckFileListener? = null
    /** Files waiting, as (ebook_id, url); touched on the main thread only. */
    private val queue = ArrayDeque<Pair<String, String>>()
    private var downloading = false

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Notification channels and this Notification.Builder constructor exist only from API 26,
        // so below that the service is never put in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "电子书下载", NotificationManager.IMPORTANCE_LOW)
            )
            val notification = Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("电子书下载")
                .build()
            startForeground(DTConstantsUtil.DOWNLOADSERVICE_STARTFOREGROUND_ID, notification)
        }
        // Not sticky: if the system kills the service it is not recreated, and the in-memory queue
        // is lost.
        return START_NOT_STICKY
    }

    /** Queues the file url of the book, or each of urlList when url is null. */
    fun downloadAny(ebook_id: String, url: String?, urlList: MutableList<String>?, listener: DTOnCheckFileListener) {
        // Replaces any earlier listener, so results for files queued by an earlier caller also go
        // to this one.
        onCheckFileListener = listener
        // A null url with a null list queues nothing, but next() still runs and may start a file
        // already waiting.
        val urls = if (url != null) listOf(url) else urlList.orEmpty()
        for (u in urls) {
            // The duplicate check covers only waiting pairs, not the file being downloaded, so
            // that one can be queued again.
            if (!queue.contains(ebook_id to u)) queue.add(ebook_id to u)
        }
        next()
    }

    private fun next() {
        // Keeps downloads serial: a call while one runs returns at once, and the running file's
        // callback picks up the rest.
        if (downloading) return
        // An empty queue ends the chain with downloading still false, so the next downloadAny
        // starts at once.
        val (ebookId, url) = queue.removeFirstOrNull() ?: return
        downloading = true
        DTFileDownLoadUtil.downloadFile(
            host.trimEnd('/') + DTConstantsUtil.EBOOK_FILE + ebookId + url,
            DTConstantsUtil.EBOOK_FILEPATH + ebookId + url,
            object : DTOnCheckFileIsExistListener {
                override fun exist() {
                    // Cleared before next() so the following file can start.
                    downloading = false
                    // The success payload is url, then "&&", then ebookId.
                    onCheckFileListener?.success("$url&&$ebookId")
                    next()
                }

                override fun downloadError() {
                    // A failure is reported without the file's url or ebook_id, and the queue
                    // carries on with the next file.
                    downloading = false
                    onCheckFileListener?.error()
                    next()
                }
            })
    }

    /** Pauses: the files still waiting are dropped; the one on its way finishes. */
    fun downloadOrUpdatePause() {
        // Only waiting pairs go; downloading stays true until the running file's callback, whose
        // next() then finds the queue empty.
        queue.clear()
    }

    fun removeOnCheckFileListener() {
        // Results arriving after this are dropped by the null-safe listener calls.
        onCheckFileListener = null
    }
}
