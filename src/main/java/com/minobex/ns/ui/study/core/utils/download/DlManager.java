/*
 * Downloads zipped resources with FileDownloader and unpacks them into per-book folders under one
 * download root, reporting each stage through DlCallback. One shared instance holds the root and
 * the voice-record folder. Every path helper builds its result from that root and the last URL
 * segments, so the "already downloaded" checks, the download targets and the delete helper work on
 * the same locations. The two entry points check the network, then wrap the caller's callback to
 * add logging, database state and a storage check, and hand the work to the matching low-level
 * method, which builds the task. Static helpers delete or copy folder trees.
 */
package com.minobex.ns.ui.study.core.utils.download;

import android.content.Context;
import android.util.Log;

import com.minobex.ns.AppContext;
import com.minobex.ns.model.study.BookModuleStateEnum;
import com.minobex.ns.service.NsApi;
import com.minobex.ns.service.NsData;
import com.minobex.ns.ui.study.core.utils.UnzipUtil;
import com.minobex.ns.ui.study.core.utils.download.batch.TasksManager;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.ui.study.ui.fm.storage.db.DBManager;
import com.minobex.ns.utils.EnvironmentMemoryUtils;
import com.minobex.ns.utils.NetworkUtils;
import com.minobex.sdk.UniNseSDK;
import com.minobex.sdkns.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.topstcn.core.utils.FileUtils;
import com.topstcn.core.utils.SimpleToast;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.utils.TLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * 下载管理
 */
public class DlManager {

    /**
     * Passed as the last progress argument while downloading; the other arguments are then the
     * percent text, bytes so far, total bytes and speed.
     */
    public static final int RS_STATE_DOWNLOAD = 0; //下载进度
    /**
     * Passed as the last progress argument while unzipping; the other arguments are then the file
     * name and UnzipTask's current and total values, with speed 0.
     */
    public static final int RS_STATE_UNZIP = 1; //解压进度

    /**
     * The single instance, created by whichever getInstance overload runs first.
     */
    private static DlManager dlManager;
    /**
     * Root of every download path. Changing it through setDownLoadPath moves all paths computed
     * afterwards, but not files already on disk.
     */
    private String downLoadPath;
    private String voiceRecordPath;
    /**
     * Held weakly so the shared instance does not keep a context alive. It is null when the
     * instance came from getInstance() or after the context is collected, and its current value is
     * what UnzipTask receives.
     */
    private WeakReference<Context> wr;

    private DlManager(Context _cxt) {

        this.wr = new WeakReference<>(_cxt);

        // The root is a fixed subfolder of the downloader's default save root.
        downLoadPath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "minobex-nse";

        // Every "cache" in the default root is removed before files/record is appended; for
        // example "/data/app/cache" becomes "/data/app/" + "/files/record".
        voiceRecordPath = StringUtils.replace(FileDownloadUtils.getDefaultSaveRootPath(), "cache", "") + File.separator + "files" + File.separator + "record";
    }

    private DlManager() {
        this(null);
    }

    public void setDownLoadPath(String _downLoadPath){
        downLoadPath=_downLoadPath;
    }

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * their argument, so if getInstance() ran first the weak reference stays empty.
     */
    public synchronized static DlManager getInstance(Context context) {

        if (dlManager == null) {
            dlManager = new DlManager(context);

        }
        return dlManager;
    }

    public synchronized static DlManager getInstance() {

        if (dlManager == null) {
            dlManager = new DlManager();
        }
        return dlManager;
    }

    public String getDownLoadPath() {
        return downLoadPath;
    }

    /**
     * For md5 "abc" this checks root/abc/click_read_res/abcClickReadSort. It is true only when
     * that directory has 11 or more entries; a missing folder or a plain file lists as null and
     * gives false.
     */
    public boolean checkSortFileDownLoad(String md5) {
        File file = new File(getDownLoadPath() + File.separator + md5 + File.separator + "click_read_res" + File.separator + md5 + "ClickReadSort");
        if (file.exists() && file.listFiles() != null && file.listFiles().length > 10) {
            return true;
        }
        return false;
    }

    public boolean checkFileDownLoad(String url) {
        String path = getDownLoadLocFilePath(url);
        // The folder is the zip path with its extension cut off: ".../books/123/res.zip" gives
        // root/123/res. It counts as downloaded only with at least two entries.
        File file = new File(path.substring(0, path.lastIndexOf(".")));
        if (file.listFiles() != null && file.listFiles().length > 1) {
            return true;
        }
        return false;
    }

