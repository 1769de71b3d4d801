package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import core.SdkContext;

/** The ad SDK's connectivity checks, on the SDK's context. */
public class NetworkUtil {

    static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork(SdkContext.getInstance().getContext());
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isAvailable() {
        return isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork(SdkContext.getInstance().getContext());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
