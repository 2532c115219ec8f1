/*
 * Binds a list of textbook entries to RecyclerView rows and picks one of four row layouts by
 * whether the user is a primary student and whether the device is a tablet. onBindViewHolder fills
 * in the name, the grade and volume, the edition, the combined size and the publish time. It then
 * sets the action button's label and the chapter button's visibility from app-wide flags (visitor,
 * Guangdong, resource download, login) and the entry's show code. Click handling goes to listener
 * objects that are given this adapter, so they can reach its activity and openBookDetail. Cover
 * images are requested through HostsConfig.getHost with a BookCoverLoader that holds this adapter
 * and the row's holder.
 */
package com.dorlavio.core.foxitpep.adapter;

import app.ui.listener.BookCoverLoader;
import app.ui.listener.BookCoverClickListener;
import app.ui.listener.BookItemClickListener;
import app.ui.listener.BookSectionClickListener;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.activity.BookDetailActivity;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.foxitpep.model.TextBookModel;
import com.dorlavio.core.foxitpep.view.ActivationDialog;
import com.dorlavio.core.foxitpep.view.ScreenUtils;
import com.dorlavio.core.libcommon.PEPUtils;

import java.util.List;

public class BookCenterAdapter extends RecyclerView.Adapter {
    public static final String TAG = BookCenterAdapter.class.getSimpleName();

    /**
     * The constructor stores the caller's list reference itself, so the caller and this adapter
     * share one list; a null list shows zero rows.
     */
    public List<TextBookModel.DataBean.ListBean> bookList;
    public ActivationDialog activationDialog;
    public FragmentActivity activity;

    public BookCenterAdapter(List<TextBookModel.DataBean.ListBean> bookList, FragmentActivity activity) {
        this.bookList = bookList;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder();
    }

    /**
     * Picks a layout from two independent flags, for example a primary student on a tablet gets
     * item_pupil_book_center_pep_pad and any other user on a phone gets item_book_center_pep; each
     * layout must contain every id that BookViewHolder looks up.
     */
    public BookViewHolder createViewHolder() {
        View layout;
        if (PepApp.isPrimaryStudent()){
            if (ScreenUtils.isTabletDevice(activity)){
                layout = View.inflate(activity, R.layout.item_pupil_book_center_pep_pad, null);
            }else{
                layout = View.inflate(activity, R.layout.item_pupil_book_center_pep, null);
            }

        }else {
            if (ScreenUtils.isTabletDevice(activity)){
                layout = View.inflate(activity, R.layout.item_book_center_pep_pad, null);
            }else{
                layout = View.inflate(activity, R.layout.item_book_center_pep, null);
            }
        }
        return new BookViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        return bookList == null ? 0 : bookList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        BookViewHolder bookHolder = (BookViewHolder) holder;
        // Each entry must carry a non-null detail, because its fields are read below without a
        // check.
        TextBookModel.DataBean.ListBean dataBean = bookList.get(position);
        TextBookModel.DataBean.ListBean.DetailBean detail = dataBean.detail;

        HostsConfig.getHost("10003", dataBean.cover_img_url, new BookCoverLoader(this, bookHolder));

        // Prefers the detail's display name and falls back to the entry's own name when that is
        // null or empty.
        if (!TextUtils.isEmpty(detail.zxxkc_name)) {
            bookHolder.nameText.setText(detail.zxxkc_name);
        } else {
            bookHolder.nameText.setText(dataBean.name);
        }

        StringBuilder builder = new StringBuilder();
        // When rkxd is 4 only the volume name is shown, with a leading space; otherwise the grade
        // name comes first, for example nj_name "X" and fascicule_name "Y" give "X Y", and rkxd 3
        // with nj "26" shows "六年级" in place of nj_name.
        if (detail.rkxd == 4) {
            builder.append(" " + detail.fascicule_name);
        } else {
            builder.append(!TextUtils.isEmpty(detail.nj_name) ? (3 == detail.rkxd && "26".equals(detail.nj) ? "六年级" : detail.nj_name) : "");
            builder.append(" " + detail.fascicule_name);
        }

        bookHolder.gradeText.setText(builder.toString());

        if (!TextUtils.isEmpty(detail.edition)) {
            // Trims the edition and then removes every remaining space, so " A B " becomes "AB".
            bookHolder.otherText.setText(detail.edition.trim().replace(" ", ""));
        } else {
            bookHolder.otherText.setText("");
        }

        // The shown size is res_size plus book_size, formatted by PEPUtils.getFileSize.
        bookHolder.bookSizeText.setText(String.format("教材大小:%s", PEPUtils.getFileSize(detail.res_size+detail.book_size)));

        if (!TextUtils.isEmpty(detail.pub_time)){
            bookHolder.resourceSizeText.setVisibility(View.VISIBLE);
            bookHolder.resourceSizeText.setText(String.format("发布时间:%s", PEPUtils.getPublishTime(detail.pub_time)));
        }else{
            // INVISIBLE rather than GONE keeps the text's space in the layout, so the row does not
            // shift when there is no publish time.
            bookHolder.resourceSizeText.setVisibility(View.INVISIBLE);
        }

        int show = detail.show;

        // Branches are checked in order: visitors always get the download state, then free
        // Guangdong books that are marked for download, then the show code for everyone else.
        if (PepApp.isVisitor()) {
            updateDownloadState(bookHolder);
        }else if (detail.download && PepApp.isGuangDong){
            //广东免费教材 在线资源未下载、在线资源已下载展示
            if (PepApp.isIsResourceDown()) {
                bookHolder.divider.setVisibility(View.VISIBLE);
                bookHolder.moreChapterButton.setVisibility(View.VISIBLE);
                bookHolder.dismissButton.setText("");
                if (PepApp.isPrimaryStudent()) {
                    bookHolder.dismissButton.setBackgroundResource(R.drawable.cloud_guangdong_student);
                }else{
                    bookHolder.dismissButton.setBackgroundResource(R.drawable.cloud_guangdong);
                }

            } else {
                bookHolder.divider.setVisibility(View.GONE);
                bookHolder.moreChapterButton.setVisibility(View.GONE);
                bookHolder.dismissButton.setText("");
                bookHolder.dismissButton.setBackgroundColor(activity.getResources().getColor(R.color.transparent_all));
            }

        }else{
                // The background is reset to transparent first because a recycled holder may still
                // carry a Guangdong cloud drawable from an earlier bind.
                bookHolder.dismissButton.setBackgroundColor(activity.getResources().getColor(R.color.transparent_all));
                if (show == 0) {
                    bookHolder.divider.setVisibility(View.GONE);
                    bookHolder.moreChapterButton.setVisibility(View.GONE);
                    bookHolder.dismissButton.setText("查看详情");
                } else if (show == 1) {
                    updateDownloadState(bookHolder);
                } else if (show == 2) {
                    bookHolder.divider.setVisibility(View.GONE);
                    bookHolder.moreChapterButton.setVisibility(View.GONE);
                    bookHolder.dismissButton.setText("激活");
                }
        }

        // Runs after every branch above, so a user who is not logged in always sees "查看详情"
        // whatever the show code set.
        if (!PepApp.isLogin()){
            bookHolder.dismissButton.setText("查看详情");
        }

        PepApp.setPupilThemeText(activity,bookHolder.dismissButton);

        // New listeners are attached on every bind, replacing the ones a recycled holder had, so
        // each tap acts on the entry now shown in that row.
        bookHolder.dismissButton.setOnClickListener(new BookItemClickListener(this, detail, dataBean));

        bookHolder.moreChapterButton.setOnClickListener(new BookSectionClickListener(this, dataBean));

        bookHolder.bookImage.setOnClickListener(new BookCoverClickListener(this, detail, dataBean));

    }

