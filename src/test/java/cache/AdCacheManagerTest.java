package cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eb.CacheEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdCacheManagerTest {

    @Test
    public void entryCountsAsExpiredWithinAnHourOfItsEnd() {
        long now = 1_700_000_000L;
        // The clock reads milliseconds while the entry's times are in seconds, hence now * 1000.
        AdCacheManager manager = new AdCacheManager(() -> now * 1000);

        // With 3601 s left the entry is just past the one-hour margin; with 3599 s it falls inside
        // it. An empty token counts as expired even with a day left.
        assertFalse(manager.isExpired(new CacheEntry("token", now, 3601)));
        assertTrue(manager.isExpired(new CacheEntry("token", now, 3599)));
        assertTrue(manager.isExpired(new CacheEntry("", now, 86400)));
    }

    @Test
    public void noTextHasNoSeparatorAndIsNoValidId() {
        assertFalse(AdCacheManager.hasSeparator(null));
        assertFalse(AdCacheManager.isValidId(null));
    }
}
