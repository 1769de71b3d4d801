package impl;

import java.util.HashMap;
import java.util.Map;

import ad.listener.AdCallback;
import ad.loader.AdLoader;
import api.AdApi;
import com.garvotia.android.multi.ad.data.AdDataInfo;
import norrerio.AbstractWaterfallStrategy;

/** The listener of a native load asked from Dart: its result goes back over the bridge (nativeDidLoad / nativeDidFailToLoad). */
public class NativeLoadListenerFactory {

    public AdCallback create(AdApi.AdFlutterApi bridge) {
        return new AbstractWaterfallStrategy() {
            @Override
            public void onLoadSuccess(int adType, AdDataInfo config, AdLoader loader) {
                Map<String, Object> args = new HashMap<>();
                args.put("adType", adType);
                // config may be null; placementId and instanceId are then sent as null.
                args.put("placementId", config == null ? null : config.getPlacementId());
                args.put("instanceId", config == null ? null : config.getInstanceId());
                // The reply is ignored; Dart gets the event without an answer being awaited.
                bridge.onAdEvent("nativeDidLoad", args, reply -> { });
            }

            @Override
            public void onLoadFailed(int adType, String placementId) {
                Map<String, Object> args = new HashMap<>();
                args.put("adType", adType);
                // A failure carries no instanceId, only the type and the placement.
                args.put("placementId", placementId);
                bridge.onAdEvent("nativeDidFailToLoad", args, reply -> { });
            }
        };
    }
}
