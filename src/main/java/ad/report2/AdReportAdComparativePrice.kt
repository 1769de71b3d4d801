/*
 * Serialises a snapshot of the placement and load-success fields, plus one entry for each loader
 * in adCacheList.
 */
package ad.report2

import ad.cache.AbstractAdLoader
import java.util.UUID
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import events.AdEvent

/**
 * 比价：加载成功时缓存中的各个广告
 */
data class AdReportAdComparativePrice(
    override val event: AdEvent = AdEvent.AD_COMPARATIVE_PRICE,
    var uuid: UUID? = null,
    var adCacheList: List<AbstractAdLoader<*>>? = null,
    var loadAdSuccessTime: Long = 0,
    var instanceId: Long = 0,
    var adPlacementId: String? = null,
    var adType: Int = 0,
) : AdReport() {
    override fun toJson(): JsonObject {
        return buildBaseJson().apply {
            putField("uuid", uuid)
            putField("load_ad_success_time", loadAdSuccessTime)
            putField("instance_id", instanceId)
            putField("ad_placement_id", adPlacementId)
            putField("ad_type", adType)
            val caches = JsonArray()
            // A null list writes an empty array.
            adCacheList?.forEach { cache ->
                val adDataInfo = cache.adInfo ?: return@forEach
                val info = JsonObject()
                info.addProperty("ad_id", adDataInfo.adId)
                info.addProperty("instance_id", adDataInfo.instanceId)
                info.addProperty("ad_platform", adDataInfo.platformId)
                // The entry takes realEcpm, not the weighted eCPM that AdPicker ranks by.
                info.addProperty("ad_ecpm", adDataInfo.realEcpm)
                caches.add(info)
            }
            // The array is always written, even when empty.
            putField("ad_cache_list", caches)
        }
    }
}
