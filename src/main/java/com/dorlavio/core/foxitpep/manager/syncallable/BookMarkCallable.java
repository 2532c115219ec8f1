/*
 * Runs on the calling thread. It reads the local marks, fetches the cloud list, merges both page
 * by page, and writes the cloud rows that win into the database. It uploads the merged list only
 * when some local page is missing from the cloud or passes the time comparison against it. Every
 * path sends exactly one message to BookSynManager's handler with the book id; call() returns 0
 * after the success message and 1 after the failure message.
 */
package com.dorlavio.core.foxitpep.manager.syncallable;

import app.pdf.support.PepApiService;

import android.os.Message;

import com.google.gson.Gson;
import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.foxitpep.db.BookDataBase;
import com.dorlavio.core.foxitpep.db.model.Mark;
import com.dorlavio.core.foxitpep.manager.BookSynManager;
import com.dorlavio.core.foxitpep.util.DateUtils;
import com.dorlavio.core.foxitpep.util.FileUtil;
import com.dorlavio.core.foxitpep.util.PEPPdfUtils;
import com.dorlavio.core.libcommon.PEPLog;
import com.dorlavio.core.libnet.PEPHttpManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Syncs one book's marks with the cloud mark file (TextBookMark.json in the user's folder for the
 * book). A mark belongs to a page: a page marked only on one side is copied to the other, a page
 * marked on both keeps the newer copy. The merged list is saved locally and uploaded when the
 * cloud lacked something. It reports 100 (success) or 300 (failure) to BookSynManager's handler.
 */
public class BookMarkCallable implements Callable<Integer> {

    public Gson gson = new Gson();
    public PEPPdfUtils pepPdfUtils = new PEPPdfUtils();
    public String bookId;

    public BookMarkCallable(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public Integer call() throws Exception {
        try {
            List<Mark> localList = getBookDataBase().getMarkDao().getMarks(getCurrentUserId(), bookId);
            List<Mark> netList = getNetMarks();
            // Keyed by pageIndex, so two local marks on one page collapse to the later one in list
            // order. Local pages keep their order, and cloud-only pages are appended after them.
            Map<Integer, Mark> merged = new LinkedHashMap<>();
            for (Mark mark : localList) {
                merged.put(mark.pageIndex, mark);
            }
            boolean uploadNeeded = false;
            // Cloud marks by page, kept for the upload check after the merge.
            Map<Integer, Mark> netPages = new HashMap<>();
            for (Mark net : netList) {
                netPages.put(net.pageIndex, net);
                Mark local = merged.get(net.pageIndex);
                if (local == null || DateUtils.timeCompare(local.sModifyTime, net.sModifyTime) > 0) {
                    // the cloud copy is new here or newer: it replaces the local row
                    net.localId = local == null ? 0 : local.localId;
                    // The winning cloud row keeps the local localId, so insertMarks writes over
                    // that row; a page with no local mark gets localId 0. The user and book are
                    // set from this run.
                    net.userId = getCurrentUserId();
                    net.bookId = bookId;
                    getBookDataBase().getMarkDao().insertMarks(net);
                    merged.put(net.pageIndex, net);
                }
            }
            for (Mark local : localList) {
                Mark net = netPages.get(local.pageIndex);
                // The comparison is the reverse of the one above. A local page that is missing
                // from the cloud, or for which timeCompare(net, local) is positive, triggers an
                // upload.
                if (net == null || DateUtils.timeCompare(net.sModifyTime, local.sModifyTime) > 0) {
                    uploadNeeded = true;
                }
            }
            // The whole merged list is uploaded, not just the changes. A failed upload reports
            // failure, but the database writes above stay.
            if (uploadNeeded && !uploadMarks(new ArrayList<>(merged.values()))) {
                sendSucessHandlerFailed();
                return 1;
            }
            sendSucessHandler();
            return 0;
        } catch (Exception e) {
            // Any exception from the database, the fetch or the upload ends as the failure message
            // and a return of 1.
            PEPLog.e("SYN-ERROR", e.toString());
            sendSucessHandlerFailed();
            return 1;
        }
    }

    /** The cloud marks; none when the book has no mark file yet. */
    public List<Mark> getNetMarks() throws IOException {
        Response<List<Mark>> response = PEPHttpManager.getInstance().getService(PepApiService.class)
                .getMarks(HostsConfig.getHostThread("10002", getBookMarkList())).execute();
        // 404 is the only status treated as an empty cloud. Any other failing status, or a missing
        // body, throws, which call() turns into the failure message.
        if (response.code() == 404) {
            return new ArrayList<>();
        }
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("mark list: HTTP " + response.code());
        }
        return response.body();
    }

    /** Writes the list to the mark file and uploads it (signed PUT, or POST with the token). */
    public boolean uploadMarks(List<Mark> marks) throws Exception {
        String allPath = getAppFilePath() + getBookMarkList();
        // The JSON is saved first under the app file path, at the same relative path as the cloud
        // file, and the request body then streams that file.
        pepPdfUtils.saveFile(gson.toJson(marks), allPath);
        File file = new File(allPath);
        String url = HostsConfig.getUrlSignature(getBookMarkList());
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        HashMap<String, String> headerMap = new HashMap<>();
        PepApiService service = PEPHttpManager.getInstance().getService(PepApiService.class);
        Response<ResponseBody> response;
        int serviceType = PepApp.getAccessTokenModel().dataMap.user_bean.deviceBean.service_type;
        // Service types 2, 5 and 6 send a PUT to the signed URL with only content-type and author
        // headers. Any other type POSTs with the token and single-part headers, where FileLength
        // and FilePartSize are both the whole file size.
        if (serviceType == 2 || serviceType == 6 || serviceType == 5) {
            headerMap.put("Content-Type", "application/octet-stream");
            headerMap.put("x-oss-meta-author", getCurrentUserId());
            response = service.putFile(headerMap, url, body).execute();
        } else {
            headerMap.put("Connection", "close");
            headerMap.put("access_token", PepApp.getAccessTokenModel().dataMap.access_token.access_token);
            headerMap.put("FileName", FileUtil.getFileNameNoEx(file.getName()));
            headerMap.put("FileUploadDestPath", PepApp.getUploadBookPath(bookId));
            headerMap.put("FileExt", FileUtil.getExtensionName(file.getName()));
            headerMap.put("FileLength", String.valueOf(file.length()));
            headerMap.put("FilePartCount", "1");
            headerMap.put("FilePartNum", "0");
            headerMap.put("FilePartSize", String.valueOf(file.length()));
            response = service.postFile(headerMap, url, body).execute();
        }
        // The body is closed to release the connection; success is judged by the HTTP status
        // alone.
        if (response.body() != null) response.body().close();
        return response.isSuccessful();
    }

    public void sendSucessHandler() {
        Message message = Message.obtain();
        message.what = BookSynManager.MARK_SUCESS;
        message.obj = bookId;
        BookSynManager.getInstance().handler.sendMessage(message);
    }

    public void sendSucessHandlerFailed() {
        Message message = Message.obtain();
        message.what = BookSynManager.SYNC_MARK_ERROR;
        message.obj = bookId;
        BookSynManager.getInstance().handler.sendMessage(message);
    }

    public String getBookMarkList() {
        // The same relative path names the cloud object and, under getAppFilePath, the local copy.
        return PepApp.getUploadBookPath(bookId) + "TextBookMark.json";
    }

    public String getCurrentUserId() {
        return PepApp.getCurrentUserId();
    }

    public String getAppFilePath() {
        return PepApp.getAppFilePath();
    }

    public BookDataBase getBookDataBase() {
        return PepApp.getBookDataBase();
    }
}
