/*
 * Fetches and unpacks the script and tool packages a book depends on, one package at a time.
 * call() builds the jsNameLists queue from the book's stored dependency list (when a bookId is
 * given) followed by the rely list. downloadJs then handles the head entry: the entry's name
 * decides the URL, file name, target directory and jsType. The download runs through
 * PEPDownloadManager only when isUpdate is set. On completion or error, work moves to the fixed
 * pool: the package is unpacked, the head is removed and downloadJs recurses. The static
 * IS_JS_UNZIP flag is shared by all instances, and the optional listener gets per-file progress
 * and an onFinish for the last entry.
 */
package com.dorlavio.core.foxitpep.manager.downloadcallable;

import android.text.TextUtils;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;
import com.leo618.zip.IZipCallback;
import com.leo618.zip.ZipManager;
import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.foxitpep.db.BookDataBase;
import com.dorlavio.core.foxitpep.manager.SubjectToolsManager;
import com.dorlavio.core.foxitpep.util.STTask;
import com.dorlavio.core.libcommon.PEPLog;
import com.dorlavio.core.libcommon.ThreadTool;
import com.dorlavio.core.libnet.PEPDownloadManager;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 下载电子课本ZIP包内容及其关联数据
 */
public class BookJsCallable implements Callable<Integer> {


    /**
     * Static, so it is shared by every instance. The first progress callback sets it, and it is
     * cleared after the last entry or any download error.
     */
    public static boolean IS_JS_UNZIP;

    public String downloadFileName;
    public String jsPath;
    /**
     * A queue of package names: the head is processed and removed once it finishes, which triggers
     * the next one.
     */
    public LinkedList<String> jsNameLists;
    /**
     * Reassigned for each entry. TYPE_NORMAL packages go to unJsZip; every other type goes to
     * unSTZip.
     */
    public byte jsType = SubjectToolsManager.TYPE_NORMAL;
    public String bookId;
    /**
     * For VoiceToolApp entries, the bookId is read from this list at the position given by the
     * remaining queue size.
     */
    public List<String> bookIdList; //语音点评开放本用
    public List<String> rely = new ArrayList<>();
    /**
     * Downloads happen only when this is true; the bookId constructor path forces it to true in
     * call().
     */
    public boolean isUpdate = false;
    /** Set when a package failed to unpack; the book's script version key is then not stored. */
    public boolean isUnzipFailed = false;
    /**
     * The starting queue length, passed as the max argument of onProgress.
     */
    public int total = 0;
    public String url = "";
    public String path = "";
    public String filePath = "";

    public BookJsCallable.JsDownloadProgressListener jsDownloadProgressListener = null;
    public interface JsDownloadProgressListener {
        void onProgress(long progress, long max, float percent, String message);
        void onFinish();
    }

    public BookJsCallable(String bookId) {
        this.bookId = bookId;
    }

    /**
     * This constructor leaves bookId null, so only the rely entries are processed.
     */
    public BookJsCallable(List<String> rely, List<String> bookIdList, boolean isUpdate) {
        this.rely = rely;
        this.bookIdList = bookIdList;
        this.isUpdate = isUpdate;
    }


    @Override
    public Integer call() {
        jsPath = "";
        jsNameLists = new LinkedList<>();

        if (bookId != null) {
            isUpdate = true;
            String rely_js = getBookDataBase().getBookDao().getBooksReplyJs(bookId);
            if (!TextUtils.isEmpty(rely_js)) {
                // Names are comma-separated, and their order is kept. The book's list comes before
                // the rely entries.
                String[] arr = rely_js.split(",");
                if (arr.length > 0) {
                    jsNameLists.addAll(Arrays.asList(arr));
                }
            }
        }

        if (rely.size() > 0) {
            jsNameLists.addAll(rely);
        }

        total = jsNameLists.size();
        downloadJs();
        return 0;
    }

