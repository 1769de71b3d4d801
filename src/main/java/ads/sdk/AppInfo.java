/*
 * Global app name copied into the secondary request config; empty until assigned.
 */
package ads.sdk;

public class AppInfo {
    public static String value = "";
}
