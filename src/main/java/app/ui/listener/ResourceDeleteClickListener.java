/*
 * Forwards a delete tap to the adapter's OnResourceActionListener. It passes the Resource at the
 * stored position rather than the index, and the tap is ignored when no listener is set.
 */
package app.ui.listener;

import android.view.View;

import com.dorlavio.core.foxitpep.adapter.MyResourceAdapter;

public class ResourceDeleteClickListener implements View.OnClickListener {
    public final MyResourceAdapter adapter;
    public final int position;

    public ResourceDeleteClickListener(MyResourceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        MyResourceAdapter.OnResourceActionListener listener = adapter.listener;
        if (listener != null) {
            listener.onDelete(adapter.resources.get(position));
        }
    }
}
