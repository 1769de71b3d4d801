/*
 * Resolves a pair of ids, duid and gaid, and hands them once to each registered listener.
 * registerListener queues the listener; the first caller while no resolution is running
 * initializes KvStore, then either notifies at once from stored values or fetches the ids on a
 * background task and notifies on the UI thread. notifyListeners empties the queue, so a listener
 * added while a fetch runs is served by that fetch's notification.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import bolts.Continuation;
import bolts.Task;

public class DeviceIdManager {

    /**
     * True while a resolution is in progress; it is cleared after notification on both paths so a
     * later registerListener can start a new one.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * In-memory copies, filled lazily by getDuid and getGaid from stored values that pass the id
     * check.
     */
    public static volatile String duid;
    public static volatile String gaid;
    public static final LinkedList<Listener> listeners = new LinkedList<>();

    public interface Listener {
        void onDeviceIds(DeviceIds deviceIds);
    }

    public static class DeviceIds {
        public String duid;
        public String gaid;

        public DeviceIds(String duid, String gaid) {
            this.duid = duid;
            this.gaid = gaid;
        }
    }

    public static void registerListener(Context context, Listener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
        // Only one caller wins the compare-and-set; the others just leave their listener queued.
        if (initialized.compareAndSet(false, true)) {
            KvStore.init(context);
            // 是否已经拿到GAID && Duid
            DeviceIds deviceIds = getStoredIds(context);
            if (deviceIds != null) {
                notifyListeners(deviceIds);
                initialized.set(false);
            } else {

                Task.callInBackground(new Callable<DeviceIds>() {
                    @Override
                    public DeviceIds call() {
                        return fetchIds(context);
                    }
                }).continueWith(new Continuation<DeviceIds, Void>() {
                    @Override
                    public Void then(Task<DeviceIds> task) {
                        onIdsFetched(task.getResult());
                        getInitFlag().set(false);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    public static AtomicBoolean getInitFlag() {
        return initialized;
    }

    public static void onIdsFetched(DeviceIds s) {
        notifyListeners(s);
    }

    public static DeviceIds fetchIds(Context context) {
        return generateIds(context);
    }

    public static DeviceIds getStoredIds(Context context) {
        String gaid = readGaid(context);
        // The stored gaid may contain dashes; when no valid duid is stored, one is derived from
        // the gaid and saved.
        if (DeviceIdHelper.isValidIdAllowingDash(gaid, true)) {
            String duid = getDuid(context);
            if (!DeviceIdHelper.isValidId(duid)) {
                duid = formatDuid(gaid);
                saveDuid(context, duid);
                if (TextUtils.isEmpty(duid)) {
                    return null;
                }
            }
            return new DeviceIds(duid, gaid);
        }
        return null;
    }


    public static String readGaid(Context context) {
        return KvStore.getString("sys_gaid");
    }

    public static String getDuid(Context context) {
        if (duid == null) {
            String s = KvStore.getString("app_duid");
            if (DeviceIdHelper.isValidId(s)) {
                duid = s;
            }
        }
        return duid;
    }


    /**
     * Strips dashes, then pads with '0' or truncates to 32 characters; e.g. a 36-character
     * UUID-form id loses its 4 dashes and is already 32, while a 16-character id gets 16 zeros
     * appended.
     */
    public static String formatDuid(String gaid) {
        String duid = gaid.replace("-", "");
        int len = 32 - duid.length();
        if (len > 0) {
            StringBuilder duidBuilder = new StringBuilder(duid);
            for (int i = 0; i < len; i++) {
                duidBuilder.append('0');
            }
            duid = duidBuilder.toString();
        } else if (len < 0) {
            duid = duid.substring(0, 32);
        }
        return duid;
    }

    public static void saveDuid(Context context, String s) {
        KvStore.putString("app_duid", s);
    }

    public static void saveGaid(Context context, String s) {
        KvStore.putString("sys_gaid", s);
    }

    public static void notifyListeners(DeviceIds deviceIds) {
        synchronized (listeners) {
            // The lock is held during callbacks, so another thread registering meanwhile waits; an
            // exception from one listener is printed and the rest are still called.
            while (listeners.size() > 0) {
                Listener l = listeners.poll();
                if (l != null) {
                    try {
                        l.onDeviceIds(deviceIds);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public static DeviceIds generateIds(Context context) {
        String duid;
        // The identifier is the advertising id or, failing that, the DeviceIdHelper id; an empty
        // result gives a null duid and nothing is saved.
        String gaid = getDeviceIdentifier(context);
        if (!TextUtils.isEmpty(gaid)) {
            if (DeviceIdHelper.isValidIdAllowingDash(gaid, true)) {
                duid = getDuid(context);
                if (!DeviceIdHelper.isValidId(duid)) {
                    duid = formatDuid(gaid);
                    saveDuid(context, duid);
                }
            } else {
                // An identifier that fails the check is not used as gaid: a random UUID takes its
                // place and the DeviceIdHelper id becomes the duid.
                gaid = DeviceIdHelper.generateUuid();
                duid = DeviceIdHelper.getDevId(context);
                saveDuid(context, duid);
            }
            saveGaid(context, gaid);
        } else {
            duid = null;
        }

        return new DeviceIds(duid, gaid);
    }

    public static String getDeviceIdentifier(Context context) {
        String aid = AdIdUtils.getAdvertisingId(context);
        if (TextUtils.isEmpty(aid)) {
            aid = DeviceIdHelper.getDevId(context);
        }
        return aid;
    }

    /**
     * Only a stored value that passes the check is cached; otherwise each call reads KvStore
     * again.
     */
    public static String getGaid(Context context) {
        if (TextUtils.isEmpty(gaid)) {
            String gaidRead = readGaid(context);
            if (DeviceIdHelper.isValidIdAllowingDash(gaidRead, true)) {
                gaid = gaidRead;
            }
        }
        return gaid;
    }

}
