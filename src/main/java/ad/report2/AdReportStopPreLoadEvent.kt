package ad.report2

import com.garvotia.android.multi.ad.data.AdDataInfo
import event.AdEvent
import nb.i_2
import nb.o_2

data class AdReportStopPreLoadEvent (
        override val event: AdEvent? = AdEvent.STOP_PRELOAD,
        var availableList: List<AdDataInfo>? = null,
        var loadingList: List<AdDataInfo>? = null
) : AdReport() {
    override fun toJson(): o_2 {
        val eventParams = buildBaseJson()

        var admobCount = 0
        val infoList = i_2()

        availableList?.forEach { adDataInfo ->
            val info = o_2()
            info.n("ad_id", adDataInfo.adId)
            info.m("instance_id", adDataInfo.instanceId)
            info.m("ad_platform", adDataInfo.platformId)
            info.m("ad_ecpm", adDataInfo.realEcpm)
            info.n("ad_placement_id", adDataInfo.placementId)
            info.m("ad_type", adDataInfo.controllerDataAdType)

            infoList.j(info)
            // 平台 id 为 4 的计入 AdMob 数量
            if (adDataInfo.platformId == 4) {
                admobCount++
            }
        }

        putField(eventParams, "ad_available_list", infoList)

        val loadingList = i_2()

        var loadingAdmobCount = 0
        this.loadingList?.forEach { adDataInfo ->
            val info = o_2()
            info.n("ad_id", adDataInfo.adId)
            info.m("instance_id", adDataInfo.instanceId)
            info.m("ad_platform", adDataInfo.platformId)
            info.m("ad_ecpm", adDataInfo.realEcpm)
            info.n("ad_placement_id", adDataInfo.placementId)
            info.m("ad_type", adDataInfo.controllerDataAdType)

            loadingList.j(info)
            if (adDataInfo.platformId == 4) {
                loadingAdmobCount++
            }
        }

        putField(eventParams, "ad_available_admob_count", admobCount)
        putField(eventParams, "ad_loading_admob_count", loadingAdmobCount)

        putField(eventParams, "ad_loading_list", loadingList)

        return eventParams
    }
}
