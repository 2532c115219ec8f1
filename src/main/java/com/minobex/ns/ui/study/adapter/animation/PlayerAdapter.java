/*
 * Lists a video lesson's sentences. The row whose selected flag is 1 is coloured and marked
 * selected, and translations show only while the translate flag is set. Neither change redraws
 * anything by itself. The caller changes the sentence flags or calls setHasShowTranslate, then
 * calls notifyMyDataSetChanged to rebind every row.
 */
package com.minobex.ns.ui.study.adapter.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.minobex.ns.model.study.touch.RespVideoWords;
import com.minobex.ns.base.recycler.adapter.BaseRecyclerAdapter;
import com.minobex.ns.ui.study.ui.animation.PlayerFragment;
import com.minobex.sdkns.R;

/**
 * The lesson's sentences under the video: the one being played is highlighted; the translation
 * shows while the switch is on.
 */
public class PlayerAdapter extends BaseRecyclerAdapter<RespVideoWords.SentenceListBean> {
    private final PlayerFragment fragment;
    /**
     * Starts false, so translations stay hidden until the switch is turned on.
     */
    private boolean hasShowTranslate;

    public PlayerAdapter(Context context, PlayerFragment fragment, int mode) {
        super(context, mode);
        this.fragment = fragment;
    }

    /**
     * Takes effect only at the next bind, so call notifyMyDataSetChanged after it.
     */
    public void setHasShowTranslate(boolean hasShowTranslate) {
        this.hasShowTranslate = hasShowTranslate;
    }

    /** Redraws every row (the highlight or the translation changed). */
    public void notifyMyDataSetChanged() {
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int type) {
        return new SentenceViewHolder(mInflater.inflate(R.layout.us_list_cell_sentence, parent, false));
    }

    @Override
    protected void onBindDefaultViewHolder(RecyclerView.ViewHolder holder, RespVideoWords.SentenceListBean item, int position) {
        SentenceViewHolder h = (SentenceViewHolder) holder;
        h.text.setText(item.getNetText());
        // Any selected value other than 1 counts as not selected.
        h.text.setTextColor(ContextCompat.getColor(mContext,
                item.getSelected() == 1 ? R.color.player_sentence_selected : R.color.player_sentence_normal));
        // Also sets the row's selected state, so a state-list background in the layout can follow
        // the highlight.
        h.itemView.setSelected(item.getSelected() == 1);
        h.translate.setText(item.getTranslate());
        // The text is set even when hidden, so turning the flag on needs only a rebind.
        h.translate.setVisibility(hasShowTranslate ? View.VISIBLE : View.GONE);
    }

    static class SentenceViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView translate;

        SentenceViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_sentence);
            translate = itemView.findViewById(R.id.tv_translate);
        }
    }
}
