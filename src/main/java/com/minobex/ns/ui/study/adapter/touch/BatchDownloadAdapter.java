/*
 * Shows a grid of book modules as title, spacer and download rows, and drives each module's zip
 * download and unzip from its row. Binding swaps the row's item for the TasksManager record with
 * the same page start number, then picks the row state from the download status and the files on
 * disk. In download-all mode, binding also starts the download. Clicks and auto-starts go through
 * executeTask, which pauses a loading row or creates a FileDownloader task whose listener redraws
 * the row. On completion UnzipTask extracts the zip, the module is marked UNZIPPED in the
 * database, and the zip is deleted.
 */
package com.minobex.ns.ui.study.adapter.touch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minobex.ns.base.recycler.adapter.BaseRecyclerAdapter;
import com.minobex.ns.model.study.BookModuleStateEnum;
import com.minobex.ns.ui.study.core.utils.download.DlManager;
import com.minobex.ns.ui.study.core.utils.download.UnzipTask;
import com.minobex.ns.ui.study.core.utils.download.batch.TasksManager;
import com.minobex.ns.ui.study.core.widget.CircleProgressBar;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.ui.study.ui.fm.storage.db.DBManager;
import com.minobex.ns.ui.study.ui.touch.BatchDownloadFragment;
import com.minobex.ns.utils.ChannelUtils;
import com.minobex.ns.utils.EnvironmentMemoryUtils;
import com.minobex.sdk.UniNseSDK;
import com.minobex.sdkns.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.topstcn.core.utils.FileUtils;
import com.topstcn.core.utils.Maps;
import com.topstcn.core.utils.SimpleToast;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.utils.TLog;

import java.io.File;
import java.util.List;
import java.util.Map;

public class BatchDownloadAdapter extends BaseRecyclerAdapter<BookInfo> {

    /**
     * Maps a holder's task id to the id returned by task.start(), for the downloads started in
     * download-all mode. Entries leave only after a successful unzip.
     */
    private Map<Integer, Integer> downLoadIds = Maps.newLinkedHashMap();
    /**
     * Read through getAllDownload() on every bind and every start to decide between download-all
     * and manual behaviour.
     */
    private BatchDownloadFragment mFragment;

