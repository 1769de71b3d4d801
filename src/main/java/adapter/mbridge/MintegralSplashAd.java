/*
 * Runs a Mintegral splash ad as an AppOpenAdBase. load and loadWithBid both call startLoad, which
 * stores the bid token and then builds and preloads an MBSplashHandler inside an AdTaskRunner
 * task. The handler's load and show listeners forward SDK events to the base class. show checks
 * readiness against the same token, finds or creates a container view in the given activity, adds
 * an optional logo, and hands the container to the handler. container, splashHandler and bidToken
 * are shared between these steps, so show depends on an earlier load and on the token it stored.
 */
package adapter.mbridge;

import ad.AdConfig;
import ad.AppOpenAdBase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;

import ad.bidding.BidResult;
import core.SdkContext;
import logging.AdLogger;
import ad.report.AdReporter;
import ads.sdk.AdTaskRunner;

public class MintegralSplashAd extends AppOpenAdBase<MBSplashHandler> {

    /**
     * Set by show, either to a view the activity already has or to a FrameLayout that show adds.
     * The dismiss and zoom-out callbacks read it later to hide it.
     */
    public ViewGroup container;
    public MBSplashHandler splashHandler;
    /**
     * An empty or null token selects the plain load path. show uses it to choose between isReady()
     * and isReady(token).
     */
    public String bidToken;

    @Override
    public void destroy() {
        // Calls the handler's onDestroy and clears the field, so a later show fails the not-ready
        // check.
        if (splashHandler != null) {
            splashHandler.onDestroy();
            splashHandler = null;
        }
    }

    @Override
    public void load(int width, String placementId, Map<String, Object> params) {
        Context context = SdkContext.getInstance().getContext();
        // The empty token makes loadSplash use preLoad.
        startLoad(context, width, placementId, "");
    }

    @Override
    public void loadWithBid(int width, String placementId, BidResult bidResult) {
        Context context = SdkContext.getInstance().getContext();
        startLoad(context, width, placementId, bidResult.getBidToken());
    }

    public final void startLoad(Context context, int width, final String adId, final String bidToken) {
        // The token is stored before the task runs, but splashHandler is assigned only inside the
        // task. Until the task runs, show reports the splash as not ready.
        this.bidToken = bidToken;
        AdTaskRunner.execute(() -> loadSplash(adId, bidToken));
    }

