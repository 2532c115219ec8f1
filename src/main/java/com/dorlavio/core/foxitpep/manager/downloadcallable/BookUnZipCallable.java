/*
 * Unpacks a book's downloaded section files after an update download. call fixes the pub_cloud/21
 * folder for the book, then initZipData lists the files under pub_cloud/30/<bookId>/, and
 * unZipData hands each non-empty file to ZipUtil.unZip together with that folder. Progress goes as
 * messages to both the book and the periodical download managers: first a load message, then a
 * completion message. The static isBookUnZip map keeps a flag per book id, written by unZipData
 * and again by call.
 */
package com.dorlavio.core.foxitpep.manager.downloadcallable;

import android.os.Message;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.foxitpep.manager.PeriodicalDownLoadManager;
import com.dorlavio.core.foxitpep.model.MessageData;
import com.dorlavio.core.foxitpep.util.ZipUtil;
import com.dorlavio.core.libcommon.PEPLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class BookUnZipCallable implements Callable<Integer> {
    /**
     * Shared by all instances and keyed by book id; written from whichever thread runs call.
     */
    public static HashMap<String, Boolean> isBookUnZip = new HashMap<String, Boolean>();
    public static final int BOOK_DOWN_UNZIP_LOAD = 401;
    public static final int BOOK_DOWN_UNZIP_COMPLETE = 402;
    public String bookId;
    public ArrayList<File> ppubList= new ArrayList<File>();
    public ArrayList<File> imagesList = new ArrayList<File>();
    public ArrayList<File> zipList = new ArrayList<File>();
    public String urlPathZip;
    public String dirPath;
    public File [] filesSection;
    public BookUnZipCallable(String bookId) {
        this.bookId = bookId;
    }

    public File getFilesDir() {
        return PepApp.getApplication().getFilesDir();
    }

    public String getRootPath(){
        return PepApp.getRootPath();
    }

    /**
     * The load message goes out at progress 100 before the folder is listed. If the folder is
     * absent, listFiles returns null, so the loop in unZipData throws and ends in its catch block.
     */
    public void initZipData(String bookId){
        sendMessage(BOOK_DOWN_UNZIP_LOAD, 100);

        dirPath = getRootPath() + "/resource/pub_cloud/30/"+bookId+"/";
        File fileSections = new File(dirPath);
        filesSection = fileSections.listFiles();
        unZipData();
    }

    /**
     * Builds two separate Message objects because an Android Message can be queued only once. Each
     * handler gets its own copy with the same what, book id and progress, and an empty text.
     */
    public void sendMessage(int what, int progress){
        Message message = Message.obtain();
        message.what = what;
        message.obj = new MessageData(bookId, progress, "");
        BookDownLoadManager.getInstance().handler.sendMessage(message);

        Message messagePeriodical = Message.obtain();
        messagePeriodical.what = what;
        messagePeriodical.obj = new MessageData(bookId, progress, "");
        PeriodicalDownLoadManager.getInstance().handler.sendMessage(messagePeriodical);
    }

    //解压数据
    public void unZipData() {
        try {
            PEPLog.i("unZip", "正在解压章节");
            for (int i = 0; i <filesSection.length; i++) {
                // Zero-length files are deleted and skipped rather than passed to the unpacker.
                if (0 == filesSection[i].length()) {
                    filesSection[i].delete();
                    continue;
                }
                if(filesSection[i].exists()) {
                    // Listed in zipList while it is unpacked, so a file that fails stays listed.
                    zipList.add(filesSection[i]);
                    // Passes the pub_cloud/21 folder for the book and the section file's absolute
                    // path.
                    ZipUtil.unZip(urlPathZip, filesSection[i].getAbsolutePath(), true);
                    zipList.remove(filesSection[i]);
                }
            }
            PEPLog.i("unZip", "解压成功");
            isBookUnZip.put(bookId, false);
            sendMessage(BOOK_DOWN_UNZIP_COMPLETE, 100);
        } catch (Exception e) {
            e.printStackTrace();
            PEPLog.i("unZip", "error -> " + e.getMessage());
            // After a failure, completion is reported only when all three lists are empty: a
            // missing section folder has nothing to unpack, a file that failed is still listed.
            if(zipList.size() == 0 && ppubList.size() == 0 && imagesList.size() == 0) {
                sendMessage(BOOK_DOWN_UNZIP_COMPLETE, 100);
            }
             isBookUnZip.put(bookId, false);
        }
    }

    //解压一次只处理一个文件夹
    @Override
    public Integer call() {

        urlPathZip = getRootPath()+"/resource/pub_cloud/21/"+ bookId+"/";
        initZipData(this.bookId);
        // Runs after initZipData has returned, so the entry ends as true, replacing the false that
        // unZipData stored.
        isBookUnZip.put(bookId, true);
        return 0;
    }
}
