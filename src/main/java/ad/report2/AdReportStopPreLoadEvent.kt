/*
 * Report sent when preloading stops. toJson turns the available and loading ad lists into two JSON
 * arrays of identically shaped per-ad objects. For each list it also counts the entries whose
 * platformId is 4 and writes both counts.
 */
package ad.report2

import com.garvotia.android.multi.ad.data.AdDataInfo
import events.AdEvent
import com.google.gson.JsonArray
import com.google.gson.JsonObject

data class AdReportStopPreLoadEvent (
        override val event: AdEvent? = AdEvent.STOP_PRELOAD,
        var availableList: List<AdDataInfo>? = null,
        var loadingList: List<AdDataInfo>? = null
) : AdReport() {
    override fun toJson(): JsonObject {
        val eventParams = buildBaseJson()

        // Example: three available ads with platform ids 4, 2 and 4 give an ad_available_list of
        // three objects and an ad_available_admob_count of 2.
        var admobCount = 0
        val infoList = JsonArray()

        availableList?.forEach { adDataInfo ->
            val info = JsonObject()
            info.addProperty("ad_id", adDataInfo.adId)
            info.addProperty("instance_id", adDataInfo.instanceId)
            info.addProperty("ad_platform", adDataInfo.platformId)
            info.addProperty("ad_ecpm", adDataInfo.realEcpm)
            info.addProperty("ad_placement_id", adDataInfo.placementId)
            info.addProperty("ad_type", adDataInfo.controllerDataAdType)

            infoList.add(info)
            // 平台 id 为 4 的计入 AdMob 数量
            if (adDataInfo.platformId == 4) {
                admobCount++
            }
        }

        // A null list still yields an empty array, and putField writes it because a JsonElement is
        // never skipped.
        putField(eventParams, "ad_available_list", infoList)

        // This local array shadows the loadingList property, which is why the property is read
        // through this.loadingList below.
        val loadingList = JsonArray()

        var loadingAdmobCount = 0
        this.loadingList?.forEach { adDataInfo ->
            val info = JsonObject()
            info.addProperty("ad_id", adDataInfo.adId)
            info.addProperty("instance_id", adDataInfo.instanceId)
            info.addProperty("ad_platform", adDataInfo.platformId)
            info.addProperty("ad_ecpm", adDataInfo.realEcpm)
            info.addProperty("ad_placement_id", adDataInfo.placementId)
            info.addProperty("ad_type", adDataInfo.controllerDataAdType)

            loadingList.add(info)
            if (adDataInfo.platformId == 4) {
                loadingAdmobCount++
            }
        }

        // Both counts are written even when 0, since putField writes every Number.
        putField(eventParams, "ad_available_admob_count", admobCount)
        putField(eventParams, "ad_loading_admob_count", loadingAdmobCount)

        putField(eventParams, "ad_loading_list", loadingList)

        return eventParams
    }
}
