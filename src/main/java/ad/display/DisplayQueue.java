package ad.display;

import java.util.LinkedList;

/**
 * Show requests that found no ad, first in first out, kept until a pool fills (the pool then takes the head and
 * shows it) or empties (the head is dropped). A request waits as long as a loader's load may take (30 s).
 */
public class DisplayQueue<T extends DisplayQueue.Request> {

    public static final long EXPIRE_MILLIS = 30_000L;

    public static class Request {
        public final long time = System.currentTimeMillis();
    }

    private final LinkedList<T> requests = new LinkedList<>();

    protected synchronized void add(T request) {
        requests.add(request);
    }

    public synchronized int size() {
        return requests.size();
    }

    /** Takes the oldest request off the queue, or null. */
    public synchronized T poll() {
        return requests.poll();
    }

    public boolean isExpired(T request) {
        return System.currentTimeMillis() - request.time > EXPIRE_MILLIS;
    }
}
