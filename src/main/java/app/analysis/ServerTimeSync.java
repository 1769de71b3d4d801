/*
 * Estimates server time as an OkHttp interceptor. Each request is timed on the monotonic
 * elapsedRealtime clock, and the response with the smallest round trip so far sets an offset
 * between its Date header and elapsedRealtime. currentTimeMillis adds that offset to
 * elapsedRealtime, falling back to the device clock until a sync has happened or when
 * isOffsetValid rejects the corrected value.
 */
package app.analysis;

import android.os.SystemClock;

import java.io.IOException;
import java.util.Date;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ServerTimeSync implements Interceptor {
    public static final ServerTimeSync INSTANCE = new ServerTimeSync();
    public long offsetMillis;
    public volatile long bestDelay = Long.MAX_VALUE;
    public boolean synced;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = SystemClock.elapsedRealtime();
        Response response = chain.proceed(request);
        long delay = SystemClock.elapsedRealtime() - start;
        syncFromResponse(delay, response.headers());
        return response;
    }

    public synchronized long currentTimeMillis() {
        long now = System.currentTimeMillis();
        if (!synced) {
            return now;
        }
        // Example: a Date of 1,000,000 ms seen at elapsedRealtime 200 gives offset 999,800; at
        // elapsedRealtime 1,200 this yields 1,001,000.
        long corrected = offsetMillis + SystemClock.elapsedRealtime();
        return isOffsetValid(corrected, now) ? corrected : now;
    }

    public final void syncFromResponse(long delay, Headers headers) {
        // The first response is always accepted because bestDelay starts at Long.MAX_VALUE; later
        // ones count only when strictly faster, so 300 ms replaces 450 ms but not another 300 ms.
        if (headers == null || delay >= bestDelay) {
            return;
        }
        try {
            Date serverDate = headers.getDate("Date");
            if (serverDate != null) {
                setServerTime(serverDate.getTime());
                // bestDelay is updated only after a Date header was parsed and applied, so a
                // response without one never blocks later syncs.
                bestDelay = delay;
            }
        } catch (Throwable ignored) {

        }
    }

    public final synchronized void setServerTime(long serverMillis) {
        offsetMillis = serverMillis - SystemClock.elapsedRealtime();
        synced = true;
    }

    // True when the local clock lies outside [corrected, corrected + bestDelay / 3].
    public final boolean isOffsetValid(long corrected, long now) {
        long delay = bestDelay;
        return delay != Long.MAX_VALUE && (now < corrected || now > corrected + (delay / 3));
    }

    public static long now() {
        return INSTANCE.currentTimeMillis();
    }

    public static ServerTimeSync getInstance() {
        return INSTANCE;
    }

    public Interceptor asInterceptor() {
        return this;
    }
}
