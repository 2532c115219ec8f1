/*
 * Shows one textbook's detail screen. The book id comes from the start intent. initView binds and
 * themes the views, then initData checks the id and hands loading to BookDetailLoader on a
 * background pool. The view fields and coverUrls are public, so code outside this class can read
 * and fill them. Clicks drive three paths: thumbnails swap the large cover, the download button
 * either opens activation or checks the download status before offering a download, and the
 * more-chapter button opens the section list. refreshDownloadViews and updateDownloadViews put the
 * button back into its download state.
 */
package com.dorlavio.core.foxitpep.activity;

import app.ui.bookdetail.listeners.BookDetailDismissListener;
import app.ui.bookdetail.listeners.SectionListDownNoOpListener;
import app.ui.bookdetail.listeners.SelectDownloadListener;
import app.ui.bookdetail.listeners.BookDetailLoader;
import app.ui.bookdetail.listeners.TopViewClickListener;
import app.ui.bookdetail.listeners.ParentTouchInterceptListener;
import app.ui.bookdetail.listeners.ButtonLayoutUpdater;
import app.ui.bookdetail.listeners.ActivationConfirmListener;
import app.device.Agent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.fragment.SectionListDialogFragment;
import com.dorlavio.core.foxitpep.fragment.SelectDownloadDialogFragment;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.foxitpep.util.Helper;
import com.dorlavio.core.foxitpep.util.NetworkUtils;
import com.dorlavio.core.foxitpep.util.ToastPEP;
import com.dorlavio.core.foxitpep.view.ActivationDialog;
import com.dorlavio.core.foxitpep.view.BookTitlePhoneView;
import com.dorlavio.core.foxitpep.view.ScreenUtils;
import com.dorlavio.core.libbase.PEPBaseActivity;
import com.dorlavio.core.libcommon.ThreadTool;
import com.dorlavio.core.libimage.PEPImageManager;

public class BookDetailActivity extends PEPBaseActivity {

    public static final String TAG = BookDetailActivity.class.getSimpleName();

    /**
     * Set only from the "book_id" extra in initData. It is passed to the loader, the download
     * status query, the section list and both analytics events.
     */
    public String bookId;

    public TextView bookTitle, bookEdition, publishTime, series, bookSize, downTimes, publishedTime, publisher, folio,
            isbn, resSize, resCount;

    public RelativeLayout downloadLayout;

    public Button downloadButton;

    public ImageButton moreChapterButton;

    public View gapView;

    public TextView introductionView;

    /**
     * These are the large preview and four thumbnails, visible only on tablets; a thumbnail click
     * loads the matching coverUrls entry into bookShow.
     */
    public ImageView bookShow, bookOne, bookTwo, bookThree, bookFore;

    public BookTitlePhoneView titleView;

    public ScrollView scrollView;

    /**
     * Four slots in thumbnail order, so book_one to book_fore map to indexes 0 to 3; a null slot
     * makes that thumbnail's click load nothing.
     */
    public String[] coverUrls = new String[4];

    public boolean isDownloaded;

    /**
     * Static entry point that forwards to updateDownloadViews, so like any view change it has to
     * run on the UI thread.
     */
    public static void refreshDownloadViews(BookDetailActivity activity) {
        activity.updateDownloadViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_detail;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        bookId = intent.getStringExtra("book_id");
        isDownloaded = intent.getBooleanExtra("isDownloaded",false);
        // An absent or empty id ends the screen before any loading work is queued.
        if (bookId == null || bookId.equals("")) {
            Logger.e(TAG, "open book failed because bookId is null or empty.");
            finish();
            return;
        }
        // Uses the thumbnail views bound in initView, so initView must already have run or these
        // calls dereference null.
        if(ScreenUtils.isTabletDevice(getApplicationContext())){
            bookShow.setVisibility(View.VISIBLE);
            bookOne.setVisibility(View.VISIBLE);
            bookTwo.setVisibility(View.VISIBLE);
            bookThree.setVisibility(View.VISIBLE);
            bookFore.setVisibility(View.VISIBLE);
        }else{
            bookShow.setVisibility(View.GONE);
            bookOne.setVisibility(View.GONE);
            bookTwo.setVisibility(View.GONE);
            bookThree.setVisibility(View.GONE);
            bookFore.setVisibility(View.GONE);
        }

        // Loading runs on the shared fixed thread pool and is handed this activity and the id; it
        // is queued only after the id passes the check above.
        ThreadTool.executorServiceFixed.execute(new BookDetailLoader(this,bookId));
    }

