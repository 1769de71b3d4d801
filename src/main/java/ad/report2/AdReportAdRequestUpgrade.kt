/*
 * An upgrade report pairs the requested ad (id, instance, platform) with a level ad described by
 * the level_ fields. It also carries the placement, type, uuid and an int upgrade value.
 */
package ad.report2

import java.util.UUID
import com.google.gson.JsonObject
import events.AdEvent

data class AdReportAdRequestUpgrade(
    override val event: AdEvent = AdEvent.AD_REQUEST_UPGRADE,
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    var adType: Int = 0,
    var upgrade: Int = 0,
    var levelAdId: String? = null,
    var levelInstanceId: Long = 0,
    var levelAdPlatform: Int = 0,
) : AdReport() {
    /**
     * The requested ad's fields come first and the three level_ fields last, in property order.
     */
    override fun toJson(): JsonObject {
        return buildBaseJson().apply {
            putField("ad_id", adId)
            putField("uuid", uuid)
            putField("instance_id", instanceId)
            putField("ad_placement_id", adPlacementId)
            putField("ad_platform", adPlatform)
            putField("ad_type", adType)
            putField("upgrade", upgrade)
            putField("level_ad_id", levelAdId)
            putField("level_instance_id", levelInstanceId)
            putField("level_ad_platform", levelAdPlatform)
        }
    }
}
