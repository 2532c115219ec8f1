/*
 * Process-wide cache of the display, system and version strings that DeviceInfo fills.
 */
package app.device;

public class SharedConfig {

    public static String appVersion = "";
    public static String displayInfo;
    public static String systemInfo;

}
