// Stand-in for the Mintegral SDK's MBSplashHandler. preLoad answers on the main looper (onLoadSuccessed, or
// onLoadFailed for an empty unit id or bid token). show puts the splash view (with the logo view, if any) into
// the container and plays onShowSuccessed, then a tick each second of the 5 s countdown, then removes the view
// and plays onDismiss (type 2, countdown over); a click on it plays onAdClicked. onDestroy stops all answers.
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MBSplashHandler {
    private static final int REQUEST_PRELOAD = 1;
    private static final int DISMISS_COUNTDOWN_OVER = 2;
    private static final long COUNTDOWN_MS = 5000;

    private final MBridgeIds ids;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private View logoView;
    private int logoWidth;
    private int logoHeight;
    private String loadedToken;
    private boolean ready;

    public MBSplashHandler(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    /** The stand-in answers at once, well within any time-out. */
    public void setLoadTimeOut(long seconds) {
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    public void preLoad() {
        request(null);
    }

    public void preLoadByToken(String bidToken) {
        request(bidToken);
    }

    private void request(String bidToken) {
        main.post(() -> {
            String error = StandIn.loadError(ids.getUnitId(), bidToken);
            ready = error == null;
            loadedToken = bidToken;
            if (loadListener == null) {
                return;
            }
            if (ready) {
                loadListener.onLoadSuccessed(ids, REQUEST_PRELOAD);
            } else {
                loadListener.onLoadFailed(ids, error, REQUEST_PRELOAD);
            }
        });
    }

    public void setLogoView(View view, int width, int height) {
        logoView = view;
        logoWidth = width;
        logoHeight = height;
    }

    public boolean isReady() {
        return ready && loadedToken == null;
    }

    public boolean isReady(String bidToken) {
        return ready && bidToken != null && bidToken.equals(loadedToken);
    }

    public void show(ViewGroup container) {
        play(container, isReady());
    }

    public void show(ViewGroup container, String bidToken) {
        play(container, isReady(bidToken));
    }

    private void play(ViewGroup container, boolean canShow) {
        main.post(() -> {
            if (showListener == null) {
                return;
            }
            if (!canShow || container == null) {
                showListener.onShowFailed(ids, "no splash ad is ready to show");
                return;
            }
            ready = false;
            FrameLayout splash = new FrameLayout(container.getContext());
            splash.setOnClickListener(v -> {
                if (showListener != null) {
                    showListener.onAdClicked(ids);
                }
            });
            if (logoView != null) {
                splash.addView(logoView, new FrameLayout.LayoutParams(logoWidth, logoHeight));
            }
            container.addView(splash, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            showListener.onShowSuccessed(ids);
            tick(container, splash, COUNTDOWN_MS);
        });
    }

    private void tick(ViewGroup container, View splash, long left) {
        if (showListener == null) {
            return;
        }
        if (left <= 0) {
            container.removeView(splash);
            showListener.onDismiss(ids, DISMISS_COUNTDOWN_OVER);
            return;
        }
        showListener.onAdTick(ids, left);
        main.postDelayed(() -> tick(container, splash, left - 1000), 1000);
    }

    public void onDestroy() {
        loadListener = null;
        showListener = null;
        main.removeCallbacksAndMessages(null);
    }
}
