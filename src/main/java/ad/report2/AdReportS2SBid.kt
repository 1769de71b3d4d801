/*
 * Report of a server-to-server bid round. toJson writes the request string, placement and time,
 * then turns each bid map entry into an object inside response_array.
 */
package ad.report2

import ad.bidding.BidResult
import android.util.LongSparseArray
import events.AdEvent
import com.google.gson.JsonArray
import com.google.gson.JsonObject

data class AdReportS2SBid(
        override val event: AdEvent? = AdEvent.S2S_BID,
        var adPlacementId: String? = null,
        var requestString: String = "",
        var bidInfoMap: LongSparseArray<BidResult>? = null,
        var time: Long = 0L
) : AdReport() {
    override fun toJson(): JsonObject {
        val eventParams = buildBaseJson()
        // The default empty requestString is dropped by putField, so request_string is absent
        // unless it is set.
        putField(eventParams, "request_string", requestString)
        putField(eventParams, "ad_placement_id", adPlacementId)
        putField(eventParams, "request_time", time)

        // response_array is always written, as an empty array when bidInfoMap is null or empty,
        // because putField skips only nulls and empty strings.
        val result = JsonArray()
        bidInfoMap?.let {
            for (i in 0 until it.size()) {
                val s2sParams = JsonObject()
                val bidResult = it.valueAt(i)
                // The sparse array key becomes instance_id, and bidToken is sent under payLoad.
                s2sParams.addProperty("instance_id", it.keyAt(i))
                s2sParams.addProperty("ecpm", bidResult.ecpm)
                s2sParams.addProperty("currency", bidResult.currency)
                s2sParams.addProperty("payLoad", bidResult.bidToken)
                result.add(s2sParams)
            }
        }
        putField(eventParams, "response_array", result)

        return eventParams
    }
}
