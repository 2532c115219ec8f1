/*
 * Lists the user's periodicals in a RecyclerView, with one add tile after the last book. Each book
 * row draws on three sources: the Book from books, the live progress that
 * PeriodicalDownLoadManager reports for its id, and the centerModels catalogue, whose version
 * numbers decide whether an update button appears. The editing flag switches a row between
 * download controls and a delete button, and DeleteClickListener handles that button in both
 * modes. Cover and add-tile taps go to the OnBookActionListener the owner sets. Each bind
 * registers a download listener under the book id, and a reported failure removes the book from
 * the list and the database.
 */
package com.dorlavio.core.foxitpep.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.manager.PeriodicalDownLoadManager;
import com.dorlavio.core.foxitpep.manager.downloadcallable.PeriodicalDownloadCallable;
import com.dorlavio.core.foxitpep.model.CenterPeriodicalModel;
import com.dorlavio.core.foxitpep.view.ProgressView;
import com.dorlavio.core.foxitpep.view.ScreenUtils;
import com.dorlavio.core.libcommon.PEPUtils;
import com.dorlavio.core.libimage.PEPImageManager;

import java.util.List;

/**
 * View type 0 is a book row and view type 1 is the add tile; the add tile always takes the
 * position just past the last book.
 */
public class MyPeriodicalAdapter extends RecyclerView.Adapter {
    /**
     * May be null, in which case only the add tile is shown; positions 0 to size-1 map directly
     * onto this list.
     */
    public List<Book> books;
    public FragmentActivity activity;
    public LayoutInflater inflater;
    /**
     * Catalogue entries matched to books by bookId equal to id. The constructor leaves this null,
     * and while it is null or empty no row offers an update button.
     */
    public List<CenterPeriodicalModel> centerModels;
    /**
     * Read only during binding, so a change shows only after the rows are rebound.
     */
    public boolean editing;

