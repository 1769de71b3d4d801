/*
 * Every public method takes the object's lock, and each change rewrites the whole file. Until load
 * sets the file, save does nothing, so earlier adds stay in memory only. Callers take a batch from
 * nextBatch, upload it, then pass it to remove, which drops events by id.
 */
package app.cache;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import app.event.EventBatch;
import app.serialization.ParserProvider;

/**
 * The events not yet uploaded, kept in a file of the app's files dir so that they survive a restart.
 * Every event gets the one default level (callers pass none); a batch holds the oldest events of one level.
 */
public class EventCache {
    public static final int DEFAULT_LEVEL = 1;
    public static final int MAX_BATCH = 50;

    private final List<CachedEvent> events = new ArrayList<>();
    private File file;

    public synchronized void load(Context context) {
        file = new File(context.getFilesDir(), "event_cache.json");
        if (!file.exists()) {
            return;
        }
        try (Reader reader = new FileReader(file)) {
            List<CachedEvent> saved = ParserProvider.get().fromJson(reader, new TypeToken<List<CachedEvent>>() {}.getType());
            if (saved != null) {
                // Saved events go in front of any added before load, so the oldest stay first.
                events.addAll(0, saved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This rewrites the file, so events added before load are persisted too.
        save();
    }

    public synchronized void add(JsonElement data) {
        // The id is the UUID's high 64 bits, and remove matches by id.
        events.add(new CachedEvent(UUID.randomUUID().getMostSignificantBits(), DEFAULT_LEVEL, data.toString()));
        save();
    }

    public synchronized void remove(List<CachedEvent> sent) {
        Set<Long> ids = new HashSet<>();
        for (CachedEvent event : sent) {
            ids.add(event.id);
        }
        // Ids that are not in the list are ignored, and an empty list removes nothing but still
        // rewrites the file.
        events.removeIf(event -> ids.contains(event.id));
        save();
    }

    public synchronized EventBatch nextBatch() {
        if (events.isEmpty()) {
            return null;
        }
        EventBatch batch = new EventBatch(events.get(0).level);
        for (CachedEvent event : events) {
            // This stops at MAX_BATCH, so with 120 cached events the batch holds the first 50.
            if (batch.size() >= MAX_BATCH) {
                break;
            }
            batch.addEvent(event);
        }
        return batch;
    }

    public synchronized int count() {
        return events.size();
    }

    private void save() {
        if (file == null) {
            return;
        }
        try (Writer writer = new FileWriter(file)) {
            ParserProvider.get().toJson(events, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
