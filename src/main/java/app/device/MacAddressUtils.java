/*
 * Reads hardware addresses and the Android ID for DeviceIdHelper, and supplies the id check it
 * uses. MACs come either from a network interface, formatted by formatMac as upper-case
 * colon-separated hex, or from WifiManager; failures give null or "" rather than exceptions.
 */
package app.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MacAddressUtils {

    public static String getWifiMac(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Any failure, including a null service or null connection info, is caught and yields
            // "".
            return wifiInfo.getMacAddress();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return "";
    }


    public static String getWlanMac() {
        String interfaceName = "wlan0";
        try {
            // The system property names the Wi-Fi interface; it is used only if it starts with
            // "wlan", otherwise "wlan0" stays.
            String prop = SystemProperties.get("wifi.interface", "wlan0");
            if (prop.startsWith("wlan")) {
                interfaceName = prop;
            }
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaces) {
                String interfaceNameCur = networkInterface.getName();
                // An interface with a null name also counts as a match, so the first such
                // interface is formatted and returned.
                if (interfaceNameCur == null || interfaceNameCur.equalsIgnoreCase(interfaceName)) {
                    return formatMac(networkInterface);
                }
            }
        } catch (Throwable th) {
        }
        return null;
    }


    public static String formatMac(NetworkInterface networkInterface) throws SocketException {
        byte[] macBytes = networkInterface.getHardwareAddress();

        if (macBytes == null) {
            return null;
        }
        // The sum of unsigned byte values is zero only for an all-zero address, which yields null;
        // otherwise e.g. bytes 0x12, 0x34 build "12:34:" and the trailing colon is removed.
        int total = 0;
        StringBuilder res1 = new StringBuilder();
        for (byte macByte : macBytes) {
            total += macByte & 0xFF;
            res1.append(String.format(Locale.US, "%02X:", macByte));
        }
        if (total == 0) {
            return null;
        } else if (res1.length() > 0) {
            res1.deleteCharAt(res1.length() - 1);
        }

        return res1.toString();
    }


    /**
     * True when the id has a character other than '0', '1' or '-';
     * a dash met before such a character fails unless allowDash is set.
     */
    public static boolean isValidHex(String str, boolean allowDash) {
        // E.g. "0-1a" returns true at 'a' when allowDash is set and false at the dash when it is
        // not; null, "" and "0101" return false.
        if (!TextUtils.isEmpty(str)) {
            int len = str.length();
            char c;
            for (int i = 0; i < len; i++) {
                c = str.charAt(i);
                if (c == '-') {
                    if (!allowDash) {
                        return false;
                    }
                } else if (c != '0' && c != '1') {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 获取ANDROID ID
     *
     * @return ANDROID ID
     */
    public static String getAndroidId(Context context) {
        // Settings.Secure.getString gives null when the value is unset, which readSystemId treats
        // as empty.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