    public MyPeriodicalAdapter(List<Book> books, FragmentActivity activity) {
        this.books = books;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        // One extra slot is always reserved for the add tile: a null list gives 1, and three books
        // give 4.
        if (this.books == null) {
            return 1;
        }
        return this.books.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (books == null) {
            return 1;
        }
        // With three books, position 3 is the add tile and positions 0 to 2 are books.
        if (position == books.size()) {
            return 1;
        }
        return 0;
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Type 1 means onCreateViewHolder built an AddViewHolder for this slot, so the cast holds.
        if (1 == getItemViewType(position)) {
            AddViewHolder addViewHolder = (AddViewHolder) holder;
            addViewHolder.cover.setImageResource(R.drawable.ic_periodical_add);
            addViewHolder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, a tap on the add tile does nothing.
                    if (listener != null) {
                        listener.onAddBookClick();
                    }
                }
            });
        } else if (getItemViewType(position) == 0) {
            final Book book = books.get(position);
            // Name, size and publish time are only set on tablets; on other devices these views
            // keep whatever text they already had.
            if (ScreenUtils.isTabletDevice(activity)) {
                // A non-empty zxxkcName takes precedence over name.
                if (!TextUtils.isEmpty(book.zxxkcName)) {
                    ((BookViewHolder) holder).name.setText(book.zxxkcName);
                } else {
                    ((BookViewHolder) holder).name.setText(book.name);
                }
                ((BookViewHolder) holder).grade.setVisibility(View.GONE);
                ((BookViewHolder) holder).other.setVisibility(View.GONE);
                // The two sizes are added before formatting, so the label shows a single total for
                // book and resources.
                long size = book.resSize + book.bookSize;
                String file = PEPUtils.getFileSize(size);
                ((BookViewHolder) holder).bookSize.setText(String.format("教材大小:%s", file));
                // INVISIBLE instead of GONE keeps the line's space when there is no modify time,
                // so rows stay aligned.
                if (!TextUtils.isEmpty(book.sModifyTime)) {
                    ((BookViewHolder) holder).resourceSize.setVisibility(View.VISIBLE);
                    ((BookViewHolder) holder).resourceSize.setText(String.format("发布时间:%s", PEPUtils.getPublishTime(book.sModifyTime)));
                } else {
                    ((BookViewHolder) holder).resourceSize.setVisibility(View.INVISIBLE);
                }
            }
            // The cover URL is resolved asynchronously. The background is cleared only once a URL
            // arrives, and only while the holder still shows this position.
            HostsConfig.getHost("10003", book.coverImage, new HostsConfig.OnHostUrlListener() {
                @Override
                public void onUrl(String data) {
                    if (holder.getLayoutPosition() != position) {
                        return;
                    }
                    PEPImageManager.getInstance().loadRoundedCrop(activity, ((BookViewHolder) holder).cover, data);
                    ((BookViewHolder) holder).cover.setBackground(null);

                }
            });
            PeriodicalDownLoadManager.PeriodicalProgress periodicalProgress;
            if (!editing) {
                ((BookViewHolder) holder).dismissButton.setText("取消");
                // A non-null progress means the manager is tracking a download for this book, so
                // the row shows the bar, the speed text and the cancel button.
                periodicalProgress = PeriodicalDownLoadManager.getInstance().getPeriodicalProgress(book.bookId);
                ((BookViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                if (periodicalProgress != null) {
                    ((BookViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                    ((BookViewHolder) holder).progressText.setVisibility(View.VISIBLE);
                    ((BookViewHolder) holder).progressText.setVisibility(View.VISIBLE);
                    ((BookViewHolder) holder).dismissButton.setVisibility(View.VISIBLE);
                    ((BookViewHolder) holder).startLayout.setVisibility(View.GONE);
                    ((BookViewHolder) holder).progressText.setText(periodicalProgress.speed);
                    ((BookViewHolder) holder).progressBar.setProgress(periodicalProgress.progress);
                } else {
                    ((BookViewHolder) holder).progressBar.setVisibility(View.GONE);
                    ((BookViewHolder) holder).progressText.setVisibility(View.GONE);
                    ((BookViewHolder) holder).startLayout.setVisibility(View.GONE);
                    ((BookViewHolder) holder).dismissButton.setVisibility(View.GONE);
                    ((BookViewHolder) holder).buttonLayout.setVisibility(View.GONE);
                    // With no active download, the update button appears only when a catalogue
                    // entry with the same id differs in tbVersion or resVersion. For example, a
                    // local tbVersion of 2 against a catalogue tbVersion of 3 shows it, while
                    // equal versions leave everything hidden.
                    if (centerModels != null && centerModels.size() > 0) {
                        for (int i = 0; i < centerModels.size(); i++) {
                            Book listedBook = books.get(position);
                            CenterPeriodicalModel model = centerModels.get(i);
                            // bookId must be non-null here, or equals throws.
                            if (listedBook.bookId.equals(model.id)) {
                                if (listedBook.tbVersion != model.tbVersion || listedBook.resVersion != model.resVersion) {
                                    ((BookViewHolder) holder).startLayout.setVisibility(View.VISIBLE);
                                    ((BookViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }

            } else {
                ((BookViewHolder) holder).progressBar.setVisibility(View.GONE);
                ((BookViewHolder) holder).progressText.setVisibility(View.GONE);
                ((BookViewHolder) holder).startLayout.setVisibility(View.GONE);
                ((BookViewHolder) holder).dismissButton.setText("删除");
                ((BookViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                ((BookViewHolder) holder).dismissButton.setVisibility(View.VISIBLE);
            }
            ((BookViewHolder) holder).cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the position captured at bind time, not the holder's current
                        // adapter position.
                        listener.onClick(position);
                    }
                }
            });
            ((BookViewHolder) holder).cover.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onLongClick();
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
            ((BookViewHolder) holder).startLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null centerModels or a bound position that is no longer in books throws
                    // inside this block; the exception is only printed, so the tap has no further
                    // effect.
                    try {
                        for (int i = 0; i < centerModels.size(); i++) {
                            String id = books.get(position).bookId;
                            if (id.equals(centerModels.get(i).id)) {
                                // Starts the download for the matching catalogue entry and
                                // switches the row to its progress look straight away, before any
                                // progress callback arrives.
                                PeriodicalDownLoadManager.getInstance().downLoadPeriodical(centerModels.get(i), true);
                                ((BookViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                                ((BookViewHolder) holder).progressText.setVisibility(View.VISIBLE);
                                ((BookViewHolder) holder).progressText.setVisibility(View.VISIBLE);
                                ((BookViewHolder) holder).dismissButton.setVisibility(View.VISIBLE);
                                ((BookViewHolder) holder).startLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ((BookViewHolder) holder).dismissButton.setOnClickListener(new DeleteClickListener(this, book, holder, position));
            // The listener is registered under the book id with this adapter's tag. Each event is
            // checked against the book now at the bound position, so events are ignored once
            // removals have shifted the list.
            PeriodicalDownLoadManager.getInstance().addOnDownloadListener(book.bookId, new PeriodicalDownLoadManager.OnDownloadListener() {
                @Override
                public void onProgressStatus(String bookId, long progress, String speed, int status) {
                    // A null or empty list means there is no row left to update.
                    if (books == null || books.size() == 0) {
                        return;
                    }
                    try {
                        // If another book now sits at this position because rows shifted, the
                        // event is dropped.
                        if (bookId.equals(books.get(position).bookId)) {
                            // A holder since rebound to another row is that row's; only a failure
                            // (302) still drops this book, and the rebind after it redraws the rows.
                            if (holder.getLayoutPosition() != position && status != PeriodicalDownloadCallable.BOOK_DOWN_ERROR) {
                                return;
                            }
                            ((BookViewHolder) holder).progressText.setText(speed);
                            ((BookViewHolder) holder).progressBar.setProgress((int) progress);
                            // On completion every download control and the button row are hidden.
                            if (status == PeriodicalDownloadCallable.BOOK_DOWN_COMPLETE) {
                                ((BookViewHolder) holder).progressBar.setVisibility(View.GONE);
                                ((BookViewHolder) holder).progressText.setVisibility(View.GONE);
                                ((BookViewHolder) holder).dismissButton.setVisibility(View.GONE);
                                ((BookViewHolder) holder).startLayout.setVisibility(View.GONE);
                                ((BookViewHolder) holder).buttonLayout.setVisibility(View.GONE);
                            } else if (status == PeriodicalDownloadCallable.BOOK_DOWN_ERROR) {
                                // On failure the manager first forgets the download and the row
                                // returns to its start-button look. The book is then removed from
                                // the list and from the database for the current user, and
                                // notifyDataSetChanged rebinds every row so that captured
                                // positions match the shorter list.
                                PeriodicalDownLoadManager.getInstance().removeBookDownload(book.bookId);
                                ((BookViewHolder) holder).progressBar.setVisibility(View.GONE);
                                ((BookViewHolder) holder).progressText.setVisibility(View.GONE);
                                ((BookViewHolder) holder).dismissButton.setVisibility(View.GONE);
                                ((BookViewHolder) holder).startLayout.setVisibility(View.VISIBLE);
                                // Removing by the bound position moves every later book up by one,
                                // which is why the full rebind follows.
                                books.remove(position);
                                PepApp.getBookDataBase().getBookDao().deleteBook(PepApp.getCurrentUserId(), book.bookId);
                                notifyDataSetChanged();
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // A bound position past the end of the list after earlier removals lands
                        // here; the exception is printed rather than thrown.
                        e.printStackTrace();
                    }

                }
            }, "MyPeriodicalAdapter");
        }
    }

    /**
     * Type 0 gets a BookViewHolder from the tablet or phone row layout. Any other type gets an
     * AddViewHolder, and both device branches inflate the same add layout.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return ScreenUtils.isTabletDevice(activity) ? new BookViewHolder(inflater.inflate(R.layout.item_myperiodical_center_pep_pad, parent, false)) :
                    new BookViewHolder(inflater.inflate(R.layout.item_myperiodical_center_pep, parent, false));

        }
        return ScreenUtils.isTabletDevice(activity) ? new AddViewHolder(inflater.inflate(R.layout.item_mybook_center_pep_add, parent, false)) :
                new AddViewHolder(inflater.inflate(R.layout.item_mybook_center_pep_add, parent, false));

    }

    /**
     * Null until the owner sets it; every handler that calls it checks for null first.
     */
    public OnBookActionListener listener;


    /**
     * Holds only the tile image, which binding sets to the add icon and wires to onAddBookClick.
     */
    public static class AddViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;

        public AddViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_book);
        }
    }


    /**
     * Looks up all row views once; binding then changes only their text, progress and visibility.
     */
    public static class BookViewHolder extends RecyclerView.ViewHolder {


        public TextView name;
        public TextView grade;
        public TextView other;
        public TextView bookSize;
        public TextView resourceSize;
        public ImageView cover;

        //下载显示
        public TextView progressText;
        public ProgressView progressBar;
        public LinearLayout startLayout;
        public LinearLayout buttonLayout;
        public TextView dismissButton;


        public BookViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            grade = itemView.findViewById(R.id.tv_grad);
            other = itemView.findViewById(R.id.tv_other);
            bookSize = itemView.findViewById(R.id.tv_book_size);
            resourceSize = itemView.findViewById(R.id.tv_resource_size);
            cover = itemView.findViewById(R.id.iv_book);
            dismissButton = itemView.findViewById(R.id.btn_mybook_dimiss);
            progressText = itemView.findViewById(R.id.tv_progress);
            progressBar = itemView.findViewById(R.id.progress_bar);
            startLayout = itemView.findViewById(R.id.ll_start);
            buttonLayout = itemView.findViewById(R.id.ll_btn_root);

            TextView start = itemView.findViewById(R.id.tv_start);
        }
    }

    /**
     * onClick receives the position captured at bind time; onLongClick and onAddBookClick carry no
     * arguments.
     */
    public interface OnBookActionListener {
        void onClick(int position);

        void onLongClick();
        void onAddBookClick();
    }
}
