/*
 * Backs a RecyclerView of the user's books followed by one add-book tile. Binding asks
 * BookDownLoadManager for each book's live progress and stored status, and from these chooses
 * whether the progress bar, start area, or dismiss button shows. It also registers a progress
 * listener per book that updates the same holder. Taps fan out: start queues section downloads,
 * dismiss goes to BookClickListener, which may hand off to DeleteConfirmListener; cover and add
 * tile go to MyBookItemListener, and more opens the section list dialog. The public books list and
 * deleteMode flag are shared with those listeners, which remove entries and call
 * notifyDataSetChanged.
 */
package com.dorlavio.core.foxitpep.adapter;

import app.ui.listener.MyBookCoverLoader;
import app.ui.listener.MyBookSectionDownListener;
import app.device.Agent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.db.model.Section;
import com.dorlavio.core.foxitpep.fragment.SectionListDialogFragment;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.foxitpep.manager.downloadcallable.BookDownloadCallable;
import com.dorlavio.core.foxitpep.util.NetworkUtils;
import com.dorlavio.core.foxitpep.util.ToastPEP;
import com.dorlavio.core.foxitpep.view.ProgressView;
import com.dorlavio.core.foxitpep.view.ScreenUtils;
import com.dorlavio.core.libcommon.PEPUtils;

import java.util.List;

public class MyBookAdapter extends RecyclerView.Adapter {

    /**
     * Used for inflation, the network check, getBookStatus and the fragment manager that shows
     * dialogs; BookClickListener also reads it.
     */
    public FragmentActivity activity;

    /**
     * Book rows in display order. It may be null, in which case only the add tile is shown.
     * DeleteConfirmListener removes entries from it by index.
     */
    public List<Book> books;

    public LayoutInflater inflater;

    /**
     * Optional; every call site checks it for null, so with no listener set these taps do nothing.
     */
    public MyBookItemListener itemListener;

    public Fragment fragment;

    /**
     * When true, every book row shows only a delete button. It is read during binding and by
     * BookClickListener at tap time, so rows already on screen change appearance only after they
     * are rebound.
     */
    public boolean deleteMode;

    @Override
    public int getItemCount() {
        // One extra slot holds the add tile after the books: 3 books give 4 items, and a null list
        // gives 1.
        if (books == null){
            return 1;
        }
        return books.size() + 1;
    }

