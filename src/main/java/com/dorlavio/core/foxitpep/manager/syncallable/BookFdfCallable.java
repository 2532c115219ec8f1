/*
 * Synchronises one book's FDF annotation file between local storage and the cloud, and reports the
 * outcome to BookSynManager's handler as FDF_SUCESS or SYNC_FDF_ERROR with the bookId. call()
 * builds a local entry from the file's modification time and reads the cloud entry from the book's
 * list. updateLocaFDF downloads the cloud file when it is newer; otherwise diffFdf chooses between
 * uploading, doing nothing and downloading. An upload first writes and sends a one-entry JSON list
 * (TextBookAnnot.json), then sends the FDF itself. It uses PUT or a single-part POST, depending on
 * the device's service type.
 */
package com.dorlavio.core.foxitpep.manager.syncallable;

import app.device.Agent;
import app.pdf.support.PepApiService;

import android.os.Message;
import android.text.TextUtils;

import com.downloader.OnDownloadListener;
import com.google.gson.Gson;
import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.foxitpep.manager.BookSynManager;
import com.dorlavio.core.foxitpep.model.AccessTokenModel;
import com.dorlavio.core.foxitpep.model.DeviceDataMapModel;
import com.dorlavio.core.foxitpep.model.FdfModel;
import com.dorlavio.core.foxitpep.util.DateUtils;
import com.dorlavio.core.foxitpep.util.FileUtil;
import com.dorlavio.core.foxitpep.util.PEPPdfUtils;
import com.dorlavio.core.libcommon.PEPLog;
import com.dorlavio.core.libnet.PEPDownloadManager;
import com.dorlavio.core.libnet.PEPHttpManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * All path, URL and account values come through the public getters at the end of the class, which
 * read PepApp state.
 */
public class BookFdfCallable implements Callable<Integer> {

    public Gson gson = new Gson();
    public PEPPdfUtils pepPdfUtils = new PEPPdfUtils();
    public String bookId;

