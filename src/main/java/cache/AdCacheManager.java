package cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import eb.CacheEntry;

import gb.Clock;
import gb.ClockProvider;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 缓存管理器
 * - 判断缓存是否过期
 * - 提供随机延迟
 */
public final class AdCacheManager {
    public static AdCacheManager instance;

    /** 提前判定过期的余量：1 小时 */
    public static final long expireSeconds = TimeUnit.HOURS.toSeconds(1);

    /** ID 格式校验正则 */
    public static final Pattern idPattern = Pattern.compile("\\AA[\\w-]{38}\\z");

    public final Clock clock;

    public AdCacheManager(Clock clock) {
        this.clock = clock;
    }

    /**
     * 缓存为空，或在余量时间内即将过期
     */
    public boolean isExpired(@NonNull CacheEntry entry) {
        // 缓存内容为空
        if (TextUtils.isEmpty(entry.getContent())) {
            return true;
        }
        // Counts an entry as expired once less than an hour is left. Example: created 1000,
        // lifetime 7200, now 5000 gives 8200 < 8600, so it is expired.
        return entry.getCreatedSeconds() + entry.getExpiresInSeconds() < nowSeconds() + expireSeconds;
    }

    /**
     * 在 0~1000ms 之间生成随机延迟
     */
    public long randomDelay() {
        // Math.random() is below 1, so the result is 0 to 999.
        return (long) (Math.random() * 1000);
    }

    public long nowSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(nowMillis());
    }

    public long nowMillis() {
        return clock.currentTimeMillis();
    }

    public static AdCacheManager getDefault() {
        return getInstance(ClockProvider.getClock());
    }

    /**
     * 获取单例实例
     */
    public static AdCacheManager getInstance(Clock clock) {
        // There is no synchronization, and the clock from the first call is kept; clocks passed in
        // later calls are ignored.
        if (instance == null) {
            instance = new AdCacheManager(clock);
        }
        return instance;
    }

    public static boolean hasSeparator(@Nullable String str) {
        return str != null && str.contains(":");
    }

    /** 校验 ID 是否以 A 开头且长度为 39 位 */
    public static boolean isValidId(@Nullable String id) {
        // matches() must cover the whole string, so a longer string that starts with a valid ID is
        // rejected.
        return id != null && idPattern.matcher(id).matches();
    }
}
