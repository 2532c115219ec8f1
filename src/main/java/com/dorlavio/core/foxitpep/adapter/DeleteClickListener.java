/*
 * Handles a tap on a periodical row's dismiss button by showing a confirmation dialog on the
 * adapter's activity and then attaching a DeleteConfirmListener built from this object. The
 * adapter, book, holder and position captured at bind time are public final fields, so that
 * listener can reach the row the tap came from.
 */
package com.dorlavio.core.foxitpep.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.fragment.CommonDialogFragment;

public class DeleteClickListener implements View.OnClickListener {
    public final MyPeriodicalAdapter adapter;
    public final Book book;
    public final RecyclerView.ViewHolder holder;
    public final int position;

    public DeleteClickListener(MyPeriodicalAdapter adapter, Book book, RecyclerView.ViewHolder holder, int position) {
        this.adapter = adapter;
        this.book = book;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        CommonDialogFragment dialogFragment = new CommonDialogFragment("确定删除期刊吗?");
        dialogFragment.show(adapter.activity.getSupportFragmentManager(), "CommonDialogFragmentPeriodical");
        dialogFragment.setOnSelectListener(new DeleteConfirmListener(this));
    }
}
