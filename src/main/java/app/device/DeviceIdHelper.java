/*
 * Builds a device id and keeps it in memory and in KvStore under "sys_devid". A saved id is reused
 * when it passes isValidId; otherwise a system id (a Wi-Fi MAC or the Android ID) is MD5-hashed,
 * or a random UUID with its dashes removed is used instead, and the result is cached and stored.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdHelper {

    public static volatile String cachedDevId;

    public static String getDevId(Context context) {
        // A cached value of any length other than 32 is ignored and the lookup runs again.
        if (cachedDevId != null && cachedDevId.length() == 32) {
            return cachedDevId;
        }
        String devId = readSavedDevId();
        if (isValidId(devId)) {
            cachedDevId = devId;
            return devId;
        }
        String sysId = readSystemId(context);
        if (!TextUtils.isEmpty(sysId)) {
            // md5 of a non-empty string gives 32 lowercase hex characters, the same length as a
            // UUID stripped of its 4 dashes (36 minus 4).
            devId = HashUtils.md5(sysId);
        } else {
            devId = DeviceIdHelper.generateUuid();
            devId = devId.replace("-", "");
        }
        if (!TextUtils.isEmpty(devId)) {
            cachedDevId = devId;
            saveDevId(devId);
        }
        return devId;
    }

    public static String readSystemId(Context context) {
        String sysId = null;
        try {
            sysId = normalizeMac(MacAddressUtils.getWlanMac());
            if (TextUtils.isEmpty(sysId)) {
                sysId = MacAddressUtils.getAndroidId(context);
            }
            // Whatever was found so far is replaced by the WifiManager MAC when it is empty,
            // equals the listed fixed value, or fails isValidId.
            if (TextUtils.isEmpty(sysId)) {
                sysId = normalizeMac(MacAddressUtils.getWifiMac(context));
            } else if ("9774d56d682e549c".equalsIgnoreCase(sysId)) {
                sysId = normalizeMac(MacAddressUtils.getWifiMac(context));
            } else {
                if (!DeviceIdHelper.isValidId(sysId)) {
                    sysId = normalizeMac(MacAddressUtils.getWifiMac(context));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return sysId;
    }

    public static String normalizeMac(String mac) {
        if (TextUtils.isEmpty(mac)
                || "02:00:00:00:00:00".equals(mac)
                || "00:00:00:00:00:00".equals(mac)) {
            return null;
        } else {
            // Colons become 'B', e.g. "12:34:56:78:9A:BC" becomes "12B34B56B78B9ABBC", which
            // isValidId accepts because it holds characters other than '0', '1' and '-'.
            return mac.replace(':', 'B');
        }
    }


    public static void saveDevId(String devId) {
        if (!TextUtils.isEmpty(devId)) {
            KvStore.putString("sys_devid", devId);
        }
    }

    /**
     * 获取本地保存的DEV_ID
     *
     * @return DEV_ID
     */
    public static String readSavedDevId() {
        return KvStore.getString("sys_devid", "");
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static boolean isValidId(String id) {
        return isValidIdAllowingDash(id, false);
    }

    public static boolean isValidIdAllowingDash(String id, boolean allowDash) {
        return MacAddressUtils.isValidHex(id, allowDash);
    }
}
