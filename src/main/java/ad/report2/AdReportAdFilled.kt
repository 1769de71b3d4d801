/*
 * Models one ad-filled report as a mutable data class whose JSON is the base object from
 * buildBaseJson plus thirteen ad fields under snake_case keys. Callers set the vars after
 * construction and then call toJson, which reads their current values.
 */
package ad.report2

import java.util.UUID
import com.google.gson.JsonObject
import events.AdEvent

data class AdReportAdFilled(
    override val event: AdEvent = AdEvent.AD_FILLED,
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0,
    var adPositionId: String? = null,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    var adStep: String? = null,
    var adType: Int = 0,
    var adFilledTime: Long = 0,
    var revenue: Double = 0.0,
    var currency: String? = null,
    var precision: Int = 0,
    var forecastLevel: Int = 0,
) : AdReport() {
    /**
     * Writes ad_platform straight after ad_id rather than in constructor order, and adds
     * forecast_level, which the immediately-filled report lacks.
     */
    override fun toJson(): JsonObject {
        return buildBaseJson().apply {
            putField("ad_id", adId)
            putField("ad_platform", adPlatform)
            putField("uuid", uuid)
            putField("instance_id", instanceId)
            putField("ad_position_id", adPositionId)
            putField("ad_placement_id", adPlacementId)
            putField("ad_step", adStep)
            putField("ad_type", adType)
            putField("ad_filled_time", adFilledTime)
            putField("revenue", revenue)
            putField("currency", currency)
            putField("precision", precision)
            putField("forecast_level", forecastLevel)
        }
    }
}
