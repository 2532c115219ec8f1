package com.minobex.ns.ui.study.core.utils.download.batch;

import com.minobex.ns.ui.study.ui.fm.model.BookInfo;

import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The module downloads known to this process (DlManager registers each module it downloads).
 */
public class TasksManager {
    private static final TasksManager INSTANCE = new TasksManager();
    private final List<BookInfo> taskData = new ArrayList<>();

    public static TasksManager getImpl() {
        return INSTANCE;
    }

    /** Adds the module, replacing an earlier entry of the same row. */
    public synchronized void addTaskData(BookInfo info) {
        for (int i = 0; i < taskData.size(); i++) {
            if (info.getId() != null && info.getId().equals(taskData.get(i).getId())) {
                taskData.set(i, info);
                return;
            }
        }
        taskData.add(info);
    }

    /** The module of the list that starts at that page, or null. */
    public BookInfo getByStartPageNo(List<BookInfo> list, int pageStartNo) {
        for (BookInfo info : list) {
            if (info.getPageStartNo() == pageStartNo) return info;
        }
        return null;
    }

    /**
     * FileDownloader's status of the download (3 while it is in progress, as FileDownloadStatus
     * names them); 0 when the downloader has not been set up.
     */
    public int getStatus(int id, String path) {
        try {
            return FileDownloader.getImpl().getStatus(id, path);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
