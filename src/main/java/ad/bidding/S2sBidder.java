package ad.bidding;

import android.content.Context;
import android.util.LongSparseArray;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.bid.bean.BidResponse;
import com.garvotia.android.multi.bid.bean.BidS2SResultResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import ad.report.AdReporter;
import network.NetworkUtils;
import ads.sdk.AdConfigProvider;
import ads.sdk.RequestBuilder;
import logging.AdLogger;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import request.AdRequestConfig;
import storage.JsonHelper;
import tasks.TaskExecutor;

/**
 * Server-to-server bidding (bid_type 1): asks the ad server for prices of the placement's instances, off the main
 * thread; instances without a bid are left out of the answer.
 */
public class S2sBidder {

    private static final S2sBidder INSTANCE = new S2sBidder();

    public interface S2sCallback {
        void onBidsReceived(LongSparseArray<BidResult> bidResults);
    }

    public static S2sBidder getInstance() {
        return INSTANCE;
    }

    /**
     * The callback runs inside the TaskExecutor task, not on the caller's stack. It always gets a
     * map, which is empty when nothing bid or the request failed.
     */
    public void requestBids(Context context, String placementId, List<AdDataInfo> adList, S2sCallback callback) {
        TaskExecutor.execute(() -> callback.onBidsReceived(bid(context, placementId, adList)));
    }

    private LongSparseArray<BidResult> bid(Context context, String placementId, List<AdDataInfo> adList) {
        LongSparseArray<BidResult> results = new LongSparseArray<>();
        long start = System.currentTimeMillis();
        // Declared outside the try so the report gets whatever body arrived. It stays empty if the
        // call failed before the body was read.
        String body = "";
        try {
            JsonArray instances = new JsonArray();
            // Each instance is sent as its instance id, its network's platform id and its ad id as
            // instance_key.
            for (AdDataInfo adData : adList) {
                JsonObject instance = new JsonObject();
                instance.addProperty("instance_id", adData.getInstanceId());
                instance.addProperty("adn_id", adData.getPlatformId());
                instance.addProperty("instance_key", adData.getAdId());
                instances.add(instance);
            }
            JsonObject json = new JsonObject();
            json.addProperty("placement_id", placementId);
            json.add("instances", instances);
            AdRequestConfig config = AdConfigProvider.getInstance().getPrimaryConfig();
            Request request = RequestBuilder.buildRequest(context, config, config.getBaseUrl() + "/v4/bid")
                    .post(RequestBody.create(json.toString(), NetworkUtils.JSON)).build();
            // try-with-resources closes the response even when reading the body throws.
            try (Response response = NetworkUtils.client.newCall(request).execute()) {
                body = response.body() != null ? response.body().string() : "";
            }
            BidResponse bidResponse = JsonHelper.get().fromJson(body, BidResponse.class);
            if (bidResponse != null && bidResponse.isSuccess() && bidResponse.getData() != null && bidResponse.getData().getResults() != null) {
                for (BidS2SResultResponse result : bidResponse.getData().getResults()) {
                    // Only results that carry a bid go in, keyed by instance id. A later result
                    // with the same id replaces the earlier one.
                    if (result.getData() != null && result.getData().getBid() != null) {
                        results.put(result.getInstanceId(), new BidResult(result.getData().getBid().getPrice(),
                                result.getData().getCur(), result.getData().getBid().getPayload(), null));
                    }
                }
            }
        } catch (Throwable t) {
            // Network and parse failures are only logged. Results already put in the map are still
            // reported and returned.
            AdLogger.log("S2sBidder " + placementId + " failed: " + t.getMessage());
        }
        // Reported on every path, with elapsed milliseconds. The extra info is the first ad's, or
        // null for an empty list.
        AdReporter.reportS2SBid(placementId, adList.isEmpty() ? null : adList.get(0).getAdExtraInfo(), body, results,
                System.currentTimeMillis() - start);
        return results;
    }
}
