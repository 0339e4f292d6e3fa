/*
 * Public static Wi-Fi name and password, null until assigned, plus boolean flags that any class
 * can read or change.
 */
package Method;

public class Constant {
    public static String constant_SSID = null;
    public static String constant_PASSWORD = null;
    public static boolean constant_ISPLAYED = false;
    public static boolean constant_FIRSTIN = false; //是否第一次进入该界面
    public static boolean constant_STOP = false;
    public static boolean constant_ISWIFI_OPEN = true;
}
