/*
 * A should-show report gives the position, placement, type and interval, then the cache counts.
 * Four of the counts share their names with AdCacheStats' getters, and cacheSize and
 * specialCacheSize come from the caller.
 */
package ad.report2

import com.google.gson.JsonObject
import events.AdEvent

data class AdShouldShowReport(
    override val event: AdEvent = AdEvent.AD_SHOULD_SHOW,
    var adPositionId: String? = null,
    var placementId: String? = null,
    var adType: Int = 0,
    var intervalTime: Int = 0,
    var cacheSize: Int = 0,
    var currentUseSize: Int = 0,
    var otherUseSize: Int = 0,
    var singleUseSize: Int = 0,
    var specialCacheSize: Int = 0,
    var loadingSize: Int = 0,
) : AdReport() {
    override fun toJson(): JsonObject {
        return buildBaseJson().apply {
            putField("ad_position_id", adPositionId)
            // The placementId property goes out under the key ad_placement_id.
            putField("ad_placement_id", placementId)
            putField("ad_type", adType)
            putField("interval_time", intervalTime)
            putField("cache_size", cacheSize)
            putField("current_use_size", currentUseSize)
            putField("other_use_size", otherUseSize)
            putField("single_use_size", singleUseSize)
            putField("special_cache_size", specialCacheSize)
            putField("loading_size", loadingSize)
        }
    }
}
