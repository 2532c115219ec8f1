/*
 * Lists one book's chapters so the user can pick which ones to download. initData reads the bookId
 * argument and asks BookDownLoadManager for the chapter list. The reply is copied on the UI thread
 * into the sections list, which the adapter shares. Each check change in the adapter calls
 * updateSelected, which recounts the chosen chapters and their total zip size. The download button
 * hands the chosen sections to downLoadBookSection, tells the listener and closes; cancel only
 * closes.
 */
package com.dorlavio.core.foxitpep.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.adapter.SectionListDialogAdapter;
import com.dorlavio.core.foxitpep.db.model.Section;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.foxitpep.util.FileUtil;
import com.dorlavio.core.foxitpep.util.ToastPEP;
import com.dorlavio.core.libbase.PEPBaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * More chapters: the book's chapter list (BookDownLoadManager.getChapterList for the "bookId"
 * argument) with a check box each; the download button fetches the chosen chapters
 * (downLoadBookSection with the list), closes the dialog and tells the OnSectionListDownClick.
 */
public class SectionListDialogFragment extends PEPBaseDialogFragment implements View.OnClickListener {

    public interface OnSectionListDownClick {
        void onClick();
    }

    /**
     * Set in initData from the "bookId" argument. It is null when no arguments were given, and
     * that null is passed on to the manager.
     */
    public String bookId;
    /**
     * Shared with the adapter, so it is only cleared and refilled, never replaced.
     */
    public List<Section> sections = new ArrayList<>();
    public SectionListDialogAdapter adapter;
    public TextView selectedText;
    public OnSectionListDownClick onSectionListDownClick;

    public void setOnSectionListDownClick(OnSectionListDownClick onSectionListDownClick) {
        this.onSectionListDownClick = onSectionListDownClick;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_section_list;
    }

    @Override
    public void initView() {
        RecyclerView list = findViewById(R.id.rv_sections);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SectionListDialogAdapter(getActivity(), sections);
        // The adapter calls this after a check box changes, so the summary follows each tap.
        adapter.listener = new SectionListDialogAdapter.OnSelectChangeListener() {
            @Override
            public void onClick() {
                updateSelected();
            }
        };
        list.setAdapter(adapter);
        selectedText = findViewById(R.id.tv_selected);
        findViewById(R.id.tv_section_download).setOnClickListener(this);
        findViewById(R.id.tv_section_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        bookId = getArguments() == null ? null : getArguments().getString("bookId");
        BookDownLoadManager.getInstance().getChapterList(bookId, new BookDownLoadManager.ChapterListCallBack() {
            @Override
            public void onResult(final List<Section> sectionList) {
                // The reply may arrive after the dialog has left its activity. With no activity
                // there is no UI thread to post to, so the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sections.clear();
                        // addAll throws on null, so the callback must deliver a list, even an
                        // empty one.
                        sections.addAll(sectionList);
                        adapter.notifyDataSetChanged();
                        // Refreshes the count and size for the newly loaded list.
                        updateSelected();
                    }
                });
            }
        });
    }

    /**
     * A new list in display order, holding the same Section objects the adapter shows.
     */
    public List<Section> getSelectedSections() {
        List<Section> selected = new ArrayList<>();
        for (Section section : sections) {
            if (section.isSelect) {
                selected.add(section);
            }
        }
        return selected;
    }

    /**
     * Sums zipSize in a long over the chosen chapters. For example, two chapters of 1,500,000 and
     * 2,500,000 bytes give a count of 2 and 4,000,000 bytes, which FileUtil.getFileSize formats.
     */
    public void updateSelected() {
        long size = 0;
        List<Section> selected = getSelectedSections();
        for (Section section : selected) {
            size += section.zipSize;
        }
        selectedText.setText("已选" + selected.size() + "课 " + FileUtil.getFileSize(size));
    }

    @Override
    public void onClick(View v) {
        // Only the download button acts here. Cancel and any other click fall through to the
        // dismiss below.
        if (v.getId() == R.id.tv_section_download) {
            List<Section> selected = getSelectedSections();
            // With nothing chosen, the toast shows and the dialog stays open, since this return
            // skips the dismiss.
            if (selected.isEmpty()) {
                ToastPEP.show("请选择课次");
                return;
            }
            // The download is started before the dialog closes, and the listener is told after
            // this call returns.
            BookDownLoadManager.getInstance().downLoadBookSection(bookId, selected);
            if (onSectionListDownClick != null) {
                onSectionListDownClick.onClick();
            }
        }
        dismissAllowingStateLoss();
    }
}
