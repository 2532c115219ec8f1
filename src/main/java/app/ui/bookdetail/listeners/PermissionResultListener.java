/*
 * Reports the outcome of a permission request to the page in the activity's WebView. It calls the
 * page's JavaScript function xfyunRecordJurisdictionResult with 'true' or 'false'.
 */
package app.ui.bookdetail.listeners;

import android.widget.Toast;

import com.dorlavio.core.foxitpep.activity.BookHtmlPlayerActivity;
import com.dorlavio.core.libcommon.PermissionUtils;

import java.util.List;

/**
 * 权限返回
 */
public class PermissionResultListener implements PermissionUtils.FullCallback {

    private final BookHtmlPlayerActivity activity;

    public PermissionResultListener(BookHtmlPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied(List<String> deniedForever, List<String> denied) {
        // When any permission is permanently denied, a toast names the first one and the app's
        // system settings screen opens, since Android no longer shows the request dialog for it.
        if (deniedForever.size() > 0) {
            Toast.makeText(activity, "必须打开" + deniedForever.get(0) + "授权,才能正常使用该功能", Toast.LENGTH_SHORT).show();
            PermissionUtils.launchAppDetailsSettings(activity.getApplicationContext());
        }
        // Any denial, permanent or not, reports 'false' to the page.
        if (deniedForever.size() > 0 || denied.size() > 0) {
            activity.webView.loadUrl("javascript:xfyunRecordJurisdictionResult('false')");
        }
    }

    @Override
    public void onGranted(List<String> permissionsGranted) {
        // 'true' is reported only when exactly two permissions come back granted; any other count
        // sends nothing.
        if (permissionsGranted != null && permissionsGranted.size() == 2) {
            activity.webView.loadUrl("javascript:xfyunRecordJurisdictionResult('true')");
        }
    }
}
