/*
 * Forwards a row tap to the adapter's OnResourceActionListener as a position index, whereas the
 * delete tap passes the Resource object. With no listener, nothing happens.
 */
package app.ui.listener;

import android.view.View;

import com.dorlavio.core.foxitpep.adapter.MyResourceAdapter;

public class ResourceItemClickListener implements View.OnClickListener {
    public final MyResourceAdapter adapter;
    public final int position;

    public ResourceItemClickListener(MyResourceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        MyResourceAdapter.OnResourceActionListener listener = adapter.listener;
        if (listener != null) {
            listener.onClick(position);
        }
    }
}
