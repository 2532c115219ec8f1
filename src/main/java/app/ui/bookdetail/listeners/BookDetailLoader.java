/*
 * Fetches one book's detail record and fills the detail screen with it. run blocks the calling
 * thread on a BookDetailInfoCallable submitted to ThreadTool's executor, then posts every view
 * change to the UI thread through runOnUiThread. There it writes the text rows and starts a
 * publisher lookup through PublisherCascadeListener. On tablets it also starts four host lookups
 * whose listeners load the cover images. Last, it sets the gap, more-chapter and download views
 * from login state, the show flag and the downloaded state, then rebinds their click handler to
 * the activity.
 */
package app.ui.bookdetail.listeners;

import android.view.View;

import com.orhanobut.logger.Logger;
import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.activity.BookDetailActivity;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.foxitpep.config.StaticCascadeConfig;
import com.dorlavio.core.foxitpep.manager.downloadcallable.BookDetailInfoCallable;
import com.dorlavio.core.foxitpep.model.BookDetailInfoModel;
import com.dorlavio.core.foxitpep.util.FileUtil;
import com.dorlavio.core.foxitpep.util.Helper;
import com.dorlavio.core.foxitpep.view.ScreenUtils;
import com.dorlavio.core.libcommon.PEPLog;
import com.dorlavio.core.libcommon.ThreadTool;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class BookDetailLoader implements Runnable {

    private final BookDetailActivity activity;
    private final String bookId;

    public BookDetailLoader(BookDetailActivity activity, String bookId) {
        this.activity = activity;
        this.bookId = bookId;
    }

    @Override
    public void run() {
        try {
            // get() waits until the callable finishes; an exception thrown inside it comes back as
            // ExecutionException and is caught at the end of run.
            Future<BookDetailInfoModel> submit = ThreadTool.executorServiceSingle.submit(new BookDetailInfoCallable(bookId));
            final BookDetailInfoModel detailModel = submit.get();
            // A null model posts nothing, so the screen keeps whatever it already shows.
            if (detailModel == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BookDetailInfoModel.DetailBean detail = detailModel.getData();
                    // A model whose data is null also leaves every view as it was.
                    if (detail == null) return;
                    BookDetailActivity activity = BookDetailLoader.this.activity;
                    activity.introductionView.setText(detail.getContent());
                    activity.introductionView.requestLayout();
                    activity.bookTitle.setText(detail.getName());
                    // In every setTextBold call here the last argument equals the character count
                    // of the label prefix, for example 3 for "编著：", 5 for "课本大小：" and 4 for "出版社："
                    // in PublisherCascadeListener.
                    Helper.setTextBold(activity.bookEdition, "编著：" + detail.getEdition(), 3);
                    Helper.setTextBold(activity.publishTime, "版次：" + detail.getPublish_time(), 3);
                    if (detail.getPub_time() != null) {
                        // Keeps at most the first 10 characters and swaps dashes for dots, so
                        // "yyyy-MM-dd..." becomes "yyyy.MM.dd"; a shorter pub_time is kept whole.
                        String time = detail.getPub_time().substring(0, Math.min(10, detail.getPub_time().length())).replace("-", ".");
                        Helper.setTextBold(activity.publishedTime, "发布时间:" + time, 5);
                    }
                    PEPLog.d(BookDetailActivity.TAG, "detail.getPublisher() : " + detail.getPublisher());
                    // The publisher row is filled later and asynchronously, once the cascade
                    // metadata arrives and an entry matching detail's publisher id is found.
                    StaticCascadeConfig.getStaticMetadataBean(new PublisherCascadeListener(activity, detail));
                    Helper.setTextBold(activity.series, "丛书：" + detail.getSeries(), 3);
                    long size = detail.getBook_size();
                    Helper.setTextBold(activity.bookSize, "课本大小：" + FileUtil.getFileSize(size), 5);
                    Helper.setTextBold(activity.downTimes, "下载次数：" + detail.getDown_times(), 5);
                    Helper.setTextBold(activity.folio, "开本：" + detail.getFolio(), 3);
                    Helper.setTextBold(activity.isbn, "ISBN：" + detail.getIsbn(), 5);
                    long resSize = detail.getRes_size();
                    String resSizeStr;
                    // A zero resource size is written as "0B" directly rather than passed through
                    // FileUtil.getFileSize.
                    if (resSize == 0) {
                        resSizeStr = "0B";
                    } else {
                        resSizeStr = FileUtil.getFileSize(resSize);
                    }
                    Helper.setTextBold(activity.resSize, "资源大小：" + resSizeStr, 5);
                    // The size row is still filled first; it is only hidden afterwards when
                    // PepApp.isResource is false.
                    if (!PepApp.isResource) activity.resSize.setVisibility(View.GONE);
                    // A null or empty res_count is shown as 0, so the row reads 0 rather than the
                    // word null.
                    if (detail.getRes_count() == null || detail.getRes_count().equals("")) {
                        Helper.setTextBold(activity.resCount, "资源数量：" + 0 + "个", 5);
                    } else {
                        Helper.setTextBold(activity.resCount, "资源数量：" + detail.getRes_count() + "个", 5);
                    }
                    // 平板布局
                    if (ScreenUtils.isTabletDevice(activity.getApplicationContext())) {
                        // On tablets the four thumbnails get the activity as click handler. Each
                        // of the four cover URLs is resolved with host key "10003" and handed to
                        // its own listener, which fills bookOne to bookFore and coverUrls[0] to
                        // coverUrls[3].
                        BookDetailInfoModel.DetailBean.UrlsBean urls = detail.getUrls();
                        activity.bookOne.setOnClickListener(activity);
                        activity.bookTwo.setOnClickListener(activity);
                        activity.bookThree.setOnClickListener(activity);
                        activity.bookFore.setOnClickListener(activity);
                        HostsConfig.getHost("10003", urls.getHead(), new HeadImageUrlListener(activity));
                        HostsConfig.getHost("10003", urls.getBody1(), new Body1ImageUrlListener(activity));
                        HostsConfig.getHost("10003", urls.getBody2(), new Body2ImageUrlListener(activity));
                        HostsConfig.getHost("10003", urls.getBody3(), new Body3ImageUrlListener(activity));
                    }

                    // Not logged in hides all three views. A visitor defers to
                    // updateDownloadViews. Other users are handled by the show flag.
                    if (PepApp.isLogin()) {
                        int show = detail.getShow();
                        if (PepApp.isVisitor()) {
                            activity.updateDownloadViews();
                        } else {
                            // show 0 hides all three views, 1 is the download case and 2 the
                            // activation case; any other value leaves the views as they were.
                            if (show == 0) {
                                // 隐藏
                                activity.gapView.setVisibility(View.GONE);
                                activity.moreChapterButton.setVisibility(View.GONE);
                                activity.downloadButton.setVisibility(View.GONE);
                            } else if (show == 1) {
                                // 下载
                                if (activity.isDownloaded) {
                                    activity.downloadButton.setText("");
                                    if (PepApp.isIsResourceDown()) {
                                        activity.gapView.setVisibility(View.VISIBLE);
                                        activity.moreChapterButton.setVisibility(View.VISIBLE);
                                        // 小学生与中学生使用不同图标
                                        if (PepApp.isPrimaryStudent()) {
                                            activity.downloadButton.setBackgroundResource(R.drawable.cloud_guangdong_student);
                                        } else {
                                            activity.downloadButton.setBackgroundResource(R.drawable.cloud_guangdong);
                                        }
                                    } else {
                                        // 要隐藏
                                        activity.gapView.setVisibility(View.GONE);
                                        activity.moreChapterButton.setVisibility(View.GONE);
                                        // 设置透明背景
                                        activity.downloadButton.setBackgroundColor(activity.getResources().getColor(R.color.transparent_all));
                                    }
                                } else {
                                    activity.updateDownloadViews();
                                }

                            } else if (show == 2) {
                                // 激活
                                activity.gapView.setVisibility(View.GONE);
                                activity.moreChapterButton.setVisibility(View.GONE);
                                // Only the label changes here; the download button keeps the
                                // visibility it had before.
                                activity.downloadButton.setText("激活");
                            }
                        }
                    } else {
                        // 收起
                        activity.gapView.setVisibility(View.GONE);
                        activity.moreChapterButton.setVisibility(View.GONE);
                        activity.downloadButton.setVisibility(View.GONE);
                    }
                    // 每次更新了按钮状态都要重新设置按钮点击事件
                    activity.downloadButton.setOnClickListener(activity);
                    activity.moreChapterButton.setOnClickListener(activity);
                }
            });
        } catch (ExecutionException e) {
            e.printStackTrace();
            Logger.e(BookDetailActivity.TAG, e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Logger.e(BookDetailActivity.TAG, e);
        }
    }
}
