/*
 * A show-failed report gives the ad's position, placement and type, with the failure reason as an
 * int under ad_failed_reason, on top of the base JSON.
 */
package ad.report2

import com.google.gson.JsonObject
import events.AdEvent

data class AdShowFailedReport(
    override val event: AdEvent = AdEvent.AD_SHOW_FAILED,
    var adPositionId: String? = null,
    var adPlacementId: String? = null,
    var adType: Int = 0,
    var adFailedReason: Int = 0,
) : AdReport() {
    override fun toJson(): JsonObject {
        return buildBaseJson().apply {
            putField("ad_position_id", adPositionId)
            putField("ad_placement_id", adPlacementId)
            putField("ad_type", adType)
            putField("ad_failed_reason", adFailedReason)
        }
    }
}
