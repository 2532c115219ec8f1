/*
 * Lists the FM tracks in a bottom sheet half the screen high, titled with the track count. The
 * playing index is read from AudioPlayer once, when the UI is set up, so the mark does not move
 * while the sheet stays open. A tap is checked against AudioPlayer's own list. The sheet then
 * closes, and FmFragment.validAuth decides between playing that index and pausing.
 */
package com.minobex.ns.ui.study.core.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minobex.ns.ui.study.ui.fm.FmFragment;
import com.minobex.ns.ui.study.ui.fm.model.ResLrcAudio;
import com.minobex.ns.ui.study.ui.fm.service.AudioPlayer;
import com.minobex.sdkns.R;
import com.topstcn.core.widget.flyco.dialog.widget.base.BottomBaseDialog;

import java.util.List;

/**
 * The FM book's play list at the bottom of the screen, the playing track marked. A tap plays that
 * track once the FM screen's rights check lets it (else the check asks to pay).
 */
public class MPlayerListDialog extends BottomBaseDialog<MPlayerListDialog> {
    private final List<ResLrcAudio> list;
    private final FmFragment fmFragment;
    private ListView listView;

    public MPlayerListDialog(Context context, List<ResLrcAudio> list, FmFragment fmFragment) {
        super(context);
        this.list = list;
        this.fmFragment = fmFragment;
    }

    @Override
    public View onCreateView() {
        heightScale(0.5f);
        View view = View.inflate(mContext, R.layout.dialog_player_list, null);
        listView = view.findViewById(R.id.lv_play_list);
        ((TextView) view.findViewById(R.id.tv_play_list_title)).setText(mContext.getString(R.string.fm_play_list, list.size()));
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // This index is captured once, so rows drawn later while scrolling still mark it even if
        // the player has moved on.
        final int playing = AudioPlayer.get().getPlayPosition();
        listView.setAdapter(new ArrayAdapter<ResLrcAudio>(mContext, R.layout.item_play_list, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled convertView is reused as it is, so every call must set both the text
                // and the selected state again.
                TextView tv = (TextView) (convertView != null ? convertView
                        : View.inflate(mContext, R.layout.item_play_list, null));
                tv.setText(list.get(position).getTitle());
                tv.setSelected(position == playing);
                return tv;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The row index is used as an index into the player's list, which can be shorter than
            // the list shown. Such taps do nothing and leave the sheet open.
            if (position >= AudioPlayer.get().getMusicList().size()) return;
            dismiss();
            if (fmFragment.validAuth(AudioPlayer.get().getMusicList().get(position), true)) {
                AudioPlayer.get().play(position);
            } else {
                fmFragment.pause();
            }
        });
    }
}
