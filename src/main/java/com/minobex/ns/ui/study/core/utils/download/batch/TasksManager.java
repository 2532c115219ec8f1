/*
 * A process-wide singleton holds two things: a list of module BookInfo rows, and a SparseArray of
 * running download tasks keyed by FileDownloader id. The list methods synchronize on the instance,
 * so registration, replacement and page-start lookups do not interleave. The task-map methods are
 * not synchronized. Row views add a task, retag it with the holder now showing it, and remove it
 * by id. Progress, total and status queries go straight to FileDownloader.
 */
package com.minobex.ns.ui.study.core.utils.download.batch;

import android.util.SparseArray;

import com.minobex.ns.ui.study.ui.fm.model.BookInfo;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The module downloads known to this process (DlManager registers each module it downloads; the
 * batch download page sets its rows), and the running tasks of the batch download page by their
 * FileDownloader id, each tagged with the row holder that shows it.
 */
public class TasksManager {
    private static final TasksManager INSTANCE = new TasksManager();
    private final List<BookInfo> taskData = new ArrayList<>();
    private final SparseArray<BaseDownloadTask> taskSparseArray = new SparseArray<>();

    public static TasksManager getImpl() {
        return INSTANCE;
    }

    /** Adds the module, replacing an earlier entry of the same row. */
    public synchronized void addTaskData(BookInfo info) {
        // The id match is a linear scan. An info whose id is null never matches, so it is always
        // appended.
        for (int i = 0; i < taskData.size(); i++) {
            if (info.getId() != null && info.getId().equals(taskData.get(i).getId())) {
                taskData.set(i, info);
                return;
            }
        }
        taskData.add(info);
    }

    /** The batch download page's rows (one book's modules) take the place of the known ones. */
    public synchronized void setTaskData(List<BookInfo> list) {
        // The caller's elements are copied into the owned list, so later changes to the caller's
        // list do not reach it.
        taskData.clear();
        taskData.addAll(list);
    }

    /** The module of the list that starts at that page, or null. */
    public BookInfo getByStartPageNo(List<BookInfo> list, int pageStartNo) {
        // The first match wins: if two modules share a start page, the earlier one in list order
        // is returned.
        for (BookInfo info : list) {
            if (info.getPageStartNo() == pageStartNo) return info;
        }
        return null;
    }

    /** The known module that starts at that page, or null. */
    public synchronized BookInfo getByStartPageNo(int pageStartNo) {
        // Runs under the instance lock, so setTaskData cannot replace the list in the middle of
        // the scan.
        return getByStartPageNo(taskData, pageStartNo);
    }

    public void addTaskForViewHolder(BaseDownloadTask task) {
        // A later task with the same id replaces the earlier one in the map.
        taskSparseArray.put(task.getId(), task);
    }

    public void removeTaskForViewHolder(int id) {
        taskSparseArray.remove(id);
    }

    /** The running task of that id reports to this holder from now on. */
    public void updateViewHolder(int id, Object holder) {
        BaseDownloadTask task = taskSparseArray.get(id);
        if (task != null) {
            // The tag is how the running task finds the row it updates. With no task of that id,
            // nothing changes.
            task.setTag(holder);
        }
    }

    public boolean isDownloaded(int status) {
        return status == FileDownloadStatus.completed;
    }

    public long getSoFar(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    public long getTotal(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    /**
     * FileDownloader's status of the download (3 while it is in progress, as FileDownloadStatus
     * names them); 0 when the downloader has not been set up.
     */
    public int getStatus(int id, String path) {
        try {
            // Any runtime exception from FileDownloader ends up as status 0.
            return FileDownloader.getImpl().getStatus(id, path);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
