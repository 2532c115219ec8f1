/*
 * Turns a flat catalog list into a grid. Rows whose view mode is 6 become one-cell lessons, and
 * all other rows become full-width headings. On attach it installs a span lookup that gives
 * headings the whole row. Each lesson's lock comes from isLocked, which reads the page's BookInfo
 * from the local database on every bind. setAuthInfo replaces the rights and redraws, so the locks
 * follow a later rights answer.
 */
package com.minobex.ns.ui.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minobex.ns.base.recycler.adapter.BaseRecyclerAdapter;
import com.minobex.ns.model.study.RespBookCatalog;
import com.minobex.ns.model.study.StudyTypeEnum;
import com.minobex.ns.ui.study.BookIndexFragment;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.ui.study.ui.fm.storage.db.DBManager;
import com.minobex.sdkns.R;

/**
 * The catalog grid of an ANI / SCENE / TEST / ORAL book: a unit heading across the row, then its
 * lessons three to a row. A lesson of a module the user has no right to shows a lock, by the rule
 * BookIndexFragment applies on a tap (the zip tag for "sh" books, else the module's position
 * against the free module level).
 */
public class BookIndexAdapter extends BaseRecyclerAdapter<RespBookCatalog> {
    /**
     * Matches the view mode the catalog gives to lessons; any other mode is drawn as a title and
     * reported as view type 1.
     */
    private static final int TYPE_LESSON = 6;

    private final String bookId;
    private final StudyTypeEnum studyTypeEnum;
    private final BookIndexFragment fragment;
    /**
     * Modules at positions up to this number are open without payment; it is not final because
     * setAuthInfo replaces it.
     */
    private int freeModuleNo;
    private boolean free;

    public BookIndexAdapter(Context context, String bookId, StudyTypeEnum studyTypeEnum, int freeModuleNo,
                            boolean free, int mode, BookIndexFragment fragment) {
        super(context, mode);
        this.bookId = bookId;
        this.studyTypeEnum = studyTypeEnum;
        this.freeModuleNo = freeModuleNo;
        this.free = free;
        this.fragment = fragment;
    }

    /** The book's rights as the my-books answer gave them; the rows are redrawn. */
    public void setAuthInfo(boolean free, int freeModuleNo) {
        this.free = free;
        this.freeModuleNo = freeModuleNo;
        notifyDataSetChanged();
    }

    /** Whether the lesson's module needs the book paid. */
    public boolean isLocked(RespBookCatalog item) {
        // A free book unlocks every lesson without touching the database.
        if (free) return false;
        // Looked up by the lesson's page number, so every bound lesson row makes one database
        // query.
        BookInfo bookInfo = DBManager.get().getBookInfoDao().queryBookInfoByPageNo(bookId, item.getPNumber());
        // A page with no stored record is shown unlocked.
        if (bookInfo == null) return false;
        // For these books only a zip tag starting with "0_" is open, and a null tag counts as
        // locked; for example, "0_a" is open and "1_a" is locked.
        if (bookInfo.getBookId().contains("sh")) {
            return bookInfo.getZipTag() == null || !bookInfo.getZipTag().startsWith("0_");
        }
        // Example: with freeModuleNo 2, modules at positions 1 and 2 are open and position 3 is
        // locked.
        return bookInfo.getPos() > freeModuleNo;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewMode() == TYPE_LESSON ? TYPE_LESSON : 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            // Read once when the adapter is attached. Lessons take 1 span and every other row
            // takes all of them, so with 3 spans three lessons share a row under a full-width
            // title.
            final int span = ((GridLayoutManager) manager).getSpanCount();
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_LESSON ? 1 : span;
                }
            });
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int type) {
        if (type == TYPE_LESSON) {
            return new LessonViewHolder(mInflater.inflate(R.layout.us_list_cell_lesson, parent, false));
        }
        return new TitleViewHolder(mInflater.inflate(R.layout.s_list_cell_index_title, parent, false));
    }

    @Override
    protected void onBindDefaultViewHolder(RecyclerView.ViewHolder holder, RespBookCatalog item, int position) {
        // The holder's class picks the branch, and that class was chosen from the view type in
        // onCreateDefaultViewHolder.
        if (holder instanceof LessonViewHolder) {
            LessonViewHolder h = (LessonViewHolder) holder;
            h.title.setText(item.getTitle());
            h.lock.setVisibility(isLocked(item) ? View.VISIBLE : View.GONE);
        } else {
            ((TitleViewHolder) holder).title.setText(item.getTitle());
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }
    }

    static class LessonViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView lock;

        LessonViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            lock = itemView.findViewById(R.id.iv_lock);
        }
    }
}
