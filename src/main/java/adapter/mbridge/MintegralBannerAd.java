/*
 * Wraps a Mintegral MBBannerView as a BannerAdBase. Both load and loadWithBid go through
 * loadBanner, which builds a new view, sizes it from the slot's banner type, attaches a listener
 * that forwards SDK events to the base class notify methods, and starts either a plain load or a
 * token load. showIn then puts that same view into a caller's container, and destroy releases it.
 * bannerView and bannerSize are shared state that only loadBanner writes, so showIn and destroy
 * act on whatever the latest load created.
 */
package adapter.mbridge;

import ad.AdConfig;
import ad.BannerAdBase;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;

import ad.bidding.BidResult;
import core.SdkContext;
import logging.AdLogger;
import ad.report.AdReporter;
import com.blankj.utilcode.util.SizeUtils;

public class MintegralBannerAd extends BannerAdBase<MBBannerView> {
    /**
     * Set together with bannerView in loadBanner. showIn reads its height for the layout, so
     * showIn depends on an earlier load.
     */
    public BannerSize bannerSize;
    public MBBannerView bannerView;


    @Override
    public void destroy() {
        // Only releases the SDK view. The field stays set until the next loadBanner replaces it.
        if (bannerView != null) {
            bannerView.release();
        }
    }

    @Override
    public void load(String placementId, int bannerType, Map<String, Object> params) {
        AdLogger.log(tag + " load adId : " + placementId);
        // An empty bid token makes loadBanner take the plain load() path.
        loadBanner(SdkContext.getInstance().getContext(), placementId, bannerType, "");
    }

    @Override
    public void loadWithBid(String placementId, int bannerType, BidResult bidResult) {
        AdLogger.log(tag + " loadWithBid adId : " + placementId + " | PayLoad : " + bidResult.getBidToken());
        // A non-empty token makes loadBanner call loadFromBid instead of load.
        loadBanner(SdkContext.getInstance().getContext(), placementId, bannerType, bidResult.getBidToken());
    }

    @Override
    public boolean showIn(ViewGroup container) {
        if (bannerView != null) {
            // The container is cleared first so the banner is its only child. The view is added at
            // wrap-content width and at bannerSize's height, converted from dp to pixels.
            container.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SizeUtils.dp2px(bannerSize.getHeight()));
            container.addView(bannerView, params);
            return true;
        }

        // When no load has created a view, error -2002 is reported both to AdReporter and to the
        // base class listener. The 14 matches MintegralInit.getPlatformId.
        AdReporter.reportShowError(14, 1, -2002, 0, tag + " | mbBannerView = null");
        notifyShowFailed(-2002, 0, tag + " | mbBannerView = null");
        return false;
    }

    @Override
    public String getVersionName() {
        return null;
    }

    public static final String tag = "d";

    public static String getTag() {
        return tag;
    }

    public MintegralBannerAd(AdConfig adConfig) {
        super(adConfig);
    }

    public final void loadBanner(Context context, final String adId, final int bannerType, String bidToken) {
        // Each load builds a new view, which replaces the one from any earlier load.
        bannerView = new MBBannerView(context);
        // 按广告位类型选择 BannerSize 类型
        int bType;
        // Maps slot types to BannerSize kinds: 1002 gives 2, 1001 gives 4, and anything else gives
        // 5. For example, bannerType 1001 yields new BannerSize(4, 1294, 720).
        if (bannerType == 1002) {
            bType = 2;
        } else if (bannerType == 1001) {
            bType = 4;
        } else {
            bType = 5;
        }
        bannerSize = new BannerSize(bType, 1294, 720);
        // Initialised with the size and the ad unit before the listener is attached and the load
        // starts below.
        bannerView.init(bannerSize, "", adId);

        // 设置刷新时间
        bannerView.setRefreshTime(10);

        // 设置是否显示关闭按钮
        bannerView.setAllowShowCloseBtn(true);

        // 监听广告加载回调

        bannerView.setBannerAdListener(new BannerAdListener() {

            @Override
            public void onLoadSuccessed(MBridgeIds unitId) {
                AdLogger.debug(getTag(), "onLoadSuccessed: " + unitId.toString());
                notifyLoaded();
            }

            @Override
            public void onLoadFailed(MBridgeIds unitId, String reason) {
                AdLogger.debug(getTag(), "onLoadFailed: " + reason + "  " + unitId.toString());
                // Load failures reach the base class with code -1001 and the SDK's reason text.
                notifyLoadFailed(-1001, -1, reason);
            }

            @Override
            public void onLogImpression(MBridgeIds unitId) {
                AdLogger.debug(getTag(), "onLogImpression: " + unitId.toString());
                notifyAdShown(); // 曝光上报
                notifyImpression(); // 展示上报
            }

            @Override
            public void onClick(MBridgeIds unitId) {
                AdLogger.debug(getTag(), "onAdClick: " + unitId.toString());
                notifyAdClicked();
            }

            @Override
            public void onLeaveApp(MBridgeIds unitId) {
                AdLogger.debug(getTag(), "onLeaveApp: " + unitId.toString());
            }

            @Override
            public void showFullScreen(MBridgeIds unitId) {
                AdLogger.debug(getTag(), "showFullScreen: " + unitId.toString());
            }

            @Override
            public void closeFullScreen(MBridgeIds unitId) {
                AdLogger.debug(getTag(), "closeFullScreen: " + unitId.toString());
            }

            @Override
            public void onCloseBanner(MBridgeIds unitId) {
                AdLogger.debug(getTag(), "onCloseBanner: " + unitId.toString());
                // A tap on the close button, enabled above, is reported as an ad close.
                notifyAdClosed();
            }
        });


        // 无竞价 token 时普通加载，否则竞价加载
        if (TextUtils.isEmpty(bidToken)) {
            bannerView.load();
        } else {
            bannerView.loadFromBid(bidToken);
        }
    }
}
