package ad.report;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/** The ad SDK's one OkHttp client and its JSON body type. */
public class HttpClient {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    public static MediaType getJsonMediaType() {
        return JSON;
    }
}
