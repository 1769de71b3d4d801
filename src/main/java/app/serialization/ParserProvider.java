/*
 * Hands out one shared Gson, which EventCache uses for its file.
 */
package app.serialization;

import com.google.gson.Gson;

public class ParserProvider {
    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }
}
