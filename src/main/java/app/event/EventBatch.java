/*
 * Groups cached events of one level for a single upload and turns their stored JSON text back into
 * a JSON array for the request body.
 */
package app.event;

import app.serialization.ParserProvider;

import java.util.ArrayList;
import java.util.List;

import app.cache.CachedEvent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class EventBatch {
    public final List<CachedEvent> events;
    public final int level;

    public EventBatch(int level) {
        this.events = new ArrayList<>(5);
        this.level = level;
    }

    /**
     * A null batch counts as empty, so callers can test a batch before checking it for null.
     */
    public static boolean isEmpty(EventBatch batch) {
        return batch == null || batch.size() == 0;
    }

    public boolean addEvent(CachedEvent event) {
        // Null events and events of another level are refused, so a batch never mixes levels.
        if (event == null || event.level != level) return false;
        events.add(event);
        return true;
    }

    public int size() {
        return events.size();
    }

    public int getLevel() {
        return level;
    }

    public List<CachedEvent> getEvents() {
        // The internal list itself is returned, not a copy, so callers see and cause changes to
        // the batch.
        return events;
    }

    public JsonArray toJsonArray() {
        JsonArray array = new JsonArray();
        Gson parser = ParserProvider.get();
        for (CachedEvent e : events) {
            // Each event's stored data string is parsed with the shared Gson so it is nested as
            // JSON rather than as a quoted string.
            array.add(parser.fromJson(e.data, JsonElement.class));
        }
        return array;
    }
}
