package com.dorlavio.dtedu.service.localhttp

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.dorlavio.dtedu.opensourceframework.utilcode.util.SPUtils
import com.dorlavio.dtedu.util.DTConstantsUtil
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream

/**
 * The local HTTP server on 127.0.0.1 that serves the books' files to the video player:
 * GET /Android/data/<package>/dtedu/ebook_file/<ebook_id>/<path> (DTConstantsUtil.LOCAL_SERVER_PATH)
 * answers with the bytes of DTConstantsUtil.EBOOK_FILEPATH + <ebook_id>/<path>. Its port, picked
 * free, is kept under "dt_vfs_service_port".
 */
class DTVFSService : Service() {

    inner class VFSBinder : Binder() {
        fun getVFSService(): DTVFSService = this@DTVFSService
    }

    private val binder = VFSBinder()
    private var server: FileServer? = null

    override fun onBind(intent: Intent?): IBinder = binder

    fun startWebServer() {
        // Repeated calls keep the running server and its stored port.
        if (server != null) return
        val started = FileServer(File(DTConstantsUtil.EBOOK_FILEPATH))
        // true makes NanoHTTPD's listener thread a daemon; start binds the socket, so
        // listeningPort is known once it returns.
        started.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        server = started
        // Port 0 was passed to the constructor, so the real port is known only here and is stored
        // for clients to build their URLs.
        SPUtils.getInstance().put(DTConstantsUtil.VFS_SERVICE_PORT, started.listeningPort)
    }

    fun stopWebServer() {
        server?.stop()
        server = null
    }

    override fun onDestroy() {
        stopWebServer()
        super.onDestroy()
    }

    private class FileServer(private val books: File) : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            val prefix = DTConstantsUtil.LOCAL_SERVER_PATH
            // The uri minus the prefix is resolved against the books directory; for example prefix
            // + "7/a.mp4" maps to books/7/a.mp4.
            val file = File(books, session.uri.removePrefix(prefix))
            // Comparing canonical paths rejects uris whose ".." segments climb out of the books
            // directory.
            if (!session.uri.startsWith(prefix) || !file.canonicalPath.startsWith(books.canonicalPath) || !file.exists()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found")
            }
            if (file.isDirectory) {
                // A directory answers OK with an empty body instead of a listing.
                return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "")
            }
            // Passing the length gives a fixed Content-Length; the MIME type is guessed from the
            // uri's extension.
            return newFixedLengthResponse(
                Response.Status.OK, getMimeTypeForFile(session.uri), FileInputStream(file), file.length()
            )
        }
    }
}