    private void loadSplash(final String adId, final String bidToken) {

        // Each load creates a new handler, so listeners from an earlier load stay attached to the
        // old one.
        splashHandler = new MBSplashHandler("", adId);

        // 加载超时时长，单位：s
        splashHandler.setLoadTimeOut(30);

        splashHandler.setSplashLoadListener(new MBSplashLoadListener() {

            @Override
            public void onLoadFailed(MBridgeIds adInfo, String msg, int requestType) {
                AdLogger.debug(getTag(), "onLoadFailed " + msg + " " + requestType);
                // Failures carry -1001 and a message that joins the SDK text and requestType, for
                // example "msg : X | reqType : 1".
                notifyLoadFailed(-1001, -1, "msg : " + msg + " | reqType : " + requestType);

            }

            @Override
            public void onLoadSuccessed(MBridgeIds adInfo, int requestType) {
                AdLogger.debug(getTag(), "onLoadSuccessed" + requestType);
                notifyLoaded();
            }

            @Override
            public void isSupportZoomOut(MBridgeIds adInfo, boolean isSupport) {
                // 不需要处理
            }
        });

        splashHandler.setSplashShowListener(new MBSplashShowListener() {

            @Override
            public void onShowSuccessed(MBridgeIds adInfo) {
                AdLogger.debug(getTag(), "onShowSuccessed");
                notifyAdShown();
                notifyImpression();
            }

            @Override
            public void onShowFailed(MBridgeIds adInfo, String msg) {
                AdLogger.info(getTag(), "onShowFailed" + msg);
                // Show failures go through reportError, which reports -2002 like the checks in
                // show.
                reportError(" | msg : " + msg);
            }

            @Override
            public void onDismiss(MBridgeIds adInfo, int dismissType) {
                AdLogger.debug(getTag(), "onDismiss" + dismissType);
                // The container is hidden before the close is reported.
                dismissContainer(MintegralSplashAd.this);
                notifyAdClosed();        // 关闭
            }

            @Override
            public void onAdClicked(MBridgeIds adInfo) {
                AdLogger.debug(getTag(), "onAdClicked");
                notifyAdClicked();        // 点击
            }

            @Override
            public void onAdTick(MBridgeIds adInfo, long millisUntilFinished) {
                AdLogger.debug(getTag(), "onAdTick" + millisUntilFinished);
            }

            @Override
            public void onZoomOutPlayStart(MBridgeIds adInfo) {
                // 不需要处理
            }

            @Override
            public void onZoomOutPlayFinish(MBridgeIds adInfo) {
                // Hides the container once zoom-out playback ends.
                getContainer(MintegralSplashAd.this).setVisibility(View.GONE);
            }
        });

        // 加载
        if (TextUtils.isEmpty(bidToken)) {
            // 正常加载
            splashHandler.preLoad();
        } else {
            // 竞价加载
            splashHandler.preLoadByToken(bidToken);
        }
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        if (activity == null) {
            reportError("| activity == null");
            return false;
        }
        // Readiness is checked against the same token used to load: isReady() when bidToken is
        // empty, and isReady(bidToken) otherwise.
        if (splashHandler == null || !(TextUtils.isEmpty(bidToken) ? splashHandler.isReady() : splashHandler.isReady(bidToken))) {
            reportError("| splash not ready");
            return false;
        }

        Intent intent = activity.getIntent();

        // An activity without an intent gets an empty one, so the extra lookups below return null
        // or their defaults.
        if (intent == null) {
            intent = new Intent();
        }

        // 从 intent 中获取自定义容器的 Id
        String containerResIdStr = intent.getStringExtra("mintegral_intent_key_splash_ad_container");
        // With no container id extra, a full-size FrameLayout is added on top of the first child
        // of the activity's content view, and that child is cast to ViewGroup.
        if (TextUtils.isEmpty(containerResIdStr)) {
            // 直接获取容器
            View contentView = activity.findViewById(android.R.id.content);
            if (contentView == null) {
                reportError("| contentView == null");
                return false;
            }

            ViewGroup adContentView = (ViewGroup) contentView;
            if (adContentView.getChildCount() <= 0) {
                reportError("| getChildCount() <= 0");
                return false;
            }

            ViewGroup rootView = (ViewGroup) adContentView.getChildAt(0);
            if (rootView == null) {
                reportError("| rootView == null");
                return false;
            }
            FrameLayout frameLayout = new FrameLayout(rootView.getContext());
            container = frameLayout;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            rootView.addView(frameLayout, params);
        } else {
            // The extra holds a resource name, which is looked up as an id in the activity's
            // package. getIdentifier returns 0 when no such id exists, and the check below catches
            // that.
            int containerResId = activity.getResources().getIdentifier(containerResIdStr, "id", activity.getPackageName());
            if (containerResId <= 0) {
                reportError("| containerResId <= 0");
                return false;
            }
            // 得到 Activity 中添加的容器
            container = activity.findViewById(containerResId);
            if (container == null) {
                reportError("| container == null");
                return false;
            }
        }
        // Made visible because an earlier dismiss may have hidden this same container.
        container.setVisibility(View.VISIBLE);

        // 添加 Logo View
        String logoStr = intent.getStringExtra("mintegral_intent_key_splash_logo_txt");
        // A logo is added only when the intent carries text for it. Its width and height default
        // to 100 each.
        if (!TextUtils.isEmpty(logoStr)) {
            TextView logoView = new TextView(activity);
            logoView.setText(logoStr);
            logoView.setTextColor(Color.GREEN);
            logoView.setVisibility(View.VISIBLE);

            int w = intent.getIntExtra("mintegral_intent_key_splash_logo_width", 100);
            int h = intent.getIntExtra("mintegral_intent_key_splash_logo_height", 100);
            splashHandler.setLogoView(logoView, w, h);
        }
        // Readiness is checked again before showing. If it fails here, the method still returns
        // true without showing.
        if (TextUtils.isEmpty(bidToken)) {
            if (splashHandler.isReady()) {
                // 展示开屏
                splashHandler.show(container);
            }
        } else {
            if (splashHandler.isReady(bidToken)) {
                splashHandler.show(container, bidToken);
            }
        }

        return true;
    }

    public final void hideContainer() {
        // Does nothing when show never set a container.
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public String getVersionName() {
        return null;
    }

    /**
     * These static helpers let the anonymous listeners reach this instance's container.
     */
    public static void dismissContainer(MintegralSplashAd mintegralSplashAd) {
        mintegralSplashAd.hideContainer();
    }

    /**
     * Every show failure path reports -2002 to AdReporter and to the listener, using the tag plus
     * the given detail, for example "c| activity == null".
     */
    public final void reportError(String s) {
        AdReporter.reportShowError(14, 5, -2002, 0,
            tag + s);
        notifyShowFailed(-2002, 0, tag + s);
    }

    public static ViewGroup getContainer(MintegralSplashAd mintegralSplashAd) {
        return mintegralSplashAd.container;
    }

    public static final String tag = "c";

    public static String getTag() {
        return tag;
    }

    public MintegralSplashAd(AdConfig adConfig) {
        super(adConfig);
    }
}
