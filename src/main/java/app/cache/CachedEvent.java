package app.cache;

/** One event waiting in the cache: its id, its batch level and its JSON text. */
public class CachedEvent {
    public long id;
    public int level;
    public String data;

    public CachedEvent(long id, int level, String data) {
        this.id = id;
        this.level = level;
        this.data = data;
    }
}
