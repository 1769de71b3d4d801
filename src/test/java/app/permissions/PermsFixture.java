package app.permissions;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;

import com.airbnb.lottie.LottieAnimationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the permission tests share: the events EventLogger sends, the click guard, the main looper, Lottie loads. */
public final class PermsFixture {
    private PermsFixture() {}

    /** Sends every permission event to the returned list as "name" or "name:KEY_FROM". */
    public static List<String> recordEvents() {
        List<String> events = new ArrayList<>();
        // Replaces any earlier logger, so only the list from the latest call fills. A null bundle
        // is recorded as the bare name.
        EventLogger.INSTANCE.setLogger((id, bundle) ->
                events.add(bundle == null ? id.name() : id.name() + ":" + bundle.getString("KEY_FROM")));
        return events;
    }

    /**
     * KEY_FROM is the key recordEvents reads back, so every event carries this value.
     */
    public static Bundle from(String from) {
        Bundle b = new Bundle();
        b.putString("KEY_FROM", from);
        return b;
    }

    /** AppUtil ignores clicks less than 300 ms apart (on the Robolectric clock here): start each click afresh. */
    public static void allowClick() throws Exception {
        java.lang.reflect.Field f = AppUtil.class.getDeclaredField("LAST_CLICK_TIME");
        f.setAccessible(true);
        // One second back is well past the 300 ms window, so the next click counts.
        f.setLong(null, System.currentTimeMillis() - 1000);
    }

    /** PermissionUtils remembers the OEM check it made: each test checks afresh. */
    public static void clearOemCheck() throws Exception {
        java.lang.reflect.Field cache = PermissionUtils.class.getDeclaredField("cachedOemCheck");
        cache.setAccessible(true);
        // Null makes the next call check the manufacturer again.
        cache.set(null, null);
    }

    /**
     * Advances the Robolectric clock by millis and runs everything that falls due.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits (wall clock, up to 5 s) for work posted from other threads to reach the main looper. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms (about 5 s). It may return with done still false, so callers
        // assert afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void awaitComposition(LottieAnimationView view) throws InterruptedException {
        idleUntil(() -> view.getComposition() != null);
    }

    /** A launcher that keeps what it was asked to launch. */
    public static final class Launcher extends ActivityResultLauncher<android.content.Intent> {
        public final List<android.content.Intent> launched = new ArrayList<>();

        @Override
        public void launch(android.content.Intent input, ActivityOptionsCompat options) {
            launched.add(input);
        }

        @Override
        public void unregister() {}

        @Override
        public ActivityResultContract<android.content.Intent, ?> getContract() {
            return null;
        }
    }
}
