/*
 * Downloads a URL to a file in the app's cache folder as a cold Flowable. Each subscription makes
 * a fresh, blocking OkHttp call on the io scheduler, writes the body to the path from
 * String.file(), and emits a Progress after every chunk. All downloads share one OkHttpClient.
 */
package com.dorlavio.dtedu.opensourceframework.rxdownload4

import com.dorlavio.dtedu.opensourceframework.utilcode.util.Utils
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/** How far a download has come, in bytes. */
class Progress(val downloadSize: Long, val totalSize: Long)

private val client = OkHttpClient()

/**
 * Downloads this URL into [file] on the io scheduler, emitting progress and completing when the
 * whole body is saved. An HTTP error or a broken transfer ends the flow with an error.
 */
fun String.download(): Flowable<Progress> {
    val url = this
    /**
     * Exceptions thrown inside the create block, such as the IOException for a failed status or a
     * read error, reach the subscriber as onError.
     */
    return Flowable.create<Progress>({ emitter ->
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP " + response.code + " for " + url)
            val body = response.body!!
            val target = url.file()
            target.parentFile?.mkdirs()
            // contentLength is -1 when the server gives no length, so totalSize can be -1.
            val total = body.contentLength()
            var done = 0L
            body.byteStream().use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        // If each read fills the 8192-byte buffer, a 20000-byte body emits 8192,
                        // 16384, 20000. Under LATEST, a slow subscriber sees only the newest
                        // value.
                        emitter.onNext(Progress(done, total))
                    }
                }
            }
        }
        emitter.onComplete()
    }, io.reactivex.BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())
}

/** Where [download] saves this URL: the app's download folder, under the URL's last path segment. */
fun String.file(): File {
    // Drops the query, then keeps the last path segment: a URL ending in /docs/b.pdf?v=1 gives
    // b.pdf. URLs that end in the same name share one file.
    val name = substringBefore('?').substringAfterLast('/')
    return File(File(Utils.getApp().cacheDir, "rxdownload4"), name)
}
