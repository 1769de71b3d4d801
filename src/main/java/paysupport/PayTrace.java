/*
 * Stores one int per product in the "pay_trace" preferences, keyed by SkuMapper.cacheKey(type,
 * sku). getStatus returns 0 when nothing has been recorded.
 */
package paysupport;

import android.content.Context;
import android.content.SharedPreferences;

import payutil.SkuMapper;

/**
 * 记录每个商品最近一次发起的是正常购买(0)还是补单(1)
 */
public class PayTrace {
    private static SharedPreferences prefs() {
        // Needs AppContext.init to have run first, because context is null before it.
        return AppContext.instance.context.getSharedPreferences("pay_trace", Context.MODE_PRIVATE);
    }

    public static void record(String type, String sku, int resume) {
        prefs().edit().putInt(SkuMapper.cacheKey(type, sku), resume).apply();
    }

    public static int getStatus(String type, String sku) {
        return prefs().getInt(SkuMapper.cacheKey(type, sku), 0);
    }
}