    public BookFdfCallable(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Reports success. The message object is the bookId, so the handler can tell books apart.
     */
    public void sendSucessHandler() {
        Message message = Message.obtain();
        message.what = BookSynManager.FDF_SUCESS;
        message.obj = bookId;
        BookSynManager.getInstance().handler.sendMessage(message);
    }

    public void sendSucessHandlerFailed() {
        Message message = Message.obtain();
        message.what = BookSynManager.SYNC_FDF_ERROR;
        message.obj = bookId;
        BookSynManager.getInstance().handler.sendMessage(message);
    }

    /**
     * Downloads the cloud FDF when there is no local one, or when DateUtils.timeCompare(local,
     * cloud) is positive. It returns true once it has taken over reporting; false means nothing
     * was done and nothing was sent. The download runs asynchronously, so true returns before the
     * file arrives, and the success or error Message comes from the listener.
     */
    public boolean updateLocaFDF(FdfModel locaFdf, FdfModel netFdf) {
        if (netFdf == null) {
            return false;
        }
        if (locaFdf != null) {
            long diff = DateUtils.timeCompare(locaFdf.lastModifyTime, netFdf.lastModifyTime);
            if (diff <= 0) {
                return false;
            }
        }
        Agent.postEvent("jx200033", "点击[教材同步]下载的FDF信息开始");
        // The target folder is created first so the downloader has somewhere to write.
        File file = new File(getAppFilePath() + getUploadBookPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        String downPath;
        String fileName;
        // The cloud name is used as given when present; otherwise the name is <bookId>.fdf.
        if (!TextUtils.isEmpty(netFdf.fdfName)) {
            downPath = getUploadBookPath() + netFdf.fdfName;
            fileName = netFdf.fdfName;
        } else {
            downPath = getUploadBookPath() + bookId + ".fdf";
            fileName = bookId + ".fdf";
        }
        // A name that resolves outside the folder, such as ../x.fdf, is refused with an error.
        // True is still returned, so call() does not go on to diffFdf.
        if (!isInsideFolder(file, fileName)) {
            sendSucessHandlerFailed();
            return true;
        }
        PEPDownloadManager.downLoad(getFdfDownloadUrl(downPath), file.getAbsolutePath(), fileName).start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                PEPLog.d(BookFdfCallable.class, "updateLocaFDF sucess");
                sendSucessHandler();
                Agent.postEvent("jx200034", "点击[教材同步]下载的FDF信息结束");
            }

            @Override
            public void onError(com.downloader.Error error) {
                sendSucessHandlerFailed();
            }
        });
        return true;
    }

    /**
     * Compares canonical paths, which resolve .. and links. The trailing separator keeps a sibling
     * such as folder2 from matching folder, and an IOException counts as outside.
     */
    private boolean isInsideFolder(File folder, String name) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return new File(folder, name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * fdf对比逻辑：根据本地和云端的最后修改时间（lastModifyTime字段）判断上传或者下载
     */
    public void diffFdf(FdfModel locaFdf, FdfModel netFdf) throws IOException, JSONException {
        if (locaFdf == null) {
            //无本地fdf文件，一切就跳过
            sendSucessHandler();
            return;
        }
        if (netFdf == null) {
            // updateNetFDF reports 101 or 301 itself
            updateNetFDF(locaFdf);
            return;
        }
        //比较版本信息
        if (netFdf.lastModifyTime.equals(locaFdf.lastModifyTime)) {
            sendSucessHandler();
            return;
        }
        // Only reached when the time strings differ. A true result from timeNewCompare(cloud,
        // local) uploads the local file; otherwise updateLocaFDF is tried, and it sends its own
        // Message when it returns true.
        boolean isUpdate = DateUtils.timeNewCompare(netFdf.lastModifyTime, locaFdf.lastModifyTime);
        if (isUpdate) {
            updateNetFDF(locaFdf);
        } else if (!updateLocaFDF(locaFdf, netFdf)) {
            // The same time written another way: nothing to move, as with equal strings above.
            sendSucessHandler();
        }
    }

    /**
     * The cloud entry for this book, or null when the cloud has none. A failed request or a server
     * error throws, so the local file is not uploaded over a cloud list that could not be read.
     */
    private FdfModel getNetFdf() throws IOException {
        try {
            Call<List<FdfModel>> call = PEPHttpManager.getInstance().getService(PepApiService.class).getFdfList(getFdfUrl());
            Response<List<FdfModel>> response = call.execute();
            if (response != null && response.body() != null) {
                List<FdfModel> fdfModelList = response.body();
                // Drops every entry whose lower-cased name does not contain bookId. The i--
                // re-checks the index the next entry moved into after remove, and the first entry
                // left is taken.
                for (int i = 0; i < fdfModelList.size(); i++) {
                    if (!fdfModelList.get(i).fdfName.toLowerCase().contains(bookId)) {
                        fdfModelList.remove(i);
                        i--;
                    }
                }
                if (fdfModelList.size() > 0) {
                    return fdfModelList.get(0);
                }
            }
            // Reached when there is no body or no matching entry. A 5xx reply throws; any other
            // code returns null, meaning no cloud file.
            if (response.code() >= 500) {
                throw new IOException("fdf list: HTTP " + response.code());
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    public FdfModel getLocaFdf() {
        // Builds the entry from the file itself: its name, and its modification time formatted by
        // DateUtils.getYmdhms, so it can be compared as a string with the cloud's lastModifyTime.
        String allPath = getAppFilePath() + getUploadBookPath() + "/" + bookId + ".fdf";
        File fdfFile = new File(allPath);
        if (fdfFile.exists() && fdfFile.isFile()) {
            FdfModel fdfModel = new FdfModel();
            fdfModel.fdfName = fdfFile.getName();
            fdfModel.lastModifyTime = DateUtils.getYmdhms(fdfFile.lastModified());
            return fdfModel;
        }
        return null;
    }

    private void updateNetFDF(FdfModel fdfModel) throws IOException, JSONException {
        Agent.postEvent("jx200031", "点击[教材同步]上传FDF信息开始");
        // The list is written locally under the app path and uploaded to the signed URL for the
        // same relative path.
        String urlPath = getUrlSignature(getBookFdflist());
        String allPath = getAppFilePath() + getBookFdflist();
        List<FdfModel> fdfModelList = new ArrayList<>();
        fdfModelList.add(fdfModel);
        // The cloud list is replaced by a single entry holding the local file's name and
        // modification time.
        pepPdfUtils.saveFile(gson.toJson(fdfModelList), allPath);
        File newFile = new File(allPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), newFile);
        deleteCookie();
        HashMap<String, String> headerMap = new HashMap<>();
        // Service types 2, 5 and 6 take a PUT with an author header set to the user id. Other
        // types take a POST whose headers describe the whole file as one part: count 1, number 0,
        // size equal to the file length.
        if (getServiceType() == 2 || getServiceType() == 6 || getServiceType() == 5) {
            headerMap.put("Content-Type", "application/octet-stream");
            headerMap.put("x-oss-meta-author", getCurrentRegName());
            Call<ResponseBody> responseCall = PEPHttpManager.getInstance().getService(PepApiService.class).putFile(headerMap, urlPath, requestFile);
            Response<ResponseBody> response = responseCall.execute();
            // A failed list upload sends the error and skips the FDF upload.
            if (!response.isSuccessful()) {
                sendSucessHandlerFailed();
                return;
            }
        } else {
            // The destination folder is the upload path with the file name removed by replace.
            String path = getUploadBookPath().replace(newFile.getName(), "");
            headerMap.put("Connection", "close");
            headerMap.put("access_token", getAccessToken());
            headerMap.put("FileName", FileUtil.getFileNameNoEx(newFile.getName()));
            headerMap.put("FileUploadDestPath", path);
            headerMap.put("FileExt", FileUtil.getExtensionName(newFile.getName()));
            headerMap.put("FileLength", String.valueOf(newFile.length()));
            headerMap.put("FilePartCount", "1");
            headerMap.put("FilePartNum", "0");
            headerMap.put("FilePartSize", String.valueOf(newFile.length()));
            Call<ResponseBody> responseCall = PEPHttpManager.getInstance().getService(PepApiService.class).postFile(headerMap, urlPath, requestFile);
            Response<ResponseBody> response = responseCall.execute();
            if (!response.isSuccessful()) {
                sendSucessHandlerFailed();
                return;
            }
        }

        //上传完fdfList 上传真正fdf
        updateNetFDFFile(fdfModel);
        Agent.postEvent("jx200032", "点击[教材同步]上传FDF信息结束");
    }

    private void updateNetFDFFile(FdfModel fdfModel) throws IOException, JSONException {
        // Relative path of the FDF. It is signed to build the URL and prefixed with the app path
        // to read the local file.
        String filePath = getUploadBookPath() + fdfModel.fdfName;
        String urlPath = getUrlSignature(filePath);
        String allPath = getAppFilePath() + filePath;

        File newFile = new File(allPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), newFile);
        Call<ResponseBody> responseCall;
        HashMap<String, String> headerMap = new HashMap<>();
        if (getServiceType() == 2 || getServiceType() == 6 || getServiceType() == 5) {
            headerMap.put("Content-Type", "application/octet-stream");
            headerMap.put("x-oss-meta-author", getCurrentRegName());
            responseCall = PEPHttpManager.getInstance().getService(PepApiService.class).putFile(headerMap, urlPath, requestFile);
            Response<ResponseBody> response = responseCall.execute();
            if (!response.isSuccessful()) {
                sendSucessHandlerFailed();
                return;
            } else {
                // An upload's only success Message is sent here, after both the list and the file
                // have gone through.
                sendSucessHandler();
            }
        } else {
            String path = getUploadBookPath().replace(newFile.getName(), "");
            headerMap.put("Connection", "close");
            headerMap.put("access_token", getAccessToken());
            headerMap.put("FileName", FileUtil.getFileNameNoEx(newFile.getName()));
            headerMap.put("FileUploadDestPath", path);
            headerMap.put("FileExt", FileUtil.getExtensionName(newFile.getName()));
            headerMap.put("FileLength", String.valueOf(newFile.length()));
            headerMap.put("FilePartCount", "1");
            headerMap.put("FilePartNum", "0");
            headerMap.put("FilePartSize", String.valueOf(newFile.length()));
            responseCall = PEPHttpManager.getInstance().getService(PepApiService.class).postFile(headerMap, urlPath, requestFile);

            Response<ResponseBody> response = responseCall.execute();

            if (!response.isSuccessful()) {
                sendSucessHandlerFailed();
                return;
            } else {
                sendSucessHandler();
            }
        }
    }


    @Override
    public Integer call() throws Exception {
        // Returns 1 when updateLocaFDF has handled the book; otherwise it returns 0 after diffFdf,
        // or after 301 when the cloud list could not be read. IOException and JSONException from
        // an upload leave call() without sending any message.
        FdfModel locaFdf = getLocaFdf();
        FdfModel netFdf;
        try {
            netFdf = getNetFdf();
        } catch (IOException e) {
            sendSucessHandlerFailed();
            return 0;
        }
        // A download in progress or a refused name ends call() here with 1. Going on to diffFdf
        // would send a second Message.
        boolean fdfUpdated = updateLocaFDF(locaFdf, netFdf);
        if (fdfUpdated) {
            return 1;
        }
        diffFdf(locaFdf, netFdf);
        return 0;
    }

    /**
     * Returns a signed URL for a relative cloud path, built by HostsConfig. Its IOException or
     * JSONException is not caught by call().
     */
    public String getUrlSignature(String filePath) throws IOException, JSONException {
        return HostsConfig.getUrlSignature(filePath);
    }

    /**
     * URL of the book's cloud list, built from the same relative path as the local
     * TextBookAnnot.json.
     */
    public String getFdfUrl() {
        return HostsConfig.getHostThread("10002", getBookFdflist());
    }

    public String getFdfDownloadUrl(String filePath) {
        return HostsConfig.getHostThread("10002", filePath);
    }

    public String getCurrentUserId() {
        return PepApp.getCurrentUserId();
    }

    public String getAppFilePath() {
        return PepApp.getAppFilePath();
    }

    public String getUploadBookPath() {
        return PepApp.getUploadBookPath(bookId);
    }

    /**
     * Returns the user id, which is what the PUT's x-oss-meta-author header carries.
     */
    public String getCurrentRegName() {
        return PepApp.getCurrentUserId();
    }

    public String getAccessToken() {
        AccessTokenModel.DataMapBean dataMap = PepApp.getAccessTokenModel().dataMap;
        DeviceDataMapModel.DeviceBeanBean deviceBean = dataMap.user_bean.deviceBean;
        // This token is sent in the POST upload's access_token header.
        return dataMap.access_token.access_token;
    }

    /**
     * Selects the upload style: 2, 5 and 6 mean PUT, and any other value means POST.
     */
    public int getServiceType() {
        return PepApp.getAccessTokenModel().dataMap.user_bean.deviceBean.service_type;
    }

    /**
     * Relative path used both locally, under getAppFilePath, and in the cloud for the list.
     */
    public String getBookFdflist() {
        return PepApp.getUploadBookPath(bookId) + "TextBookAnnot.json";
    }

    public void deleteCookie() {
        return;
    }
}
