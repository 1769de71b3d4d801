// Stand-in for the Mintegral SDK's MBNativeHandler. load answers on the main looper with one campaign (an empty
// unit id fails with onAdLoadError); a registered view logs the impression once it is on screen (attached to a
// window) and passes its clicks as onAdClick. After release nothing more is answered.
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MBNativeHandler {
    private static final String PLACEMENT_ID = "placement_id";
    private static final String UNIT_ID = "unit_id";
    private static final int TEMPLATE_BIG_IMAGE = 2;

    private final String unitId;
    private NativeListener.NativeAdListener adListener;
    private boolean impressed;

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        unitId = (String) properties.get(UNIT_ID);
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(PLACEMENT_ID, placementId);
        properties.put(UNIT_ID, unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        adListener = listener;
    }

    /** Redirections and downloads follow a click-through, which the stand-in's campaign has none of. */
    public void setTrackingListener(NativeListener.NativeTrackingListener listener) {
    }

    public void load() {
        request(null);
    }

    void request(String bidToken) {
        StandIn.post(() -> {
            NativeListener.NativeAdListener l = adListener;
            if (l == null) {
                return;
            }
            String error = StandIn.loadError(unitId, bidToken);
            if (error == null) {
                l.onAdLoaded(Collections.singletonList(new Campaign("Ad " + unitId)), TEMPLATE_BIG_IMAGE);
            } else {
                l.onAdLoadError(error);
            }
        });
    }

    public void registerView(View view, Campaign campaign) {
        view.setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdClick(campaign);
            }
        });
        if (view.isAttachedToWindow()) {
            impress();
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    impress();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void impress() {
        if (impressed) {
            return;
        }
        impressed = true;
        StandIn.post(() -> {
            if (adListener != null) {
                adListener.onLoggingImpression(1);
            }
        });
    }

    public void release() {
        adListener = null;
    }
}
