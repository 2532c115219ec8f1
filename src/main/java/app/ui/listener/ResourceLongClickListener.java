/*
 * Starts a drag of a downloaded resource on long press. A resource with a ctreePos is deep-copied
 * through Gson and given a free "name(n)" suffix. The JSON is placed in a ClipData together with
 * the row's tbId, and then the drag starts and haptic feedback plays. Finally the adapter's
 * listener and Agent are told about the drag.
 */
package app.ui.listener;

import android.content.ClipData;
import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.View;

import app.device.Agent;

import com.google.gson.Gson;
import com.dorlavio.core.foxitpep.adapter.MyResourceAdapter;
import com.dorlavio.core.foxitpep.db.model.Resource;
import com.dorlavio.core.foxitpep.util.ToastPEP;

import java.util.List;

public class ResourceLongClickListener implements View.OnLongClickListener {
    public final MyResourceAdapter adapter;
    public final int position;

    public ResourceLongClickListener(MyResourceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // A "0" in either resourceStatus or resourcePosition blocks the drag, while null values do
        // not. Returning false leaves the long press unconsumed.
        boolean noDownload = "0".equals(adapter.resources.get(position).resourceStatus) || "0".equals(adapter.resources.get(position).resourcePosition);
        if (noDownload) {
            ToastPEP.show("资源未下载");
            return false;
        }
        Resource resource = adapter.resources.get(position);
        String ctreePos = resource.ctreePos;
        if (ctreePos != null && !ctreePos.isEmpty()) {
            // The dragged copy is renamed; the list's own entry keeps its name.
            resource = new Gson().fromJson(new Gson().toJson(resource), Resource.class);
            // 为资源名追加不重复的序号后缀
            String resourceName = resource.resourceName;
            List<Resource> resourceList = adapter.resources;
            // Example: for the name "Unit" with "Unit(1)" already in the list, i=1 is taken and
            // i=2 is free, so the copy becomes "Unit(2)". Only suffixed names are checked, and the
            // loop ends because the list is finite.
            int i = 1;
            while (true) {
                String nameOrigin = resourceName + "(" + i + ")";
                boolean isExist = false;
                if (resourceList != null && resourceList.size() > 0) {
                    for (int j = 0; j < resourceList.size(); j++) {
                        if (nameOrigin.equals(resourceList.get(j).resourceName)) {
                            isExist = true;
                            break;
                        }
                    }
                }
                if (!isExist) {
                    // This changes the copy before it is serialized into the clip.
                    resource.resourceName = resourceName + "(" + i + ")";
                    break;
                }
                i++;
            }
        }
        // newPlainText takes the label first, so the resource JSON becomes the clip's label and
        // tbId its text. tbId is read from the list entry, which carries the same tbId as the
        // copy.
        ClipData data = ClipData.newPlainText(new Gson().toJson(resource), adapter.resources.get(position).tbId);
        View.DragShadowBuilder shadow = new View.DragShadowBuilder(v);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24 and above use startDragAndDrop, and older versions use startDrag with the
            // same arguments. In both cases the view itself is passed as the local state.
            v.startDragAndDrop(data, shadow, v, 128);
        } else {
            v.startDrag(data, shadow, v, 128);
        }
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        MyResourceAdapter.OnResourceActionListener listener = adapter.listener;
        if (listener != null) {
            listener.onDrag();
        }
        Agent.postEvent("jx200076", adapter.resources.get(position).tbId);
        // Returning true consumes the long press, so no click is performed afterwards.
        return true;
    }
}
