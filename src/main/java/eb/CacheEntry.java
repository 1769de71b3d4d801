package eb;

/** A cached value with the time it was created and how long it stays valid, both in seconds. */
public final class CacheEntry {
    private final String content;
    private final long createdSeconds;
    private final long expiresInSeconds;

    public CacheEntry(String content, long createdSeconds, long expiresInSeconds) {
        this.content = content;
        this.createdSeconds = createdSeconds;
        this.expiresInSeconds = expiresInSeconds;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedSeconds() {
        return createdSeconds;
    }

    public long getExpiresInSeconds() {
        return expiresInSeconds;
    }
}
