/*
 * Binds to DTVFSService so that it runs its local HTTP server, and while bound it requests the
 * local video URL every 15 seconds. All state sits in companion fields shared by every caller.
 * init() binds and starts the timer. The connection callback starts the web server and sets
 * isBound. stop() stops the server, unbinds, clears context and cancels the timer. A null context
 * marks the stopped state.
 */
package com.dorlavio.dtedu.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.dorlavio.dtedu.opensourceframework.utilcode.util.SPUtils
import com.dorlavio.dtedu.service.localhttp.DTVFSService

import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class DTVideoServiceUtils {
    companion object {
        var vfsService: DTVFSService? = null

        var isBound = false

        private var context: Context? = null
        private var intent: Intent? = null


        private var timer: Timer? = null
        private var timerTask: TimerTask? = null

        @JvmField
        var ENCRYPT_FILE = ".ts"
        @JvmField
        var ENCRYPT_KEY = "out"
        var request: Request? = null
        var client: OkHttpClient? = null
        var response: Response? = null

        /**
         * One shared connection object, so stop() can pass to unbindService the same instance that
         * init() bound with.
         */
        var serviceConnection: ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                // stop() came before the connection: the server is not wanted any more.
                if (context == null) return
                // The binder must be a DTVFSService.VFSBinder, otherwise the cast throws
                // ClassCastException.
                vfsService = (iBinder as DTVFSService.VFSBinder).getVFSService()

                //启动http服务
                vfsService!!.startWebServer()

                isBound = true
            }

            override fun onServiceDisconnected(componentName: ComponentName) {}
        }

        /**
         * 本地服务器的视频播放地址
         */
        val localServicePlayVideoPath: String
            get() = "http://127.0.0.1:" + SPUtils.getInstance().getInt("dt_vfs_service_port") + DTConstantsUtil.LOCAL_SERVER_PATH

        /**
         * ctx is kept for stop(). A null ctx makes the !! below throw NullPointerException.
         */
        fun init(ctx: Context?) {
            context = ctx
            intent = Intent(context, DTVFSService::class.java)
            context!!.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)

            startTimer()
        }


        /**
         * 启动定时器,每隔15秒去请求一次本地服务器
         */
        fun startTimer() {
            // The Timer is reused between calls until stop() clears it. Any earlier task is
            // cancelled, so only one poll is scheduled.
            if (timer == null) {
                timer = Timer()
            }
            if (timerTask != null) {
                timerTask!!.cancel()
            }

            if (client == null) {
                client = OkHttpClient()
            }

            timerTask = object : TimerTask() {
                override fun run() {
                    // Rebuilt on each tick, so a changed dt_vfs_service_port preference is picked
                    // up.
                    request = Request.Builder()
                        .url(localServicePlayVideoPath)
                        .build()
                    try {
                        response = client!!.newCall(request!!).execute()
                        // The body is never read. Closing the response frees the connection, and
                        // an IOException, for example before the server is up, is printed and
                        // retried on the next tick.
                        response!!.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            // The first request goes out after 15 000 ms, then one every 15 000 ms.
            timer!!.schedule(timerTask, (15 * 1000).toLong(), (15 * 1000).toLong())
        }

        fun stop() {
            if (context != null) {
                // Safe call, because the connection may not have arrived yet.
                vfsService?.stopWebServer()
                vfsService = null
                // Unbinds with the same context and connection that were passed to bindService in
                // init(), also when the connection has not arrived yet.
                context!!.unbindService(serviceConnection)
                isBound = false
                context = null
            }

            if (timerTask != null) {
                timerTask!!.cancel()
            }

            if (timer != null) {
                // A cancelled Timer cannot schedule again, so it is cleared to make the next
                // startTimer() create a new one.
                timer!!.cancel()
                timer!!.purge()
                timer = null
            }
        }
    }
}
