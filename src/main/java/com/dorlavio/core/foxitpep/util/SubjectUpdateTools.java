/*
 * Downloads subject tool resource packs while showing a modal progress dialog. getResTool posts
 * initNoticeView to the UI thread, maps the tool type code to the file names and book ids to
 * fetch, and submits a BookJsCallable to a single-thread executor. The callable's progress and
 * finish callbacks update the dialog through runOnUiThread, and on finish the installed version is
 * recorded in MMKV. The dialog and its views live in static fields shared by all calls, so they
 * always refer to the most recently built dialog.
 */
package com.dorlavio.core.foxitpep.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.manager.SubjectToolsManager;
import com.dorlavio.core.foxitpep.manager.downloadcallable.BookJsCallable;
import com.dorlavio.core.foxitpep.model.STBookModel;
import com.dorlavio.core.foxitpep.view.STNumberProgressBar;
import com.dorlavio.core.libcommon.ThreadTool;
import com.tencent.mmkv.MMKV;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SubjectUpdateTools {
    /**
     * Assigned in initNoticeView and read by the download callbacks, always on the UI thread.
     */
    public static Dialog dialog;
    public static TextView update_msg;
    public static TextView tv_confirm_pep;
    public static STNumberProgressBar number_bar_pep;

    public static void getHanziResTool(Activity context, String toolType, String version) {
        // These wrappers pass no book list and no file names, so toolType alone must pick the
        // pack, as "1003" and "1001" do in getResTool.
        getResTool(context, null, toolType, null, version);
    }

    public static void getGGBResTool(Activity context, String toolType, String version) {
        getResTool(context, null, toolType, null, version);
    }

    public static void getVoiceResTool(Activity context, List<String> bookIdList, String toolType, String version) {
        // bookIdList must be non-null when toolType is "1004", because getUpdateBookList iterates
        // over it.
        getResTool(context, bookIdList, toolType, null, version);
    }

    public static String getJson(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        File jsonFile = new File(fileName);
        // Lines are joined without separators and read in the platform default charset. An
        // IOException is printed and whatever was read so far is returned, which is an empty
        // string for a missing file.
        try (FileInputStream fis = new FileInputStream(jsonFile);
             InputStreamReader isr = new InputStreamReader(fis);
             BufferedReader br = new BufferedReader(isr)) {
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * 根据用户的电子书进行资源包筛选
     */
    public static List<String> getUpdateBookList(List<String> bookIdList) {
        String jsonData = getJson(SubjectToolsManager.getEvaDir() + "/booklist.json");
        // Gson returns null for an empty string, which is what getJson gives for a missing file.
        STBookModel bookList = new Gson().fromJson(jsonData, STBookModel.class);

        List<String> allBook = new ArrayList<>();
        // A missing or unreadable booklist.json names no book.
        if (bookList == null) {
            return allBook;
        }
        // The result follows the order of bookIdList, and a book listed twice in the JSON is added
        // twice. For example, ids [A, B] checked against a list that holds only B give [B].
        for (int i = 0; i < bookIdList.size(); i++) {
            for (STBookModel.BookListBean bean : bookList.bookList) {
                if (bookIdList.get(i).equals(bean.bookId)) {
                    allBook.add(bean.bookId);
                }
            }
        }
        return allBook;
    }

    public static void getResTool(final Activity context, List<String> bookIdList, String toolType, List<String> fileNameList, String version) {
        // The dialog must be built on the UI thread. When the caller is a background thread, the
        // progress callbacks post through runOnUiThread later, so they queue behind this setup and
        // find the views already assigned.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initNoticeView(context);

            }
        });
        List<String> allBook = new ArrayList<>();
        List<String> fileName = new ArrayList<>();
        // toolType must be non-null here. For "1004" each matching book gets its own
        // "VoiceToolApp.zip" entry, which keeps fileName and allBook index-aligned.
        if (toolType.equals("1004")) {
            for (String book : getUpdateBookList(bookIdList)) {
                allBook.add(book);
                fileName.add("VoiceToolApp.zip");
            }
        } else if ("1003".equals(toolType)) {
            // 下载汉字资源包
            fileName.add("carttool.zip");
        } else if (toolType.equals("1001")) {
            // 下载几何画板
            fileName.add("GGB.tool");
        } else {
            // 后续其他的根据具体资源包类型来判断
            fileName.addAll(fileNameList);
        }

        BookJsCallable jsCallable = new BookJsCallable(fileName, allBook, true);
        jsCallable.setJsDownloadProgressListener(new BookJsCallable.JsDownloadProgressListener() {

            @Override
            public void onProgress(long current, final long total, final float percent, String fileName) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        number_bar_pep.setVisibility(View.VISIBLE);
                        number_bar_pep.setProgress((int) (percent));
                        tv_confirm_pep.setVisibility(View.GONE);
                        // The counter shows total and then total - current + 1. With a total of 3
                        // it reads 3/3 when current is 1 and 3/1 when current is 3.
                        update_msg.setText("资源更新,请稍候..." + (total) + "/" + (total - current + 1));
                    }
                });
            }

            @Override
            public void onFinish() {
                if ("1001".equals(toolType)) {
                    // 下载几何画板
                    MMKV.defaultMMKV().encode(SubjectToolsManager.GGB_VERSION, version);
                } else if ("1003".equals(toolType)) {
                    // 下载汉字资源包
                    MMKV.defaultMMKV().encode(SubjectToolsManager.HANZI_VERSION, version);
                } else if ("1004".equals(toolType)) {
                    MMKV.defaultMMKV().encode(SubjectToolsManager.VOICE_EVA_VERSION, version);
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        number_bar_pep.setVisibility(View.GONE);
                        tv_confirm_pep.setVisibility(View.VISIBLE);
                        update_msg.setText("更新成功");
                        dialog.dismiss();
                    }
                });
            }
        });
        ThreadTool.executorServiceSingle.submit(jsCallable);
    }


    public static void initNoticeView(Activity context) {
        View updateView = LayoutInflater.from(context).inflate(R.layout.st_dialog_update_tool, null);
        update_msg = updateView.findViewById(R.id.st_update_msg);
        tv_confirm_pep = updateView.findViewById(R.id.st_tv_confirm_pep);
        number_bar_pep = updateView.findViewById(R.id.st_number_bar_pep);
        dialog = new Dialog(context, R.style.st_common_dialog_pep);
        dialog.setContentView(updateView);
        // The dialog is not cancelable, so back presses and outside touches do not close it. The
        // key listener returns false, which leaves key handling unchanged.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        tv_confirm_pep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击事件
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // dialog here is the static field, so this dismisses whichever dialog was
                        // created most recently.
                        dialog.dismiss();
                    }
                });
            }
        });
    }

}
