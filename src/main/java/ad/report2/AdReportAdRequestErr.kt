/*
 * A failed-request report gives the ad, placement and platform and the step that failed. It
 * carries two error codes and a message: the adErr fields and the third-party error code.
 */
package ad.report2

import java.util.UUID
import com.google.gson.JsonObject
import events.AdEvent

data class AdReportAdRequestErr(
    override val event: AdEvent = AdEvent.AD_REQUEST_ERR,
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    var adStep: String? = null,
    var adType: Int = 0,
    var adErrCode: Int = 0,
    var adErrMsg: String? = null,
    var adThirdErrCode: Int = 0,
) : AdReport() {
    /**
     * The keys follow the property order, and adThirdErrCode goes out as ad_third_err_code beside
     * ad_err_code.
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
            putField("ad_err_code", adErrCode)
            putField("ad_err_msg", adErrMsg)
            putField("ad_third_err_code", adThirdErrCode)
        }
    }
}