    public boolean checkBookResNeedUpdate(String url) {
        // For ".../123/res.zip" the last segment, minus ".zip", is "res" and the one before it is
        // "123". NsData is then asked for the version flag of that pair, and any flag above 0
        // means the local copy must be replaced.
        String[] tmpArrFile = StringUtils.split(url, "/");
        String fileName = tmpArrFile[tmpArrFile.length - 1].replace(".zip", "");
        String bookId = tmpArrFile[tmpArrFile.length - 2];
        Integer updateFlag = NsData.getBookResVerFlag(bookId, fileName);
        return updateFlag != null && updateFlag > 0;
    }

    /**
     * For ".../click_read_res/abcClickReadSort.zip" and srcBookId "abc" this gives
     * root/abc/click_read_res, the parent of the folder checkSortFileDownLoad inspects.
     */
    public String getSortDataDownLoadLocPath(String url, String srcBookId) {
        String[] results = StringUtils.split(url, "/");
        return getDownLoadPath() + File.separator + srcBookId + File.separator + results[results.length - 2];
    }

    /**
     * The folder is named after the second-to-last URL segment, so ".../books/123/res.zip" maps to
     * root/123. The URL needs at least two segments.
     */
    public String getDownLoadLocPath(String url) {
        String[] results = StringUtils.split(url, "/");
        return getDownLoadPath() + File.separator + results[results.length - 2];
    }

    public String getDownLoadLocPathByBookId(String bookId) {
        return getDownLoadPath() + File.separator + bookId;
    }

    public String getVoiceRecordLocFilePath(String flag) {
        return getVoiceRecordPath() + File.separator + flag + ".wav";
    }

    public String getVoiceRecordPath() {
        return voiceRecordPath;
    }

    /**
     * Built from the url alone, like getDownLoadLocFilePath:
     * ".../click_read_res/abcClickReadSort.zip" gives root/click_read_res/abcClickReadSort.zip.
     */
    public String getSortDownLoadLocFilePath(String url, String srcBookId) {
        return getDownLoadLocPath(url) + File.separator + StringUtils.substringAfterLast(url, "/");
    }

    public String getDownLoadLocFilePath(String url) {
        return getDownLoadLocPath(url) + File.separator + StringUtils.substringAfterLast(url, "/");
    }

    /**
     * Returns null, after a toast, when offline, and also when downloadforSort finds the data
     * already unpacked and up to date. Otherwise it returns the built task.
     */
    public BaseDownloadTask downloadSort(final Context context, final String url, final DlCallback dlCallback) {

        if (!NetworkUtils.isNetworkConnected(context)) {
            SimpleToast.show(context, R.string.tip_no_internet);
            return null;
        }

        // Here url is an id. It becomes part of the zip name, and it is passed on as the book
        // folder for unzipping.
        // The literal's host may be redirected by the NsApi.HOST_REDIRECTS setting.
        String sUrl = NsApi.url("https://cdn.example/nse/sdk/books/click_read_res/" + url + "ClickReadSort" + ".zip");

        // The wrapper forwards each event to dlCallback when it is present. It adds a remote
        // action log on error and a storage check on progress.
        return downloadforSort(sUrl, url, new DlCallback() {
            @Override
            public void before() {
                if (dlCallback != null) {
                    dlCallback.before();
                }
            }

            @Override
            public void success(long totalBytes) {
                if (dlCallback != null) {
                    Log.e("sdk_module", "downloadSort --> " + totalBytes + "success解压缩完成");
                    dlCallback.success(totalBytes);
                }
            }

            @Override
            public void error(Throwable e) {
                e.getMessage();
                if (dlCallback != null) {
                    dlCallback.error(e);
                }
                if (context != null) {
                    // Each failure is also reported remotely with the id, whether or not a
                    // callback was given.
                    UniNseSDK.getInstance().uploadSdkActionLog(context, "排序接口出错", url, "", "NAMIBOX", false, "排序接口出错");

                }
            }

            @Override
            public void pause() {
                if (dlCallback != null) {
                    dlCallback.pause();
                }
            }

            @Override
            public void downloading(int progress) {
                if (dlCallback != null) {
                    dlCallback.downloading(progress);
                }
            }

            @Override
            public void downloaded() {
                if (dlCallback != null) {
                    dlCallback.downloaded();
                }
            }

            @Override
            public void progress(String akString, int atomicInteger, int fileCount, int speed, int stage) {

                // fileCount is the third progress value: total bytes while downloading,
                // UnzipTask's total while unzipping. With a total of 100000, less than 600000
                // available pauses every FileDownloader task instead of forwarding the progress.
                long availMemory = EnvironmentMemoryUtils.getAvailableInternalMemorySize(context, DlManager.getInstance(context).getDownLoadPath());
                if (availMemory < fileCount * 6) {

                    if (context != null) {
                        UniNseSDK.getInstance().uploadSdkActionLog(context, "存储空间不足", url, "", "NAMIBOX", false, "存储空间不足");

                    }

                    FileDownloader.getImpl().pauseAll();
                } else {
                    if (dlCallback != null) {
                        dlCallback.progress(akString, atomicInteger, fileCount, speed, stage);

                    }
                }

            }

        });
    }

