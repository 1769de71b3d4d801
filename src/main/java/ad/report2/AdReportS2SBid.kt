package ad.report2

import ad.bidding.BidResult
import android.util.LongSparseArray
import event.AdEvent
import nb.i_2
import nb.o_2

data class AdReportS2SBid(
        override val event: AdEvent? = AdEvent.S2S_BID,
        var adPlacementId: String? = null,
        var requestString: String = "",
        var bidInfoMap: LongSparseArray<BidResult>? = null,
        var time: Long = 0L
) : AdReport() {
    override fun toJson(): o_2 {
        val eventParams = buildBaseJson()
        putField(eventParams, "request_string", requestString)
        putField(eventParams, "ad_placement_id", adPlacementId)
        putField(eventParams, "request_time", time)

        val result = i_2()
        bidInfoMap?.let {
            for (i in 0 until it.size()) {
                val s2sParams = o_2()
                val bidResult = it.valueAt(i)
                s2sParams.m("instance_id", it.keyAt(i))
                s2sParams.m("ecpm", bidResult.ecpm)
                s2sParams.n("currency", bidResult.adId)
                s2sParams.n("payLoad", bidResult.sourceId)
                result.j(s2sParams)
            }
        }
        putField(eventParams, "response_array", result)

        return eventParams
    }
}
