package storage;

import com.google.gson.Gson;

import java.io.Reader;

/** One shared Gson for reading the ad SDK's JSON. */
public class JsonHelper {

    private static final JsonHelper INSTANCE = new JsonHelper();

    private final Gson gson = new Gson();

    public static JsonHelper get() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromReader(Reader reader, Class<T> type) {
        return gson.fromJson(reader, type);
    }
}
