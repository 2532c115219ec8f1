package com.dorlavio.dtedu.util

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import com.dorlavio.dtedu.callback.DTOnCheckFileIsExistListener
import com.dorlavio.dtedu.callback.DTOnCheckFileListener
import com.dorlavio.dtedu.opensourceframework.utilcode.util.FileUtils
import com.dorlavio.dtedu.opensourceframework.utilcode.util.PermissionUtils
import com.dorlavio.dtedu.opensourceframework.utilcode.util.ToastUtils
import com.dorlavio.dtedu.service.DTEbookDownloadService
import java.io.IOException

class DTCheckFileUtil {

    var ebook_id: String? = null
    var url: String? = null
    var urlList: MutableList<String>? = null
    var onCheckFileIsExistListener: DTOnCheckFileIsExistListener? = null
    /**
     * Set as soon as bindService is called; removeListener unbinds only while this is true.
     */
    var isBind = false
    var mEbookDownloadService: DTEbookDownloadService? = null

    /**
     * onGranted proceeds only when the granted list is as long as this array, so both entries must
     * be granted.
     */
    var permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )



    companion object {
        private var context: Context? = null
        var instance: DTCheckFileUtil? = null
            private set
        @JvmStatic
        fun init(ctx: Context?) {
            this.context = ctx
            // Each call replaces the instance, dropping the fields and any binding state of the
            // previous one.
            instance = DTCheckFileUtil()
        }
    }

    fun checkTheFileIsExist(
        ebook_id: String,
        url: String,
        onCheckFileIsExistListener: DTOnCheckFileIsExistListener
    ) {
        this.ebook_id = ebook_id
        this.url = url
        // Clearing the list puts the instance in single-url mode, which is how onCheckFileListener
        // picks its comparison branch.
        this.urlList = null
        this.onCheckFileIsExistListener = onCheckFileIsExistListener
        // The parts are joined with no separator, e.g. EBOOK_FILEPATH + "42" + "/p1.jpg" gives
        // ".../ebook_file/42/p1.jpg", so url is expected to start with its own slash.
        if (!FileUtils.isFileExists(DTConstantsUtil.EBOOK_FILEPATH + ebook_id + url)) {
            toDownloadFile()
        } else {
            try {
                onCheckFileIsExistListener.exist()
            } catch (e: IOException) {
                e.printStackTrace()
                ToastUtils.showLong("程序错误")
            }
        }
    }

    fun checkTheFileIsExist(
        ebook_id: String,
        list: MutableList<String>,
        onCheckFileIsExistListener: DTOnCheckFileIsExistListener
    ) {
        this.ebook_id = ebook_id
        this.urlList = arrayListOf()
        // Entries that are absolute paths are turned into relative ones by stripping
        // EBOOK_FILEPATH + ebook_id, e.g. ".../ebook_file/42/a.mp3" becomes "/a.mp3"; the caller's
        // list is rewritten in place.
        for (i in 0..list.size-1){
            if (list.get(i).contains(DTConstantsUtil.EBOOK_FILEPATH)){
                list.set(i,list.get(i).replace(DTConstantsUtil.EBOOK_FILEPATH+ebook_id,""))
            }
        }
        this.urlList!!.addAll(list)
        this.url = null
        this.onCheckFileIsExistListener = onCheckFileIsExistListener
        // Files already on disk are dropped, so only missing entries go to the service; if none
        // remain, exist() is called at once.
        val iterator = this.urlList!!.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (FileUtils.isFileExists(DTConstantsUtil.EBOOK_FILEPATH + ebook_id + next)){
                iterator.remove()
            }
        }
        if (this.urlList!!.size != 0) {
            toDownloadFile()
        } else {
            try {
                onCheckFileIsExistListener.exist()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 开始下载
     */
    private fun toDownloadFile(): ServiceConnection {
        // From Android M on, storage permission is requested at runtime and the download only
        // starts inside the callback, after this method has returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.permission(*permissions)
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>) {
                        if (permissionsGranted.size == permissions.size) {
                            DTUtils.initAppFile()
                            if (mEbookDownloadService == null) {
                                var intent =
                                    Intent(
                                        context,
                                        DTEbookDownloadService::class.java
                                    )
                                // From Android O on, the service is started with
                                // startForegroundService rather than startService.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context!!.startForegroundService(intent)
                                } else {
                                    context!!.startService(intent)
                                }
                                // The service is both started and bound; binding delivers the
                                // binder to mServiceConnection, where the stored request is
                                // actually sent.
                                context!!.bindService(
                                    intent,
                                    mServiceConnection,
                                    Context.BIND_AUTO_CREATE
                                )
                                isBind = true
                            } else {
                                mEbookDownloadService!!.downloadAny(
                                    ebook_id!!,
                                    url,
                                    urlList,
                                    onCheckFileListener
                                )
                            }
                        }
                        else ToastUtils.showLong("请允许相关权限后再操作")
                    }

                    override fun onDenied(
                        permissionsDeniedForever: MutableList<String>,
                        permissionsDenied: MutableList<String>
                    ) {
                        ToastUtils.showLong("请允许相关权限后再操作")
                    }
                })
                .request()
        } else {
            // Below Android M the permissions need no runtime request, so the same start-or-call
            // path runs directly.
            if (mEbookDownloadService == null) {
                val intent =
                    Intent(context, DTEbookDownloadService::class.java)
                context!!.startService(intent)
                context!!.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)
                isBind = true
            } else {
                mEbookDownloadService!!.downloadAny(
                    ebook_id!!,
                    url,
                    urlList,
                    onCheckFileListener
                )
            }
        }
        return mServiceConnection
    }

    var mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder is cast to DownloadBinder, then the request held in ebook_id, url and
            // urlList is sent.
            mEbookDownloadService = (service as DTEbookDownloadService.DownloadBinder).getDownloadService()
            mEbookDownloadService!!.downloadAny(ebook_id!!, url, urlList, onCheckFileListener)
        }
    }

    var onCheckFileListener: DTOnCheckFileListener = object : DTOnCheckFileListener {
        override fun success(`object`: Any) {
            // A result has the form "url&&ebook_id"; for example "/a.mp3&&42" gives url "/a.mp3"
            // and ebook_id "42".
            val downloadId = `object` as String
            val downloadIdList = downloadId.split("&&")
            val url = downloadIdList[0]
            val ebook_id = downloadIdList[1]
            // Results for any ebook other than the one last checked are ignored.
            if (ebook_id != this@DTCheckFileUtil.ebook_id) {
                return
            }
            // In list mode, exist() fires once for a result whose url is contained in some listed
            // entry; the break stops further matches for that result.
            if (this@DTCheckFileUtil.url == null) {
                for (s in urlList!!) {
                    if (s.contains(url)) {
                        onCheckFileIsExistListener!!.exist()
                        break
                    }
                }
            } else {
                if (this@DTCheckFileUtil.url!!.contains(url)) {
                    onCheckFileIsExistListener!!.exist()
                }
            }
        }

        override fun error() {
            onCheckFileIsExistListener!!.downloadError()
        }
    }

    /**
     * 暂停当前下载
     */
    fun pauseDownload() {
        // The stored ebook must exist, because the query result is forced non-null; its status is
        // set to paused in the database before the service is told.
        val downloadEbook = DTDbUtil.queryEbookById(ebook_id)!!
        downloadEbook.status = DTConstantsUtil.DOWNLOAD_PAUSE
        DTDbUtil.updateEbook(downloadEbook)
        try {
            // Failures in the service call are only printed, so the database keeps the paused
            // status either way.
            mEbookDownloadService?.downloadOrUpdatePause()
        }catch (e :Exception){
            e.printStackTrace()
        }
    }

    /**
     * 移除监听
     */
    fun removeCheckFileListener(){
        // Only the listeners are cleared; the service binding stays, unlike in removeListener.
        onCheckFileIsExistListener = null
        mEbookDownloadService?.removeOnCheckFileListener()
    }

    fun removeListener(){
        mEbookDownloadService?.removeOnCheckFileListener()
        // isBind is reset before unbinding, so a second call does not unbind again.
        if (isBind) {
            isBind = false
            context!!.unbindService(mServiceConnection)
        }

    }


}