    public MyBookAdapter(List<Book> books, FragmentActivity activity, Fragment fragment) {
        this.books = books;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the trailing add tile, at position books.size() or anywhere when the list is
        // null; type 0 is a book row. With 3 books, positions 0 to 2 are type 0 and position 3 is
        // type 1.
        if(books == null){
            return 1;
        }
        if (position == books.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The add tile has no book behind it; binding only wires its click.
        if (1 == getItemViewType(position)) {
            ((AddBookViewHolder) viewHolder).bookImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onAddBookClick();
                    }
                }
            });
        } else if (getItemViewType(position) == 0) {
            // Type 0 guarantees position is below books.size(), so this get stays in range.
            Book book = books.get(position);
            // Text details are filled only on tablets; on other devices this method binds just the
            // cover and buttons.
            if (ScreenUtils.isTabletDevice(activity)) {
                // A non-empty zxxkcName takes precedence over name and is joined to the subheading
                // by a space, so the text keeps a trailing space when there is no subheading.
                if (!TextUtils.isEmpty(book.zxxkcName)) {
                    ((BookViewHolder) viewHolder).nameText.setText(book.zxxkcName + " " + (TextUtils.isEmpty(book.subHeading) ? "" : book.subHeading));
                } else {
                    ((BookViewHolder) viewHolder).nameText.setText(book.name);
                }

                StringBuilder categoryBuilder = new StringBuilder();
                // For rkxd 4 only the fascicule name is shown, after a leading space; other values
                // put the grade text first.
                if (book.rkxd == 4) {
                    categoryBuilder.append(" " + book.fasciculeName);
                } else {
                    // An empty njName gives no grade text at all. Otherwise rkxd 3 with nj 26
                    // shows the fixed label in place of njName, and any other pair shows njName.
                    categoryBuilder.append(TextUtils.isEmpty(book.njName) ? ""
                            : 3 == book.rkxd && 26 == book.nj ? "六年级" : book.njName);
                    categoryBuilder.append(" " + book.fasciculeName);
                }

                ((BookViewHolder) viewHolder).gradeText.setText(categoryBuilder.toString());

                // Edition text is trimmed and has every space removed, e.g. " A B " becomes "AB".
                // The empty case clears text a recycled holder may still carry.
                if (!TextUtils.isEmpty(book.ed)) {
                    ((BookViewHolder) viewHolder).otherText.setText(book.ed.trim().replace(" ", ""));
                } else {
                    ((BookViewHolder) viewHolder).otherText.setText("");
                }

                ((BookViewHolder) viewHolder).bookSizeText.setText(String.format("教材大小:%s", PEPUtils.getFileSize(book.resSize + book.bookSize)));

                // INVISIBLE rather than GONE hides the publication time but keeps its space in the
                // layout.
                if (!TextUtils.isEmpty(book.publicationTime)) {
                    ((BookViewHolder) viewHolder).resourceSizeText.setVisibility(View.VISIBLE);
                    ((BookViewHolder) viewHolder).resourceSizeText.setText(String.format("发布时间:%s", PEPUtils.getPublishTime(book.publicationTime)));
                } else {
                    ((BookViewHolder) viewHolder).resourceSizeText.setVisibility(View.INVISIBLE);
                }
            }

            //cover
            HostsConfig.getHost("10003", book.coverImage, new MyBookCoverLoader(this, (BookViewHolder) viewHolder));

            // Each branch below sets all the row's state views, because holders are recycled and
            // would otherwise keep the state of the book they showed before.
            if (!deleteMode) {
                // Preset label; the tracked-download branch below may overwrite it with the cancel
                // text.
                if (book.renew) {
                    ((BookViewHolder) viewHolder).dismissButton.setText("更新");
                } else {
                    ((BookViewHolder) viewHolder).dismissButton.setText("取消");
                }

                // A non-null progress means the manager still tracks a download for this book.
                // buttonRoot is made visible first because an earlier bind of this holder may have
                // hidden it.
                BookDownLoadManager.BookProgress bookProgress = BookDownLoadManager.getInstance().getBookProgress(book.bookId);
                ((BookViewHolder) viewHolder).buttonRoot.setVisibility(View.VISIBLE);

                if (bookProgress != null) {
                    //状态为302时将此本书从下载列表中移除
                    if (bookProgress.status == BookDownloadCallable.BOOK_DOWN_ERROR) {
                        // Error entries are dropped from the manager during binding, so the row
                        // falls back to the start area instead of showing a stalled bar.
                        BookDownLoadManager.getInstance().removeBookDownload(book.bookId);
                        ((BookViewHolder) viewHolder).progressBar.setVisibility(View.GONE);
                        ((BookViewHolder) viewHolder).progressText.setVisibility(View.GONE);
                        ((BookViewHolder) viewHolder).dismissButton.setVisibility(View.GONE);
                        ((BookViewHolder) viewHolder).startLayout.setVisibility(View.VISIBLE);
                    } else {
                        ((BookViewHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
                        ((BookViewHolder) viewHolder).progressText.setVisibility(View.VISIBLE);
                        ((BookViewHolder) viewHolder).progressText.setVisibility(View.VISIBLE);
                        ((BookViewHolder) viewHolder).dismissButton.setVisibility(View.VISIBLE);
                        ((BookViewHolder) viewHolder).startLayout.setVisibility(View.GONE);
                        ((BookViewHolder) viewHolder).progressText.setText(bookProgress.speed);
                        ((BookViewHolder) viewHolder).progressBar.setProgress(bookProgress.progress);
                        ((BookViewHolder) viewHolder).dismissButton.setText("取消");
                    }
                } else {
                    // With no tracked download, a renew book shows the dismiss button with the
                    // update label set above. A status other than 2 shows the start area. Status 2
                    // defers to the manager's getBookStatus check.
                    if (book.renew) {
                        ((BookViewHolder) viewHolder).progressBar.setVisibility(View.GONE);
                        ((BookViewHolder) viewHolder).progressText.setVisibility(View.GONE);
                        ((BookViewHolder) viewHolder).dismissButton.setVisibility(View.VISIBLE);
                        ((BookViewHolder) viewHolder).startLayout.setVisibility(View.GONE);
                    } else if (book.status != 2) {
                        ((BookViewHolder) viewHolder).progressBar.setVisibility(View.GONE);
                        ((BookViewHolder) viewHolder).progressText.setVisibility(View.GONE);
                        ((BookViewHolder) viewHolder).dismissButton.setVisibility(View.GONE);
                        ((BookViewHolder) viewHolder).startLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Any result other than 2 falls back to the start area.
                        int bookIsDownLoad = BookDownLoadManager.getInstance().getBookStatus(activity, book.bookId);
                        //状态为2时隐藏所有按钮
                        if (bookIsDownLoad == 2) {
                            ((BookViewHolder) viewHolder).progressBar.setVisibility(View.GONE);
                            ((BookViewHolder) viewHolder).progressText.setVisibility(View.GONE);
                            ((BookViewHolder) viewHolder).startLayout.setVisibility(View.GONE);
                            ((BookViewHolder) viewHolder).dismissButton.setVisibility(View.GONE);
                            ((BookViewHolder) viewHolder).buttonRoot.setVisibility(View.GONE);
                        } else {
                            ((BookViewHolder) viewHolder).progressBar.setVisibility(View.GONE);
                            ((BookViewHolder) viewHolder).progressText.setVisibility(View.GONE);
                            ((BookViewHolder) viewHolder).dismissButton.setVisibility(View.GONE);
                            ((BookViewHolder) viewHolder).startLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                ((BookViewHolder) viewHolder).progressBar.setVisibility(View.GONE);
                ((BookViewHolder) viewHolder).progressText.setVisibility(View.GONE);
                ((BookViewHolder) viewHolder).startLayout.setVisibility(View.GONE);
                ((BookViewHolder) viewHolder).dismissButton.setText("删除");
                ((BookViewHolder) viewHolder).buttonRoot.setVisibility(View.VISIBLE);
                ((BookViewHolder) viewHolder).dismissButton.setVisibility(View.VISIBLE);
            }

            PepApp.setPupilThemeText(activity, ((BookViewHolder) viewHolder).dismissButton);
            PepApp.setPupilThemeText(activity, ((BookViewHolder) viewHolder).startText);

            ((BookViewHolder) viewHolder).startLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline, the start tap only shows a toast and leaves the row unchanged.
                    if (!NetworkUtils.isConnected(activity)) {
                        ToastPEP.show("当前网络未连接，请检查网络");
                        return;
                    }

                    List<Section> startSections = null;
                    // If getBookStatus reports BOOK_STATUS_SUCESS_UN_DOWNLOAD_ALL, the paused
                    // sections are resumed; in every other state, the sections in start status are
                    // queued.
                    if (BookDownLoadManager.getInstance().getBookStatus(activity, book.bookId) == BookDownLoadManager.BOOK_STATUS_SUCESS_UN_DOWNLOAD_ALL) {
                        startSections = PepApp.getBookDataBase().getSectionDao().getSectionsStatusPause(book.bookId);
                    } else {
                        startSections = PepApp.getBookDataBase().getSectionDao().getSectionsStatusStart(book.bookId);
                    }
                    // The row switches to a progress bar at 0 straight away, before the manager
                    // reports any progress.
                    BookDownLoadManager.getInstance().downLoadBookSection(book.bookId, startSections);

                    ((BookViewHolder) viewHolder).progressBar.setProgress(0);
                    ((BookViewHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
                    ((BookViewHolder) viewHolder).progressText.setVisibility(View.VISIBLE);
                    ((BookViewHolder) viewHolder).progressText.setVisibility(View.VISIBLE);
                    ((BookViewHolder) viewHolder).dismissButton.setVisibility(View.VISIBLE);
                    ((BookViewHolder) viewHolder).startLayout.setVisibility(View.GONE);
                    Agent.postEvent("jx200218", book.bookId);
                }
            });

            ((BookViewHolder) viewHolder).coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening a book is refused while the manager tracks a download for it; the
                    // position passed on is the one captured at bind time.
                    if (itemListener != null) {
                        if (BookDownLoadManager.getInstance().getBookProgress(book.bookId) != null) {
                            ToastPEP.show("正在下载文件,请稍后再试");
                        } else {
                            itemListener.onClick(position);
                        }
                    }
                }
            });

            ((BookViewHolder) viewHolder).dismissButton.setOnClickListener(new BookClickListener(this, book, viewHolder, position));

            ((BookViewHolder) viewHolder).moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SectionListDialogFragment sectionList = new SectionListDialogFragment();
                    Bundle bundle = new Bundle();
                    // The dialog gets the book id under the "bookId" key; its download callback is
                    // routed to MyBookSectionDownListener with this adapter.
                    bundle.putString("bookId", book.bookId);
                    sectionList.setArguments(bundle);
                    sectionList.show(activity.getSupportFragmentManager(), "SectionListDialogFragment");
                    sectionList.setOnSectionListDownClick(new MyBookSectionDownListener(MyBookAdapter.this));
                    Agent.postEvent("jx200180", book.bookId);
                }
            });

            // 添加下载进度监听
            BookDownLoadManager.getInstance().addOnDownloadListener(book.bookId, new BookDownLoadManager.OnDownloadListener() {
                // Registered on every bind under the "myBookAdapter" key and writes to the holder
                // captured in that bind. Speed and progress are applied for every status, with
                // progress capped at 100, e.g. 130 shows as 100.
                @Override

                public void onProgressStatus(String bookId, long progress, String speed,
                                             int status, long downloadSize, Throwable throwable) {
                    ((BookViewHolder) viewHolder).progressText.setText(speed);
                    ((BookViewHolder) viewHolder).progressBar.setProgress((int) progress > 100 ? 100 : (int) progress);
                    // Only complete and error change visibility; other statuses just update the
                    // text and bar.
                    switch (status) {
                        case BookDownloadCallable.BOOK_DOWN_COMPLETE:
                            // A completed download can still leave the book short of full success:
                            // only BOOK_STATUS_SUCESS hides the button row, and any other status
                            // brings the start area back.
                            if (BookDownLoadManager.getInstance().getBookStatus(activity, book.bookId) == BookDownLoadManager.BOOK_STATUS_SUCESS) {
                                ((BookViewHolder) viewHolder).progressBar.setVisibility(View.GONE);
                                ((BookViewHolder) viewHolder).progressText.setVisibility(View.GONE);
                                ((BookViewHolder) viewHolder).dismissButton.setVisibility(View.GONE);
                                ((BookViewHolder) viewHolder).startLayout.setVisibility(View.GONE);
                                ((BookViewHolder) viewHolder).buttonRoot.setVisibility(View.GONE);
                            } else {
                                ((BookViewHolder) viewHolder).progressBar.setVisibility(View.GONE);
                                ((BookViewHolder) viewHolder).progressText.setVisibility(View.GONE);
                                ((BookViewHolder) viewHolder).dismissButton.setVisibility(View.GONE);
                                ((BookViewHolder) viewHolder).startLayout.setVisibility(View.VISIBLE);
                            }
                            // onUpdateFinish fires on every completion, whether or not the book
                            // reached full success.
                            if (itemListener != null){
                                itemListener.onUpdateFinish();
                            }

                            break;
                        case BookDownloadCallable.BOOK_DOWN_ERROR:
                            //在下载列表中去除该本书，并显示开始按钮
                            if (BookDownLoadManager.getInstance().getBookProgress(book.bookId) != null) {
                                // The null check makes a repeated error a no-op once the book has
                                // left the download list.
                                BookDownLoadManager.getInstance().removeBookDownload(book.bookId);
                                ((BookViewHolder) viewHolder).progressBar.setVisibility(View.GONE);
                                ((BookViewHolder) viewHolder).progressText.setVisibility(View.GONE);
                                ((BookViewHolder) viewHolder).dismissButton.setVisibility(View.GONE);
                                ((BookViewHolder) viewHolder).startLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }
            }, "myBookAdapter");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout follows two flags, primary-student theme and tablet, giving four book layouts
        // and four add-tile layouts; any viewType other than 0 gets an add tile.
        if (PepApp.isPrimaryStudent()) {
            if (viewType == 0) {
                return ScreenUtils.isTabletDevice(activity) ?
                        new BookViewHolder(inflater.inflate(R.layout.item_pupil_mybook_center_pep_pad, parent, false))
                        :
                        new BookViewHolder(inflater.inflate(R.layout.item_pupil_mybook_center_pep, parent, false));

            } else {
                return ScreenUtils.isTabletDevice(activity) ?
                        new AddBookViewHolder(inflater.inflate(R.layout.item_pupil_mybook_center_pep_add_pad, parent, false))
                        :
                        new AddBookViewHolder(inflater.inflate(R.layout.item_pupil_mybook_center_pep_add, parent, false));
            }
        } else {
            if (viewType == 0) {
                return ScreenUtils.isTabletDevice(activity) ?
                        new BookViewHolder(inflater.inflate(R.layout.item_mybook_center_pep_pad, parent, false))
                        :
                        new BookViewHolder(inflater.inflate(R.layout.item_mybook_center_pep, parent, false));

            } else {
                return ScreenUtils.isTabletDevice(activity) ?
                        new AddBookViewHolder(inflater.inflate(R.layout.item_mybook_center_pep_add_pad, parent, false))
                        :
                        new AddBookViewHolder(inflater.inflate(R.layout.item_mybook_center_pep_add, parent, false));
            }
        }
    }

    public static class AddBookViewHolder extends RecyclerView.ViewHolder {
        public ImageView bookImage;

        public AddBookViewHolder(View itemView) {
            super(itemView);
            // Same view id as the book cover, looked up in the add-tile layout.
            bookImage = itemView.findViewById(R.id.iv_book);
        }
    }

    /**
     * bookSizeText shows the combined book and resource size, and resourceSizeText shows the
     * publication time.
     */
    public static class BookViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView gradeText;
        public TextView otherText;
        public TextView bookSizeText;
        public TextView resourceSizeText;
        public ImageView coverImage;
        public TextView progressText;
        /**
         * A text view used as a button. Its label switches between the update, cancel and delete
         * texts, and BookClickListener decides what a tap does.
         */
        public TextView dismissButton;
        public ProgressView progressBar;
        public LinearLayout startLayout;
        public LinearLayout buttonRoot;
        public TextView startText;
        public ImageView moreImage;
        public BookViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            gradeText = itemView.findViewById(R.id.tv_grad);
            otherText = itemView.findViewById(R.id.tv_other);
            bookSizeText = itemView.findViewById(R.id.tv_book_size);
            resourceSizeText = itemView.findViewById(R.id.tv_resource_size);
            coverImage = itemView.findViewById(R.id.iv_book);
            dismissButton = itemView.findViewById(R.id.btn_mybook_dimiss);
            progressText = itemView.findViewById(R.id.tv_progress);
            progressBar = itemView.findViewById(R.id.progress_bar);
            startLayout = itemView.findViewById(R.id.ll_start);
            buttonRoot = itemView.findViewById(R.id.ll_btn_root);
            startText = itemView.findViewById(R.id.tv_start);
            moreImage = itemView.findViewById(R.id.iv_more);
        }
    }

    /**
     * onClick comes from a cover tap with the bind-time position, onAddBookClick from the add
     * tile, and onUpdateFinish after any completed download.
     */
    public interface MyBookItemListener {
        void onClick(int position);
        void onAddBookClick();

        void onUpdateFinish();
    }
}