    /**
     * Same null returns as downloadSort. The book is registered with TasksManager only when it has
     * an id, and the URL comes from getFmUrl when the download type is 1, otherwise from getUrl.
     */
    public BaseDownloadTask download(final Context context, final BookInfo bookInfo, final DlCallback dlCallback) {

        if (!NetworkUtils.isNetworkConnected(context)) {
            SimpleToast.show(context, R.string.tip_no_internet);
            return null;
        }
        if (bookInfo.getId() != null) {
            TasksManager.getImpl().addTaskData(bookInfo);
        }
        String downLoadUrl = (bookInfo.getDownLoadType() == 1) ? bookInfo.getFmUrl() : bookInfo.getUrl();

        return download(downLoadUrl, new DlCallback() {
            @Override
            public void before() {
                if (dlCallback != null) {
                    dlCallback.before();
                }
            }

            @Override
            public void success(long totalBytes) {
                // Marks the book as unzipped, stores the unzipped size and saves it to the
                // database, even when no callback was given.
                bookInfo.setState(BookModuleStateEnum.UNZIPPED.getCode());
                bookInfo.setFileSize(totalBytes);
                DBManager.get().getBookInfoDao().updateDownloadTaskState(bookInfo, BookModuleStateEnum.UNZIPPED);
                if (dlCallback != null) {
                    dlCallback.success(totalBytes);
                }
            }

            @Override
            public void error(Throwable throwable) {
                String errorMessage = throwable.getMessage();
                // A failing log upload must not stop the error from reaching the caller.
                try {
                    if (context != null) {
                        String msg = "资源下载失败:" + errorMessage;
                        UniNseSDK.getInstance().uploadSdkActionLog(context, "资源下载失败", bookInfo.getBookId(), "", "NAMIBOX", false, msg);

                    }
                } catch (Exception e) {
                }
                if (dlCallback != null) {
                    dlCallback.error(throwable);
                }
            }

            @Override
            public void pause() {
                if (dlCallback != null) {
                    dlCallback.pause();
                    // The pause state is only saved when a callback exists, and only after the
                    // callback has run.
                    bookInfo.setState(BookModuleStateEnum.PAUSE.getCode());
                    DBManager.get().getBookInfoDao().updateDownloadTaskState(bookInfo, BookModuleStateEnum.PAUSE);
                }
            }

            @Override
            public void downloading(int progress) {
                if (dlCallback != null) {
                    dlCallback.downloading(progress);
                }
            }

            @Override
            public void downloaded() {
                if (dlCallback != null) {
                    dlCallback.downloaded();
                    // Like pause, the downloaded state is saved only when a callback exists.
                    bookInfo.setState(BookModuleStateEnum.DOWNLOADED.getCode());
                    DBManager.get().getBookInfoDao().updateDownloadTaskState(bookInfo, BookModuleStateEnum.DOWNLOADED);
                }
            }

            @Override
            public void progress(String akString, int atomicInteger, int fileCount, int speed, int stage) {

                // Same storage rule as in downloadSort.
                long availMemory = EnvironmentMemoryUtils.getAvailableInternalMemorySize(context, DlManager.getInstance(context).getDownLoadPath());
                if (availMemory < fileCount * 6) {

                    if (context != null) {
                        String msg = "存储空间不足";
                        // Reported with the application context rather than the passed one, and
                        // with the flag set to true.
                        UniNseSDK.getInstance().uploadSdkActionLog(AppContext.getInstance().getApplicationContext(), "存储空间不足", bookInfo.getBookId(), "", "NAMIBOX", true, msg);

                    }

                    FileDownloader.getImpl().pauseAll();
                } else {
                    if (dlCallback != null) {
                        dlCallback.progress(akString, atomicInteger, fileCount, speed, stage);
                    }
                }

            }
        });
    }


