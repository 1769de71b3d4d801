/*
 * Ad-request report that holds the ids, placement, platform, step and type of one request and
 * writes them onto the base JSON under snake_case keys.
 */
package ad.report2

import java.util.UUID
import com.google.gson.JsonObject
import events.AdEvent

data class AdReportAdRequest (
    override val event: AdEvent = AdEvent.AD_REQUEST,
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    var adStep: String? = null,
    var adType: Int = 0,
): AdReport() {

    /**
     * Unlike the filled reports, it writes no position id, fill time or revenue fields.
     */
    override fun toJson(): JsonObject {
        return buildBaseJson().apply {
            putField("ad_id", adId)
            putField("uuid", uuid)
            putField("instance_id", instanceId)
            putField("ad_placement_id", adPlacementId)
            putField("ad_platform", adPlatform)
            putField("ad_step", adStep)
            putField("ad_type", adType)
        }
    }

}
