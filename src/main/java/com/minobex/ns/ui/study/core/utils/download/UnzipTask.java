/*
 * Unpacks one archive off the main thread with ResUNZip, using the app's resource id and key, and
 * reports progress and the outcome to an UnzipCallback on the main thread. Progress crosses
 * threads as strings and is parsed back to ints. The failure state and the byte count stay in
 * fields that onPostExecute reads, because doInBackground returns zero in every case.
 */
package com.minobex.ns.ui.study.core.utils.download;

import android.content.Context;
import android.os.AsyncTask;

import com.minobex.ns.AppContext;
import com.minobex.ns.ui.study.core.utils.ResUNZip;

public class UnzipTask extends AsyncTask<Void, String, Long> {
    private final Context mContext;
    private final String TAG="UnzipTask";
    /**
     * Set from ResUNZip.unzip's return value; this field, not the task result, is what success
     * receives.
     */
    private long totalBytes;
    /**
     * Set by onError or by an exception from unzip. Either one makes onPostExecute call error with
     * errorMsg instead of success.
     */
    private boolean failed;
    private String errorMsg;
    /**
     * Archive path and target folder; DlManager passes the downloaded file and the book's folder.
     */
    private String in,out;
    private  UnzipCallback unzipCallback;
    public  UnzipTask( Context context,String in, String out,UnzipCallback unzipCallback) {
        mContext = context;
        this.in=in;
        this.out=out;
        this.unzipCallback =unzipCallback;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Long doInBackground(Void... unused) {
        try {
            totalBytes=  ResUNZip.unzip(this.in,this.out ,AppContext.getAppResID(),AppContext.getAppResKey(),new ResUNZip.IProgress() {

                @Override
                public void onProgress(String fileName, int current, int total) {
                    // All progress values of an AsyncTask share one type, so the counters travel
                    // as text, and onProgressUpdate parses them back with Integer.valueOf.
                    publishProgress(fileName, current + "", total + "");
                }

                @Override
                public void onDone() {
                }

                @Override
                public void onError(String msg) {
                    // This runs on the background thread; onPostExecute reports the error.
                    failed = true;
                    errorMsg = msg;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            errorMsg = e.getMessage();
        }
        return 0l;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if(unzipCallback!=null){
            unzipCallback.progress(values[0],Integer.valueOf(values[1]),Integer.valueOf(values[2]));
        }
    }

    @Override
    protected void onPostExecute(Long aLong) {
        // A cancelled task reports neither success nor progress completion; a failed one reports
        // its error instead of success, on the main thread like progress and success.
        if(isCancelled()){
            return;
        }
        if(unzipCallback!=null){
            if(failed){
                unzipCallback.error(errorMsg);
            }else{
                unzipCallback.success(totalBytes);
            }
        }
    }


    public interface UnzipCallback {
        void progress( String fileName, int current, int total);

        void error(String msg);

        void success(long totalBytes);
    }
}