    public BatchDownloadAdapter(Context context, BatchDownloadFragment fragment, int layoutId) {
        super(context, layoutId);
        mFragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's view mode selects the layout: 1 is a title, 2 and 3 are blank spacers with
        // different backgrounds, and 4 is a download row. Any other value falls back to the title
        // layout.
        return getItem(position).getViewMode();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new TextViewHolder(mInflater.inflate(R.layout.s_list_cell_index_title, parent, false));
            case 2:
                return new BlankViewHolder(mInflater.inflate(R.layout.list_cell_blank, parent, false));
            case 3:
                return new BlankViewHolder(mInflater.inflate(R.layout.list_cell_blank_white, parent, false));
            case 4:
                return new BatchDownloadAdapter.ItemViewHolder(mInflater.inflate(R.layout.us_list_cell_download, parent, false));
            default:
                return new TextViewHolder(mInflater.inflate(R.layout.s_list_cell_index_title, parent, false));
        }
    }

    @Override
    protected void onBindDefaultViewHolder(RecyclerView.ViewHolder holder, BookInfo item, int position) {
        // Only download rows are bound; title and spacer rows keep whatever their layout inflates.
        switch (holder.getItemViewType()) {
            case 1:
            case 2:
            case 3:
                break;
            case 4:
                buildItem((ItemViewHolder) holder, item, position);
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Every position, whatever its type, gets a span size of 3 in a grid layout.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    getItemViewType(position);
                    return 3;
                }
            });
        }
    }

    /**
     * TasksManager gets the same list before the adapter does, so buildItem's lookups by page
     * start number find these modules. A null list leaves the current items in place.
     */
    public void setItemsx(List<BookInfo> beans) {
        if (beans != null) {
            TasksManager.getImpl().setTaskData(beans);
            clear();
            addAll(beans);
        }
    }


    /**
     * The row keeps the TasksManager record, not the adapter item, because that record carries the
     * task id, URL and local path used by the download callbacks.
     */
    private void buildItem(ItemViewHolder holder, BookInfo bookInfo, int position) {
        holder.tvModule.setText(bookInfo.getModuleName().trim());
        holder.linearLayout.setOnClickListener(taskActionOnClickListener);

        int pageStartNo = bookInfo.getPageStartNo();
        bookInfo = TasksManager.getImpl().getByStartPageNo(pageStartNo);
        holder.update(bookInfo.getTaskId(), pageStartNo, bookInfo);
        holder.linearLayout.setTag(holder);
        // Registers this holder under its task id so that TasksManager can pair it with the
        // running download.
        TasksManager.getImpl().updateViewHolder(holder.taskId, holder);

        String path = bookInfo.getLocalPath();
        // The zip path without ".zip" is taken as the unzipped folder; for example, ".../m1.zip"
        // becomes ".../m1".
        path = StringUtils.replace(path, ".zip", "");

        // Order matters below. Active states win first. Then a missing unzipped folder and a
        // missing partial zip (the zip's temp file) mean not downloaded, whatever the status
        // says. Only after that is the status checked for finished or in progress.
        int status = TasksManager.getImpl()
                .getStatus(bookInfo.getTaskId(), path);

        // A failed download is drawn as paused, which executeTask treats as startable, so one
        // click resumes it.
        if (status == FileDownloadStatus.error) {
            status = FileDownloadStatus.paused;
        }
        // downloading
        if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started
                || status == FileDownloadStatus.connected) {
            // start task, but file not created yet
            holder.updateDownloading(status, TasksManager.getImpl().getSoFar(bookInfo.getTaskId()),
                    TasksManager.getImpl().getTotal(bookInfo.getTaskId()));
        } else if (!new File(path).exists()
                && !new File(FileDownloadUtils.getTempPath(bookInfo.getLocalPath())).exists()) {
            // not exist file
            holder.updateNotDownloaded(status, 0, 0);
        } else if (TasksManager.getImpl().isDownloaded(status)) {
            // already downloaded and exist
            holder.updateDownloaded();
        } else if (status == FileDownloadStatus.progress) {
            // downloading
            holder.updateDownloading(status, TasksManager.getImpl().getSoFar(bookInfo.getTaskId()),
                    TasksManager.getImpl().getTotal(bookInfo.getTaskId()));
        } else {
            // not start
            holder.updateNotDownloaded(status, TasksManager.getImpl().getSoFar(bookInfo.getTaskId()),
                    TasksManager.getImpl().getTotal(bookInfo.getTaskId()));
        }
        // 触发下载
        if (mFragment.getAllDownload()) {
            // In download-all mode each bound row that is not already loading is passed to
            // executeTask.
            if (holder.circleProgressBar.getStatus() != CircleProgressBar.Status.Loading) {
                executeTask(holder);
            }
        } else {
            // Outside download-all mode, every task that download-all mode started and that is
            // not yet unzipped is paused on each bind.
            for (Integer taskId : downLoadIds.keySet()) {
                FileDownloader.getImpl().pause(taskId);
            }

        }
    }

    /**
     * buildItem stores the holder as the clicked layout's tag; a view without a tag is ignored.
     */
    private View.OnClickListener taskActionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            ItemViewHolder holder = (ItemViewHolder) v.getTag();
            executeTask(holder);
        }
    };

    /**
     * The progress bar's status picks the action. UnZip does nothing, Loading pauses, and Waiting,
     * Pause or Error start a new task. Finish matches no branch, so a finished row does nothing.
     */
    public void executeTask(ItemViewHolder holder) {
        if (holder.circleProgressBar.getStatus() == CircleProgressBar.Status.UnZip) {
            return;
        }

        else if (holder.circleProgressBar.getStatus() == CircleProgressBar.Status.Loading) {
            // to pause
            FileDownloader.getImpl().pause(holder.taskId);
        } else if (holder.circleProgressBar.getStatus() == CircleProgressBar.Status.Waiting
                || holder.circleProgressBar.getStatus() == CircleProgressBar.Status.Pause
                || holder.circleProgressBar.getStatus() == CircleProgressBar.Status.Error) {
            // to start
            BookInfo bookInfo = TasksManager.getImpl().getByStartPageNo(holder.pageStartNo);
            BaseDownloadTask task = FileDownloader.getImpl().create(bookInfo.getUrl())
                    .setPath(bookInfo.getLocalPath())
                    .setCallbackProgressTimes(100) // 设置进度回调次数
                    .setListener(createListener());
            // The task is handed to TasksManager and the holder re-registered before start(), so
            // that early callbacks can find the row.
            TasksManager.getImpl().addTaskForViewHolder(task);
            TasksManager.getImpl().updateViewHolder(holder.taskId, holder);
            // start() returns the download id. In download-all mode that id is stored under the
            // holder's task id, so that later binds outside that mode can pause it.
            int taskId = task.start();
            if (mFragment.getAllDownload()) {
                downLoadIds.put(holder.taskId, taskId);
            }
        }
    }

    /**
     * Holders are recycled, and update() changes their task id when they show another module. A
     * callback whose task id no longer matches the holder's gets null, so it does not draw onto
     * another module's row.
     */
    private ItemViewHolder checkCurrentHolder(final BaseDownloadTask task) {
        // can't show out of date holder
        final ItemViewHolder tag = (ItemViewHolder) task.getTag();
        if (tag.taskId != task.getId()) {
            return null;
        }
        return tag;
    }

    private FileDownloadListener createListener() {
        return new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue,
                                     int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                //可用空间需大于总大小的3倍
                String downLoadPath = DlManager.getInstance(mContext).getDownLoadPath();
                // This check runs on every progress callback. For example, a 50 MB zip needs at
                // least 150 MB free in the download folder. When space is short, every download is
                // paused and the row is not redrawn.
                long byteSpace = EnvironmentMemoryUtils.getAvailableInternalMemorySize(mContext, downLoadPath);
                if (byteSpace < totalBytes * 3) {
                    SimpleToast.show("存储空间不足！");
                    FileDownloader.getImpl().pauseAll();
                    return;
                }
                final ItemViewHolder tag = checkCurrentHolder(task);
                if (tag == null) {
                    return;
                }
                tag.updateDownloading(FileDownloadStatus.progress, soFarBytes, totalBytes);
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                super.retry(task, ex, retryingTimes, soFarBytes);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                ItemViewHolder tag = checkCurrentHolder(task);
                if (tag == null) {
                    return;
                }
                // The task leaves TasksManager's holder pairing before unzipping, but the module
                // list used by getByStartPageNo is unaffected.
                TasksManager.getImpl().removeTaskForViewHolder(task.getId());

                // The unzip callbacks touch the row only while it still shows this task; the
                // record is the module's own, whichever row shows it by then.
                final BookInfo module = tag.bookInfo;
                try {
                    // The unzip target folder comes from the module's URL through DlManager,
                    // looked up again by page start number.
                    final String zipDir[] = {DlManager.getInstance(mContext).getDownLoadLocPath(
                            TasksManager.getImpl().getByStartPageNo(tag.pageStartNo).getUrl())};
                    final UnzipTask unzipTask = new UnzipTask(mContext, task.getTargetFilePath(), zipDir[0],
                            new UnzipTask.UnzipCallback() {
                                @Override
                                public void progress(String srcFilePath, int index, int count) {
                                    if (checkCurrentHolder(task) != null) {
                                        tag.updateUnZipping(index, count);
                                    }
                                }

                                @Override
                                public void error(String errorMsg) {
                                    if (checkCurrentHolder(task) != null) {
                                        tag.updateDownloading(FileDownloadStatus.error, 0, 0);
                                    }
                                }

                                @Override
                                public void success(long fileSize) {
                                    // This runs whether or not the row still shows this task, so
                                    // the download-all entry is dropped either way.
                                    downLoadIds.remove(task.getId());
                                    if (checkCurrentHolder(task) != null) {
                                        tag.updateDownloaded(fileSize);
                                    } else {
                                        // When the row has moved on, the size and UNZIPPED state
                                        // are written directly to the module record captured
                                        // before unzipping.
                                        module.setFileSize(fileSize);
                                        DBManager.get().getBookInfoDao().updateDownloadTaskState(module, BookModuleStateEnum.UNZIPPED);
                                    }
                                    // The zip is deleted only after a successful unzip; after an
                                    // unzip error it stays on disk.
                                    FileUtils.deleteFileWithPath(task.getTargetFilePath());
                                }
                            });
                    unzipTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    TLog.e(getClass().getName(), "解压失败");
                }

                TLog.log("completed");
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                final ItemViewHolder tag = checkCurrentHolder(task);
                if (tag == null) {
                    return;
                }

                // Paused rows keep their partial progress, and the task leaves TasksManager's
                // holder pairing until the next start adds a new one.
                tag.updateNotDownloaded(FileDownloadStatus.paused, soFarBytes, totalBytes);
                TasksManager.getImpl().removeTaskForViewHolder(task.getId());
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        };
    }

    /**
     * Holds the row's views plus the task id, page start number and module record it currently
     * shows; checkCurrentHolder compares the task id.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvModule;
        TextView tvStatus;
        CircleProgressBar circleProgressBar;
        LinearLayout linearLayout;


        private int taskId;
        private int pageStartNo;
        private BookInfo bookInfo;

        public ItemViewHolder(View convertView) {
            super(convertView);
            tvModule = convertView.findViewById(R.id.tv_module);
            tvStatus = convertView.findViewById(R.id.tv_status);
            circleProgressBar = convertView.findViewById(R.id.cp_progress);
            linearLayout = convertView.findViewById(R.id.ll_download);
        }

        public void update(int id, int pageStartNo, BookInfo bookInfo) {
            this.taskId = id;
            this.pageStartNo = pageStartNo;
            this.bookInfo = bookInfo;
        }

        // 解压中
        public void updateUnZipping(long soFarBytes, long totalBytes) {
            tvStatus.setText("解压中");
            int progress = 0;
            if (soFarBytes > 0 && totalBytes > 0) {
                progress = (int) ((float) soFarBytes / (float) totalBytes * 100);
                circleProgressBar.setProgress(progress);
            } else {
                circleProgressBar.setProgress(progress);
            }
            circleProgressBar.setStatus(CircleProgressBar.Status.UnZip);
        }

        // 解压完毕
        public void updateDownloaded() {
            tvStatus.setText("解压完成");
            circleProgressBar.setStatus(CircleProgressBar.Status.Finish);
            DBManager.get().getBookInfoDao().updateDownloadTaskState(bookInfo, BookModuleStateEnum.UNZIPPED);
        }

        //更新数据库文件大小
        public void updateDownloaded(long size) {
            tvStatus.setText("解压完成");
            circleProgressBar.setStatus(CircleProgressBar.Status.Finish);
            bookInfo.setFileSize(size);
            DBManager.get().getBookInfoDao().updateDownloadTaskState(bookInfo, BookModuleStateEnum.UNZIPPED);
        }

        // 未下载：失败、暂停或未开始
        public void updateNotDownloaded(int status, long sofar, long total) {
            if (sofar > 0 && total > 0) {
                circleProgressBar.setProgress((int) ((float) sofar / (float) total * 100));
            } else {
                circleProgressBar.setProgress(0);
            }

            switch (status) {
                // 失败
                case FileDownloadStatus.error: {
                    tvStatus.setText("下载失败");
                    circleProgressBar.setStatus(CircleProgressBar.Status.Error);
                    try {
                        // The error branch also sends a failure log through UniNseSDK, and any
                        // exception from that call is swallowed.
                        UniNseSDK.getInstance().uploadInitSdkActionLog(mContext,
                                ChannelUtils.getChanel(), "", "下载资源失败", "书籍资源");
                    } catch (Exception e) {
                    }
                    break;
                }
                // 暂停
                case FileDownloadStatus.paused: {
                    tvStatus.setText("暂停");
                    circleProgressBar.setStatus(CircleProgressBar.Status.Pause);
                    break;
                }
                default: {
                    // 未开始
                    tvStatus.setText("未开始");
                    circleProgressBar.setStatus(CircleProgressBar.Status.Waiting);
                    break;
                }
            }
        }

        /**
         * The status argument is not read, and there is no zero check. For example, 40 of 160
         * gives 25. With total 0, the float division yields NaN or infinity, which the int cast
         * turns into 0 or Integer.MAX_VALUE.
         */
        public void updateDownloading(int status, long sofar, long total) {
            final float percent = (float) sofar
                    / (float) total;
            circleProgressBar.setProgress((int) (percent * 100));
            circleProgressBar.setStatus(CircleProgressBar.Status.Loading);
            tvStatus.setText("正在下载");

        }

    }

    /**
     * Holder for title rows. Its title view is found here, but onBindDefaultViewHolder never sets
     * its text.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public TextViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holder for both spacer layouts, view types 2 and 3; it has nothing to bind.
     */
    class BlankViewHolder extends RecyclerView.ViewHolder {

        public BlankViewHolder(View itemView) {
            super(itemView);
        }
    }

}
