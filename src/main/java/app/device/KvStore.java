/*
 * Static facade over one MMKV instance with id "app_common", where the device-id classes keep
 * "sys_devid", "sys_gaid" and "app_duid". init must run before the first read or write, since MMKV
 * needs initializing; DeviceIdManager.registerListener calls it. Every accessor catches all
 * Throwables, so puts then return false and gets return the default.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.concurrent.atomic.AtomicBoolean;

public class KvStore {

    /**
     * Created lazily with double-checked locking; volatile so other threads see a fully built
     * reference. If mmkvWithID throws, the field stays null and the next call tries again.
     */
    public static volatile MMKV instance;
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static MMKV getInstance() {
        if (instance == null) {
            synchronized (KvStore.class) {
                if (instance == null) {
                    instance = MMKV.mmkvWithID("app_common");
                }
            }
        }
        return instance;
    }


    public static void init(Context context) {
        // The flag is reset on failure so a later call can retry; after a success further calls do
        // nothing.
        if (initialized.compareAndSet(false, true)) {
            try {
                MMKV.initialize(context);
            } catch (Throwable t) {
                initialized.set(false);
            }
        }
    }

    public static boolean putBoolean(String key, boolean value) {
        // A null or empty key returns false without touching storage; the same guard is used by
        // every accessor below.
        if (!TextUtils.isEmpty(key)) {
            try {
                return getInstance().encode(key, value);
            } catch (Throwable ignore) {
            }
        }
        return false;
    }

    public static boolean putLong(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            try {
                return getInstance().encode(key, value);
            } catch (Throwable ignore) {
            }
        }
        return false;
    }

    public static boolean putInt(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            try {
                return getInstance().encode(key, value);
            } catch (Throwable ignore) {
            }
        }
        return false;
    }

    public static boolean putString(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            try {
                return getInstance().encode(key, value);
            } catch (Throwable ignore) {
            }
        }
        return false;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            try {
                return getInstance().decodeBool(key, defaultValue);
            } catch (Throwable ignore) {
            }
        }
        return defaultValue;
    }

    public static long getLong(String key, long defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            try {
                return getInstance().decodeLong(key, defaultValue);
            } catch (Throwable ignore) {
            }
        }
        return defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            try {
                return getInstance().decodeInt(key, defaultValue);
            } catch (Throwable ignore) {
            }
        }
        return defaultValue;
    }

    public static String getString(String key, String defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            try {
                return getInstance().decodeString(key, defaultValue);
            } catch (Throwable ignore) {
            }
        }
        return defaultValue;
    }

    /**
     * Unlike the two-argument form, a missing key and an error both yield "".
     */
    public static String getString(String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                return getInstance().decodeString(key, "");
            } catch (Throwable ignore) {
            }
        }
        return "";
    }

    public static void remove(String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                getInstance().removeValueForKey(key);
            } catch (Throwable ignore) {
            }
        }
    }
}
