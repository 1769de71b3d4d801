// Stand-in for the Mintegral SDK's MBBannerView: a RelativeLayout. load answers on the main looper
// (onLoadSuccessed, or onLoadFailed for an empty unit id or bid token); a loaded ad shows as the label "Ad <unit id>";
// once loaded and on screen it logs the impression; a click plays onClick; its close button (when allowed) plays
// onCloseBanner.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MBBannerView extends RelativeLayout {
    private MBridgeIds ids;
    private BannerAdListener listener;
    private boolean loaded;
    private boolean impressed;

    public MBBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onClick(ids);
            }
        });
    }

    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    /** The stand-in's banner has one creative, so it is not refreshed. */
    public void setRefreshTime(int seconds) {
    }

    public void setAllowShowCloseBtn(boolean allow) {
        if (allow) {
            ImageView close = new ImageView(getContext());
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCloseBanner(ids);
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_END);
            addView(close, params);
        }
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        request(null);
    }

    public void loadFromBid(String bidToken) {
        request(bidToken);
    }

    private void request(String bidToken) {
        StandIn.post(() -> {
            String error = StandIn.loadError(ids.getUnitId(), bidToken);
            loaded = error == null;
            if (listener == null) {
                return;
            }
            if (loaded) {
                TextView label = new TextView(getContext());
                label.setText("Ad " + ids.getUnitId());
                addView(label);
                listener.onLoadSuccessed(ids);
                impressWhenShown();
            } else {
                listener.onLoadFailed(ids, error);
            }
        });
    }

    public void release() {
        loaded = false;
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impressWhenShown();
    }

    private void impressWhenShown() {
        if (!loaded || impressed || !isAttachedToWindow()) {
            return;
        }
        impressed = true;
        StandIn.post(() -> {
            if (listener != null) {
                listener.onLogImpression(ids);
            }
        });
    }
}
