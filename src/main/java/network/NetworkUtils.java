package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonArray;

import app.analysis.ServerTimeSync;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Network state and the app's one HTTP client (its server clock follows the responses' Date header). */
public class NetworkUtils {
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(ServerTimeSync.getInstance().asInterceptor())
            .build();

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return false;
        }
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