    @Override
    public void initView() {
        bookTitle = Helper.$(this, R.id.book_title);
        bookEdition = Helper.$(this, R.id.book_edition);
        publishTime = Helper.$(this, R.id.publish_time);
        series = Helper.$(this, R.id.series);
        bookSize = Helper.$(this, R.id.book_size);
        downTimes = Helper.$(this, R.id.down_times);
        publishedTime = Helper.$(this, R.id.published_time);
        publisher = Helper.$(this, R.id.publisher);
        folio = Helper.$(this, R.id.folio);
        isbn = Helper.$(this, R.id.isbn);
        resSize = Helper.$(this, R.id.res_size);
        resCount = Helper.$(this, R.id.res_count);
        downloadLayout = Helper.$(this, R.id.download_rl);
        downloadButton = Helper.$(this, R.id.item_mybook_download);
        moreChapterButton = Helper.$(this, R.id.btn_moreChapter);
        gapView = Helper.$(this, R.id.gap);
        introductionView = Helper.$(this, R.id.book_introduction);
        bookShow = Helper.$(this, R.id.book_show);
        bookOne = Helper.$(this, R.id.book_one);
        bookTwo = Helper.$(this, R.id.book_two);
        bookThree = Helper.$(this, R.id.book_three);
        bookFore = Helper.$(this, R.id.book_fore);

        scrollView = Helper.$(this, R.id.scrollview_content);

        titleView = Helper.$(this, R.id.view_book_title);
        titleView.setTitle("教材详情");
        titleView.onlyShowBack();
        titleView.setOnTopViewClickListener(new TopViewClickListener(this));

        // Lets the introduction text scroll inside its own view instead of being clipped.
        introductionView.setMovementMethod(ScrollingMovementMethod.getInstance());

        introductionView.setOnTouchListener(new ParentTouchInterceptListener(this));

        if (PepApp.isPrimaryStudent()) {
            // 小学生主题样式
            downloadLayout.setBackground(null);
            downloadButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_child_btn_green_download));
            downloadButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            moreChapterButton.setImageResource(R.drawable.selector_child_btn_green_download_more_chapter);
            PepApp.setPupilThemeText(getApplicationContext(), downloadButton);
            // Posted to the button's queue so ButtonLayoutUpdater runs on the UI thread after the
            // restyling above, not inside initView.
            downloadButton.post(new ButtonLayoutUpdater(this));
        }
        PepApp.trySetStatusBar(this, scrollView);
    }


    @Override
    public void onClick(View v) {
        // Base handling runs first; the branches below only add behaviour for this screen's own
        // view ids.
        super.onClick(v);
        String url = null;
        if (v.getId() == R.id.book_one) {
            url = coverUrls[0];
        } else if (v.getId() == R.id.book_two) {
            url = coverUrls[1];
        } else if (v.getId() == R.id.book_three) {
            url = coverUrls[2];
        } else if (v.getId() == R.id.book_fore) {
            url = coverUrls[3];
        }
        // url stays null for any view that is not a thumbnail or whose slot is empty, and then no
        // image load happens.
        if (url != null) {
            PEPImageManager.getInstance().load(this,bookShow,url);
        }
        if (v.getId() == R.id.item_mybook_download) {
            // The button's label is the state: while it reads 激活 the click starts activation, and
            // any other label starts the download path. updateDownloadViews switches it to 下载.
            if ("激活".equals(downloadButton.getText().toString())) {
                if(!NetworkUtils.isConnected(this)){
                    ToastPEP.show("当前网络未连接，请检查网络");
                    return;
                }
                ActivationDialog.Builder builder = new ActivationDialog.Builder(this);
                builder.setMessage("注意：激活码一经使用无法撤销，请核对激活码后按确定键激活教材")
                        .setNegativeButton("取消", new BookDetailDismissListener(this))
                        .setPositiveButton("确认", new ActivationConfirmListener(this));
                // Stored in the public activationDialog field rather than a local, so it stays
                // reachable after onClick returns.
                activationDialog = builder.create();
                activationDialog.show();
            } else {
                try {
                    if(!NetworkUtils.isConnected(this)){
                        ToastPEP.show("当前网络未连接，请检查网络");
                    } else {
                        // Status 0 opens the download selection and 1 means already queued. Every
                        // other value counts as already present; for example a status of 2 shows
                        // the delete-and-re-download toast.
                        int result = BookDownLoadManager.getInstance().getBookStatus(this, bookId);
                        if (result == 0) {
                            try{
                                SelectDownloadDialogFragment fragment = new SelectDownloadDialogFragment();
                                fragment.show(getSupportFragmentManager(), "SelectDownloadDialogFragment");
                                fragment.setOnSelectListener(new SelectDownloadListener(this));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else if (result == 1) {
                            ToastPEP.show("下载中,不可重复加入");
                        } else {
                            ToastPEP.show("当前教材已存在,请删除后从新下载");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent after the try block, so the event is recorded on every non-activation
                // click, including offline clicks and failed status lookups.
                Agent.postEvent("jx200218", bookId);
            }
        } else if (v.getId() == R.id.btn_moreChapter) {
            // The section list gets the id through its arguments under the key "bookId", not the
            // "book_id" key used for the intent extra.
            SectionListDialogFragment fragment = new SectionListDialogFragment();
            Bundle data = new Bundle();
            data.putString("bookId", bookId);
            fragment.setArguments(data);
            fragment.show(getSupportFragmentManager(), "SectionListDialogFragment");
            fragment.setOnSectionListDownClick(new SectionListDownNoOpListener(this));
            Agent.postEvent("jx200180", bookId);
        }
    }

    /**
     * 跳转到教材详情界面
     *
     * @param context context
     * @param bookId  教材id
     */
    public static void start(Context context, String bookId,boolean isDownloaded) {
        // These extra keys must match those read in initData, where isDownloaded defaults to false
        // when absent.
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("isDownloaded",isDownloaded);
        context.startActivity(intent);
    }

    /**
     * Holds the most recently created activation dialog; each activation click replaces it with a
     * new one.
     */
    public ActivationDialog activationDialog;

    /**
     * Resetting the label to 下载 also moves onClick off the activation branch. The gap and the
     * more-chapter button show or hide together, following PepApp.isIsResourceDown().
     */
    public final void updateDownloadViews() {
        downloadButton.setText("下载");
        if (PepApp.isIsResourceDown()) {
            gapView.setVisibility(View.VISIBLE);
            moreChapterButton.setVisibility(View.VISIBLE);
        } else {
            gapView.setVisibility(View.GONE);
            moreChapterButton.setVisibility(View.GONE);
        }
    }
}
