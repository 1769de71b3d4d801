/*
 * Ad show report whose toJson adds the show flag, placement, position, platform, type, step, uuid,
 * ad id and instance id to the shared base JSON.
 */
package ad.report2

import events.AdEvent
import com.google.gson.JsonObject
import java.util.UUID

/**
 * 广告展示事件
 */
data class AdReportManagerAdShow(
        override val event: AdEvent? = AdEvent.MANAGER_AD_SHOW,
        var adShow: Int = 0,
        var adPlacementId: String? = null,
        var adPlatform: Int = 0,
        var adPositionId: String? = null,
        var adType: Int = 0,
        var adStep: String? = null,
        var uuid: UUID? = null,
        var adId: String? = null,
        var instanceId: Long = 0L
): AdReport() {
    /**
     * The same skip rule applies here: null strings and a null uuid are left out. adShow,
     * adPlatform, adType and instanceId are written even when 0.
     */
    override fun toJson(): JsonObject {
        val eventParams = buildBaseJson()

        putField(eventParams, "ad_show", adShow)
        putField(eventParams, "ad_placement_id", adPlacementId)
        putField(eventParams, "ad_platform", adPlatform)
        putField(eventParams, "ad_position_id", adPositionId)
        putField(eventParams, "ad_type", adType)
        putField(eventParams, "ad_step", adStep)
        putField(eventParams, "uuid", uuid)
        putField(eventParams, "ad_id", adId)
        putField(eventParams, "instance_id", instanceId)

        return eventParams
    }
}