    public void downloadJs() {
        if (jsNameLists == null || jsNameLists.size() == 0) {
            return;
        }

        // Only the head entry is examined, and names are compared ignoring case.
        if (jsNameLists.getFirst().equalsIgnoreCase("charactercarttool.zip")
                || jsNameLists.getFirst().equalsIgnoreCase("carttool.zip")) {
            //汉字部件
            jsType = SubjectToolsManager.TYPE_HANZI;
            url = getToolUrl("10001", "/pub_cloud/110/1003/applyZip/cartTool.zip");
            downloadFileName = "cartTool.zip";
            path = getRootPath() + "/resource/pub_cloud/110/download/";
        } else if ("VoiceToolApp.zip".equalsIgnoreCase(jsNameLists.getFirst())) {
            //语音点评，开放本
            if (bookIdList != null) {
                // Example: with 3 entries left this reads bookIdList.get(2), so the list is used
                // from the end while the queue shrinks from the front. bookIdList needs at least
                // as many items as there are queue entries.
                bookId = bookIdList.get(jsNameLists.size() - 1);
            }
            jsType = SubjectToolsManager.TYPE_VOICE_EVA;
            url = getToolUrl("10001", "/pub_cloud/110/1004/applyZip/" + bookId + ".zip");
            downloadFileName = bookId + ".zip";
            path = getRootPath() + "/resource/pub_cloud/110/download/";
        } else if (jsNameLists.getFirst().equalsIgnoreCase("GGB.tool")) {
            // GGB is saved as GGB.zip with a non-normal type, so it goes through unSTZip.
            jsType = SubjectToolsManager.TYPE_VOICE_EVA;
            url = getToolUrl("10000", "/pub_cloud/110/1001/applyZip/GGB.tool");
            path = getRootPath() + "/resource/pub_cloud/110/download/";
            downloadFileName = "GGB.zip";
        } else {
            jsType = SubjectToolsManager.TYPE_NORMAL;
            // Default entries keep their own name as the file name under pub_cloud/20.
            url = getToolUrl("10000", "/pub_cloud/20/" + jsNameLists.get(0));
            //先下载zip,然后执行解压
            downloadFileName = jsNameLists.get(0);
            path = getRootPath() + "/resource/pub_cloud/20/";
        }

        File downloadFile = new File(path + downloadFileName);
        new File(path);

        // When isUpdate is false nothing is requested, and the chain stops at this entry without
        // calling onFinish.
        if (isUpdate) {
            // 下载、写文件、解压
            DownloadRequest downLoad = PEPDownloadManager.downLoad(url, path, downloadFileName);
            downLoad.setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgress(Progress progress) {
                    if (jsDownloadProgressListener != null) {
                        // This is the percent of the current file only; the first argument is the
                        // remaining entry count, not bytes. Example: 512 of 2048 bytes gives 25.
                        float percent = ((float) progress.currentBytes / (float) progress.totalBytes) * 100;
                        jsDownloadProgressListener.onProgress(jsNameLists.size(), total, (float) Math.floor(percent), "");
                    }
                    if (IS_JS_UNZIP) {
                        return;
                    }
                    IS_JS_UNZIP = true;
                }
            })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // Unpacking and the next download run on the fixed pool, not on the
                            // download callback's thread.
                            ThreadTool.executorServiceFixed.submit(new Runnable() {
                                @Override
                                public void run() {
                                    // Only names containing ".zip" are unpacked; other files are
                                    // downloaded only.
                                    if (downloadFileName.contains(".zip")) {
                                        if (jsType == SubjectToolsManager.TYPE_NORMAL){
                                            unJsZip(downloadFile);
                                        } else {
                                            unSTZip(downloadFile);
                                        }
                                    }

                                    if (jsDownloadProgressListener != null) {
                                        if (jsNameLists.size() == 1) jsDownloadProgressListener.onFinish();
                                    }

                                    // On the last entry, the shared flag is cleared and, unless
                                    // a package failed to unpack, the version key is stored for
                                    // the current bookId.
                                    if (jsNameLists.size() <= 1) {
                                        IS_JS_UNZIP = false;
                                        if (!isUnzipFailed) {
                                            MMKV.defaultMMKV().encode(bookId + SubjectToolsManager.JS_VERSION,true);
                                        }
                                    }

                                    // The head is removed after the checks above, so a size of 1
                                    // there means this entry was the last.
                                    jsNameLists.removeFirst();
                                    downloadJs();
                                }
                            });
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            ThreadTool.executorServiceFixed.submit(new Runnable() {
                                @Override
                                public void run() {
                                    IS_JS_UNZIP = false;
                                    // A failed entry is dropped, and processing moves on to the
                                    // next one; a failed last entry still ends the run.
                                    if (jsDownloadProgressListener != null) {
                                        if (jsNameLists.size() == 1) jsDownloadProgressListener.onFinish();
                                    }
                                    jsNameLists.removeFirst();
                                    downloadJs();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 解压js
     *
     * @param jsZipFile jszip
     */
    public void unJsZip(File jsZipFile) {
        try {
            // Unpacks into SubjectToolsManager.getJsPath(); a false result in onFinish or a thrown
            // exception sets isUnzipFailed.
            ZipManager.unzip(jsZipFile.getAbsolutePath(),
                    SubjectToolsManager.getJsPath(),
                    new IZipCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(int percentDone) {
                        }

                        @Override
                        public void onFinish(boolean success) {
                            if (success) {
                                PEPLog.i("unZip", "success:" + jsZipFile.getAbsolutePath());
                            } else {
                                isUnzipFailed = true;
                                PEPLog.e("unZip", "failed:" + jsZipFile.getAbsolutePath());
                            }
                        }
                    });
        } catch (Exception e) {
            isUnzipFailed = true;
            e.printStackTrace();
        }

    }



    public void unSTZip(File file){
        // STTask runs on the fixed pool without waiting; this path never touches isUnzipFailed.
        ThreadTool.executorServiceFixed.execute(new STTask(file,jsType));
    }

    public void setJsDownloadProgressListener(BookJsCallable.JsDownloadProgressListener listener){
        jsDownloadProgressListener = listener;
    }

    /**
     * 获取工具包Url
     * @param serverID 服务ID
     * @param url 资源路径
     * @return 完整地址
     */
    public String getToolUrl(String serverID,String url){
        // Both the service ID and the path go to HostsConfig to build the full address.
        return HostsConfig.getHostThread(serverID,url);
    }

    public BookDataBase getBookDataBase(){
        return PepApp.getBookDataBase();
    }

    public String getRootPath(){
        return PepApp.getRootPath();
    }


    public File getFilesDir(){
        return PepApp.getApplication().getFilesDir();
    }

    public File getExternalFilesDir(){
        return PepApp.getApplication().getExternalFilesDir(null);
    }

}