    public static class BookViewHolder extends RecyclerView.ViewHolder {
        public ImageView bookImage;
        public TextView nameText;
        public TextView gradeText;
        public TextView otherText;
        public Button dismissButton;
        public ImageButton moreChapterButton;
        public TextView bookSizeText;
        public TextView resourceSizeText;
        public View divider;

        /**
         * findViewById returns null for any id that the inflated layout lacks; rlDown is looked up
         * but not kept.
         */
        public BookViewHolder(View view) {
            super(view);
            bookImage = view.findViewById(R.id.iv_book);
            nameText = view.findViewById(R.id.tv_name);
            gradeText = view.findViewById(R.id.tv_grad);
            otherText = view.findViewById(R.id.tv_other);
            bookSizeText = view.findViewById(R.id.tv_book_size);
            resourceSizeText = view.findViewById(R.id.tv_resource_size);
            moreChapterButton = view.findViewById(R.id.btn_moreChapter);
            dismissButton = view.findViewById(R.id.btn_mybook_dimiss);
            divider = view.findViewById(R.id.viewLine);
            RelativeLayout rlDown = view.findViewById(R.id.rl_down);
        }
    }

    /**
     * Opens the detail screen for the entry's id; needActive is passed through unchanged.
     */
    public void openBookDetail(TextBookModel.DataBean.ListBean book, boolean needActive) {
        BookDetailActivity.start(activity, book.id, needActive);
    }

    /**
     * Shows the divider and the chapter button only when the resource-download flag is on, and
     * hides both otherwise; the label is "下载" in both cases.
     */
    public final void updateDownloadState(BookViewHolder bookHolder) {
        if (PepApp.isIsResourceDown()) {
            bookHolder.divider.setVisibility(View.VISIBLE);
            bookHolder.moreChapterButton.setVisibility(View.VISIBLE);
                bookHolder.dismissButton.setText("下载");
        } else {
            bookHolder.divider.setVisibility(View.GONE);
            bookHolder.moreChapterButton.setVisibility(View.GONE);
            bookHolder.dismissButton.setText("下载");
        }
    }
}
