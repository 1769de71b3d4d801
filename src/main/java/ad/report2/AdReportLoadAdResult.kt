/*
 * Load-result report whose toJson adds this data class's ad identity, step, timing and status
 * fields to the shared base JSON.
 */
package ad.report2

import events.AdEvent
import com.google.gson.JsonObject
import java.util.UUID

/**
 * As a data class, its equals and hashCode cover only these constructor properties, not the
 * inherited strategy or country fields.
 */
data class AdReportLoadAdResult(
        override val event: AdEvent? = AdEvent.AD_LOAD_RESULT,
        var adId: String? = null,
        var uuid: UUID? = null,
        var adPlacementId: String? = null,
        var adPlatform: Int = 0,
        var adUsingCacheUnitId: String? = null,
        var adStep: String? = null,
        var adType: Int = 0,
        var loadTime: Long = 0L,
        var status: Int = 0,
        var instanceId: Long = 0L,
        var firstLoadedAdDataTime: Long = 0L
): AdReport() {
    /**
     * uuid goes through putField's fallback branch and is written as a string. A null adId,
     * placement, step or uuid is omitted, while the Int and Long fields are written even at 0.
     * firstLoadedAdDataTime appears under first_loaded_ad_time.
     */
    override fun toJson(): JsonObject {
        val eventParams = buildBaseJson()
        putField(eventParams, "ad_id", adId)
        putField(eventParams, "uuid", uuid)
        putField(eventParams, "ad_placement_id", adPlacementId)
        putField(eventParams, "ad_platform", adPlatform)
        putField(eventParams, "ad_step", adStep)
        putField(eventParams, "ad_type", adType)
        putField(eventParams, "load_time", loadTime)
        putField(eventParams, "status", status)
        putField(eventParams, "instance_id", instanceId)
        putField(eventParams, "first_loaded_ad_time", firstLoadedAdDataTime)
        return eventParams
    }
}
