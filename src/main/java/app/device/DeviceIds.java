/*
 * Builds a device identifier that is computed once per process and once per install. It is cached
 * in a static field and saved in preferences under uniqueuid. When neither holds a value, it is
 * the MD5 of ANDROID_ID, IMSI and the file-based device id, as 32 lowercase hex characters.
 * appContext and telephonyManager must be set first; Agent.init sets both.
 */
package app.device;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

public class DeviceIds {

    public static Context appContext;
    public static TelephonyManager telephonyManager;
    /**
     * An empty string means not computed yet, and getUniqueId checks for it.
     */
    public static String cachedUniqueId = "";

    public static String getUniqueId() {
        if (cachedUniqueId.equals("")) {

            try {
                final SharedPreferences prefs = appContext.getSharedPreferences("CobubRazor_SharedPref",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                String _id = prefs.getString("uniqueuid", "");

                // A stored id is reused, so the hash is computed once per install unless the
                // preferences are cleared.
                if (!_id.equals(""))
                    cachedUniqueId = _id;
                else {
                    // ANDROID_ID 获取
                    String androidId = "";
                    try {
                        androidId = Settings.Secure.getString(
                                appContext.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        // A null ANDROID_ID counts as empty, so the concatenation below does not
                        // add the text "null".
                        if (androidId == null) {
                            androidId = "";
                        }
                    } catch (Exception e) {
                        androidId = "";
                    }

                    String imsi = getImsi();
                    String deviceId = AndroidUtils.getOrCreateDeviceId(appContext);

                    // ANDROID_ID + IMSI + 设备文件ID 的MD5值作为唯一标识
                    String m_szLongID = androidId + imsi + deviceId;

                    String m_szUniqueID = "";
                    try {
                        MessageDigest m = MessageDigest.getInstance("MD5");
                        m.update(m_szLongID.getBytes());
                        byte[] p_md5Data = m.digest();

                        StringBuffer buf = new StringBuffer();
                        for (byte b : p_md5Data) {
                            // Masking with 0xff turns the signed byte into 0–255. Values below 16
                            // get a leading zero so each byte gives two digits: byte -1 becomes
                            // 255 and "ff", and byte 10 becomes "0a".
                            int i = b & 0xff;
                            if (i < 0x10) {
                                buf.append("0");
                            }
                            buf.append(Integer.toHexString(i));

                        }
                        m_szUniqueID = buf.toString();

                    } catch (Exception e) {
                    }
                    // If hashing fails, the empty string is cached and stored, so the next call
                    // finds nothing usable and computes again.
                    cachedUniqueId = m_szUniqueID;
                    editor.putString("uniqueuid", m_szUniqueID);
                    editor.commit();
                }

            } catch (Exception e) {

            }

        }
        return cachedUniqueId;
    }

    /**
     * Returns "" without READ_PHONE_STATE, when the lookup throws, or when the subscriber id is
     * null.
     */
    public static String getImsi() {
        String imsi = "";
        try {
            if (AndroidUtils.hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {
                imsi =
                        telephonyManager.getSubscriberId();
            } else {
                return "";
            }
        } catch (Exception e) {
            return imsi;
        }
        if (imsi == null) {
            return "";
        }
        return imsi;
    }


} // end class
