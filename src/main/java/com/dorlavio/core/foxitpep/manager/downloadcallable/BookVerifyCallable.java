/*
 * Sends the book id to the server's saveBookInfo call and maps the reply to one of the status
 * codes below.
 */
package com.dorlavio.core.foxitpep.manager.downloadcallable;

import app.pdf.support.PepApiService;

import com.dorlavio.core.foxitpep.model.QueryBookInfoModel;
import com.dorlavio.core.libcommon.PEPLog;
import com.dorlavio.core.libnet.PEPHttpManager;

import java.util.HashMap;
import java.util.concurrent.Callable;

import retrofit2.Call;

public class BookVerifyCallable implements Callable<Integer> {
    public static final int VERIFY_SUCESS = 100;
    public static final int VERIFY_ERROR_PERMISSIONS = 101;
    public static final int VERIFY_ERROR_TIME_OUT = 102;
    public static final int VERIFY_ERROR_API = 103;
    public String bookId;

    public BookVerifyCallable(String bookId) {
        this.bookId = bookId;
    }

    /**
     * The request runs on the calling thread. Result code 110 with returnFlag 1 gives
     * VERIFY_SUCESS; 110 with any other flag gives VERIFY_ERROR_PERMISSIONS. A missing body or
     * another code gives VERIFY_ERROR_API. A network failure from execute is not mapped to a code
     * but reaches the caller as an exception.
     */
    @Override
    public Integer call() throws Exception {
        PEPLog.d(BookVerifyCallable.class, "BookVerifyCallable --->>> run...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("textbookId", bookId);
        Call<QueryBookInfoModel> call = PEPHttpManager.getInstance().getService(PepApiService.class).saveBookInfo(params);
        QueryBookInfoModel response = call.execute().body();
        if(null != response && 110 == response.get_APP_RESULT_OPT_CODE()){
            int returnFlag = response.getReturnFlag();
            if(1 == returnFlag){
                PEPLog.d(BookDetailCallable.class, "BookVerifyCallable --->>> VERIFY_SUCESS...");
                return VERIFY_SUCESS;
            } else {
                PEPLog.e(BookVerifyCallable.class, "BookVerifyCallable --->>> VERIFY_ERROR_PERMISSIONS...");
                return VERIFY_ERROR_PERMISSIONS;
            }
        } else {
            PEPLog.e(BookVerifyCallable.class, "BookVerifyCallable --->>> VERIFY_ERROR_API...");
            return VERIFY_ERROR_API;
        }
    }
}