    /**
     * Builds a download-then-unzip task for src. It returns null without any callback when the
     * target folder already has content and no update flag is set.
     */
    public BaseDownloadTask download(final String src, final DlCallback dlCallback) {

        TLog.log("下载地址：" + src);

        Log.e("xasasdsdsa111",src);
        if (checkFileDownLoad(src) && !checkBookResNeedUpdate(src)) {
            return null;
        }

        // before() runs before the task exists, so it fires even if the caller never starts the
        // returned task.
        if (dlCallback != null) {
            dlCallback.before();
        }

        // For ".../123/res.zip" the zip goes to root/123/res.zip and is unpacked into root/123.
        final String localPath = getDownLoadLocPath(src);
        final String filePath = getDownLoadLocFilePath(src);
        FileDownloadListener fdl = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFar, int total) {
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFar, int total) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFar, int total) {
                if (dlCallback != null) {
                    // Download progress uses the percent text as the first argument, with soFar
                    // and total as the two counts.
                    dlCallback.progress(NsData.percentRate(soFar, total), soFar, total, task.getSpeed(), RS_STATE_DOWNLOAD);
                }
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {

                TLog.i("下载【" + src + "】", "下载完成");
                if (dlCallback != null) {
                    // Callbacks arrive in this order: before, download progress, downloaded, unzip
                    // progress, then success or error.
                    dlCallback.downloaded();
                }
                try {
                     // Unzipping runs as an AsyncTask. Its errors come back through
                     // UnzipCallback.error; the catch below only sees failures in building or
                     // starting it.
                     new UnzipTask(wr.get(), task.getTargetFilePath(), localPath, new UnzipTask.UnzipCallback() {
                        @Override
                        public void progress(String fileName, int current, int total) {
                            if (dlCallback != null) {
                                dlCallback.progress(fileName, current, total, 0, RS_STATE_UNZIP);
                            }
                        }

                        @Override
                        public void error(String msg) {
                            if (dlCallback != null) {
                                dlCallback.error(new Exception(msg));
                            }
                        }

                        @Override
                        public void success(long totalBytes) {
                            TLog.i("解压【" + task.getTargetFilePath() + "】", "解压完成");
                            if (dlCallback != null) {
                                dlCallback.success(totalBytes);
                                // The downloaded zip is removed only after a successful unzip, and
                                // only when a callback was given.
                                FileUtils.deleteFileWithPath(task.getTargetFilePath());
                            }
                        }
                    }).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    TLog.e(getClass().getName(), "解压失败");
                }
                TLog.log("completed");

            }

            @Override
            protected void paused(BaseDownloadTask task, int soFar, int total) {
                if (dlCallback != null) {
                    dlCallback.pause();
                }

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {

                if (dlCallback != null) {
                    dlCallback.error(e);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        };

        // The task is only configured here: at most 300 progress callbacks and two automatic
        // retries. Nothing in this method starts it, so the caller must.
        return FileDownloader.getImpl().create(src).setPath(filePath)
                .setCallbackProgressTimes(300)
                .setListener(fdl).setAutoRetryTimes(2);
    }

    /**
     * Same flow as download, but unpacks into the book folder and without an AsyncTask. With the
     * sort URL the skip check looks at root/click_read_res/abcClickReadSort, and the update flag
     * is read for the pair "click_read_res", "abcClickReadSort".
     */
    public BaseDownloadTask downloadforSort(final String src, final String url, final DlCallback dlCallback) {

        TLog.log("下载地址：" + src);

        if (checkFileDownLoad(src) && !checkBookResNeedUpdate(src)) {
            return null;
        }

        if (dlCallback != null) {
            dlCallback.before();
        }

        // localPath is root/<url>/click_read_res and filePath is
        // root/click_read_res/<url>ClickReadSort.zip.
        final String localPath = getSortDataDownLoadLocPath(src, url);
        final String filePath = getSortDownLoadLocFilePath(src, url);
        TLog.log("sdk_module-->download sortdata:path " + filePath + ":::" + localPath);
        FileDownloadListener fdl = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFar, int total) {
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFar, int total) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFar, int total) {
                if (dlCallback != null) {
                    dlCallback.progress(NsData.percentRate(soFar, total), soFar, total, task.getSpeed(), RS_STATE_DOWNLOAD);
                }
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {

                TLog.i("下载【" + src + "】", "下载完成");
                if (dlCallback != null) {
                    dlCallback.downloaded();
                }
                try {
                    // The single file is unpacked synchronously on the callback thread. A failure
                    // is only logged.
                    //解压单个文件，不用启用异步
                    UnzipUtil.decompressFile(localPath, task.getTargetFilePath());

                    TLog.log("sdk_module-->download sortdata suc :path :" + task.getTargetFilePath());

                    // Reached only when decompression did not throw, so a failed unzip leaves the
                    // zip in place.
                    FileUtils.deleteFileWithPath(task.getTargetFilePath());
                    // The single-file unzip counts no bytes, so success carries 0.
                    if (dlCallback != null) {
                        dlCallback.success(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    TLog.e(getClass().getName(), "解压失败");
                }
                TLog.log("completed");

            }

            @Override
            protected void paused(BaseDownloadTask task, int soFar, int total) {
                if (dlCallback != null) {
                    dlCallback.pause();
                }

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {

                if (dlCallback != null) {
                    dlCallback.error(e);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        };


        return FileDownloader.getImpl().create(src).setPath(filePath)
                .setCallbackProgressTimes(300)
                .setListener(fdl).setAutoRetryTimes(2);
    }


    /**
     * For ".../123/res.zip" this deletes root/123/res.zip and then the folder root/123/res with
     * everything in it.
     */
    public void delAllFileWithModule(String url) {
        String filePath = getDownLoadLocFilePath(url);
        File zip = new File(filePath);
        if (zip.exists()) {
            zip.delete();
        }
        String folderPath = StringUtils.replace(filePath, ".zip", "");
        delFolder(folderPath);
    }


    /**
     * 从本地盘上删除文件
     */
    public static boolean delAllFile(String path) {
        // Empties the directory but keeps it. It returns false when the path is missing or is not
        // a directory, and true only if at least one subdirectory was found; a directory holding
        // only files is emptied but still gives false.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            // Files are deleted directly. Subfolders are emptied recursively first, because
            // File.delete cannot remove a non-empty directory.
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]); //先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]); //再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 删除文件夹
     */
    public static void delFolder(String folderPath) {
        // Empties the folder and then deletes it. Exceptions are printed, not thrown, so callers
        // cannot tell whether anything was removed.
        try {
            delAllFile(folderPath); //删除完里面所有内容
            String filePath = folderPath.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete(); //删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制整个文件夹内容
     */
    public static void copyFile(String oldPath, String newPath) throws Exception {
        // Copies the folder tree recursively, creating destination folders as needed. A missing
        // source returns without copying anything.
        try {

            File oldFile = new File(oldPath);
            File dest = new File(newPath);
            if (oldFile.exists()) {
                //如果文件夹不存在 创建文件夹
                if (!dest.exists()) {
                    dest.mkdirs();
                }
            } else {
                return;
            }
            File[] files = oldFile.listFiles();
            FileInputStream input = null;
            FileOutputStream output = null;
            BufferedInputStream inBuff = null;
            BufferedOutputStream outBuff = null;
            for (File file : files) {
                if (file.isFile()) {
                    try {
                        input = new FileInputStream(file);
                        output = new FileOutputStream(dest + File.separator + (file.getName()));
                        inBuff = new BufferedInputStream(input);
                        outBuff = new BufferedOutputStream(output);
                        // Copies in 1 KB chunks and flushes after each chunk.
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        while ((len = inBuff.read(buffer)) != -1) {
                            outBuff.write(buffer, 0, len);
                            outBuff.flush();
                        }
                    } catch (Exception e) {
                        // a failed file is skipped, copying goes on with the next one
                    } finally {
                        //关闭流
                        outBuff.close();
                        inBuff.close();
                        output.close();
                        input.close();
                    }
                } else {
                    // Subfolders are copied into a folder of the same name under dest.
                    copyFile(file.getPath(), dest + File.separator + file.getName());
                }
            }
        } catch (Throwable t) {
            throw t;
        }
    }


    /**
     * Receives download and unzip events. The progress arguments depend on state:
     * RS_STATE_DOWNLOAD passes percent text, bytes so far, total bytes and speed; RS_STATE_UNZIP
     * passes the file name, UnzipTask's current and total, and 0.
     */
    public interface DlCallback {
        void before();

        void success(long totalBytes);

        void error(Throwable ex);

        void pause();

        void downloading(int progress);

        void downloaded();

        void progress(String akString, int atomicInteger, int fileCount, int speed, int state);

    }

}
