package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.gson.JsonArray;

import app.analysis.ServerTimeSync;
import core.SdkContext;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Network state and the app's one HTTP client (its server clock follows the responses' Date header), also the ad SDK's
 * (ad.report.HttpClient). The ad SDK asks without a context (core.SdkContext's is used); its operator code (MCC+MNC)
 * is read once when the SDK starts.
 */
public class NetworkUtils {
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(ServerTimeSync.getInstance().asInterceptor())
            .build();

    static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager.getActiveNetworkInfo();
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(SdkContext.getInstance().getContext());
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork(SdkContext.getInstance().getContext());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static volatile String mccMnc;

    public static void initNetwork(Context context) {
        mccMnc = readMccMnc(context);
    }

    /** The mobile network's operator code, e.g. "51010" ("" when there is none). */
    public static String getMccmnc(Context context) {
        if (mccMnc == null) {
            mccMnc = readMccMnc(context);
        }
        return mccMnc;
    }

    public static String getMccMnc(Context context) {
        return getMccmnc(context);
    }

    private static String readMccMnc(Context context) {
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    /** POSTs the events as a JSON array; channel is the app's version code, sent as the "channel" header. */
    public static void post(Context context, JsonArray payload, String url, int channel, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .header("channel", String.valueOf(channel))
                .post(RequestBody.create(payload.toString(), JSON))
                .build();
        client.newCall(request).enqueue(callback);
    }
}
