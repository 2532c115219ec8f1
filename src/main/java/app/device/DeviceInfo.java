/*
 * One log record. The constructor fills every field from preferences, Build, system services and
 * DeviceIds, and toString joins all 24 string fields with "~" in a fixed order. The display,
 * system and app-version strings are computed once per process and held in SharedConfig, so later
 * records copy them. ReportTask builds one of these per event and then overwrites the
 * event-specific fields.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceInfo {
    /**
     * Default "2", replaced in init by pre_info_log_version when that key is set.
     */
    public String protocolVersion = "2"; //协议版本
    public String timestamp = ""; //创建时的时间戳(毫秒)
    public String sessionToken ="";
    public String sessionInfo = "";
    public String product = "";
    public String displayInfo="";//m-type  设备型号,设备当前分辨率等信息
    public String systemInfo= "";//系统平台,版本,运营商,网络类型,设备ID
    public String softwareName="";
    public String userId ="";//用户ID
    public String userFrom = "";
    public String extraField1 ="";//备用区域1
    public String eventName="";//事件标识
    public String extraField2 ="";//备用区域2
    public String appVersion="";//版本
    public String activityName ="";//当前页面Activity类名
    public String deviceId = "";//终端标识号
    public String systemId="";//模块标识
    public String extraField3 ="";//备用区域3
    public String eventValue = "";//事件值
    public String pageName="";//事件发生页面名称
    public String extraField4 ="";//备用区域4
    public String groupId="";//组id
    public String channel="";///app渠道
    public String extraField5 ="";//备用区域5
    /**
     * Used only during init. ReportTask passes Agent.getContext().
     */
    public Context context;
    public DeviceInfo(Context context) {
        this.context = context;
        init();
    }

    /**
     * Being final, it cannot be overridden by a subclass while it runs from the constructor.
     */
    public final void init(){
        AppConfig appConfig=AppConfig.getInstance(context);
        timestamp = ""+System.currentTimeMillis();
        // Three empty parts joined by commas, so the value is always ",,".
        sessionInfo = ""+","+""+","+"";
        protocolVersion = appConfig.prefsStore.prefs.getString("pre_info_log_version", "2");
        product = appConfig.prefsStore.prefs.getString("pre_info_product", "");

        // 设备型号和分辨率，只计算一次
        if (TextUtils.isEmpty(SharedConfig.displayInfo)) {
            String type = "m-type:" + Build.BRAND + " " + Build.PRODUCT;
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // For a 1080 by 1920 screen this adds ",dpi:1080*1920" after the m-type brand and
            // product.
            String dpi = ",dpi:" + width + "*" + dm.heightPixels;
            SharedConfig.displayInfo = type + dpi;
        }
        displayInfo = SharedConfig.displayInfo;

        // 系统版本、运营商、网络类型和设备ID，只计算一次
        if (TextUtils.isEmpty(SharedConfig.systemInfo)) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            StringBuilder sb = new StringBuilder();
            sb.append("os:Android");
            // If any append throws, the parts appended so far are still cached, and the string is
            // not rebuilt for the rest of the process.
            try {
                sb.append(",version:" + Build.VERSION.RELEASE);
                sb.append(",c-type:" + telephonyManager.getSimOperatorName());
                // The network type is added as its integer code.
                sb.append(",c-net-type:" + telephonyManager.getNetworkType());
                sb.append(",deviceId:" + DeviceIds.getUniqueId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedConfig.systemInfo = sb.toString();
        }
        systemInfo = SharedConfig.systemInfo;

        // 此处读取缓存，未填写时使用IMSI
        SharedPreferences prefs = context.getSharedPreferences("CobubRazor_SharedPref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String mSoftwareName = prefs.getString("pre_info_software","");
        // A stored software name wins. Otherwise the IMSI is used, which is "" without phone
        // permission.
        if (null== mSoftwareName||mSoftwareName.equalsIgnoreCase("")) {
            this.softwareName = DeviceIds.getImsi();
        }else {
            this.softwareName = mSoftwareName;
        }

        userId = appConfig.prefsStore.prefs.getString("pre_info_userid", "");

        // The lookup is repeated on each init while the cached version is still "".
        if (SharedConfig.appVersion.equals("")) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (info != null) {
                    SharedConfig.appVersion = info.versionName;
                }
            } catch (Exception e) {
                e.toString();
            }
        }
        appVersion = SharedConfig.appVersion;

        userFrom = appConfig.prefsStore.prefs.getString("pre_info_userfrom", "");
        // This id comes from AppConfig. It is separate from the hashed id inside systemInfo.
        deviceId = appConfig.getDeviceId();
        // ReportTask replaces this with its own label.
        activityName = AndroidUtils.getTopActivityName(context);
        groupId = appConfig.prefsStore.prefs.getString("pre_info_group", "");
        // Set last. ReportTask leaves it as it is.
        systemId = "sys_000000";
    }

    @Override
    public String toString() {
        // Empty fields still get their separator, so a record always has at least 23 tildes, for
        // example "2~<timestamp>~~,,~...". Changing the order moves fields to different positions
        // in the record.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(protocolVersion + "~" + timestamp + "~" + sessionToken + "~" + sessionInfo + "~"+product
                + "~" + displayInfo + "~" + systemInfo + "~" + softwareName + "~" + userId
                + "~" + userFrom + "~" + extraField1 + "~" + eventName +"~" + extraField2
                + "~" + appVersion + "~" + activityName + "~" + deviceId + "~" + systemId
                + "~" + extraField3 + "~" + eventValue + "~" + pageName + "~" + extraField4
                + "~" + groupId+"~" + channel+"~" +extraField5);
        return stringBuffer.toString();
    }
}
