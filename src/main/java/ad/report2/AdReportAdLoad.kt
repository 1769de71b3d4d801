/*
 * Ad-load report that adds placement, type, activity flag and uuid to the base JSON.
 */
package ad.report2

import java.util.UUID
import com.google.gson.JsonObject
import events.AdEvent

data class AdReportAdLoad(
    override val event: AdEvent = AdEvent.AD_LOAD,
    var adPlacementId: String? = null,
    var adType: Int = 0,
    val isActivity: Int = 0,
    var uuid: UUID? = null,
) : AdReport() {
    override fun toJson(): JsonObject {
        return buildBaseJson().apply {
            putField("ad_placement_id", adPlacementId)
            putField("ad_type", adType)
            putField("is_activity", isActivity)
            putField("uuid", uuid)
        }
    }
}
