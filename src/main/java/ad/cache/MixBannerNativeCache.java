package ad.cache;

import android.content.Context;
import android.view.ViewGroup;

import ad.listener.AdLoadListener;
import ad.loader.AdLoader;
import ad.loader.BannerLoader;
import ad.loader.ShowAdViewNative;
import logging.AdLogger;
import ad.report.AdReporter;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import java.util.UUID;

/**
 * Holds one mix ad whose loader is either a banner or a native view, chosen by the ad type in its
 * data. When shown, it uses the loader's runtime type to pick how to place it, and it always
 * reports the show attempt.
 */
public class MixBannerNativeCache extends AbstractAdLoader<AdLoader> {

    public MixBannerNativeCache(Context context, long strategyId, String country, String placementId, AdDataInfo adInfo, UUID requestId, AdLoadListener listener) {
        super(context, strategyId, country, placementId, adInfo, requestId, listener);

        AdLogger.log("MixBannerNativeCacheBean 加载混合广告缓存 placementId = " + placementId);
    }

    public MixBannerNativeCache(long strategyId, String country, AdDataInfo adInfo, AdLoader adItem) {
        super(strategyId, country, adInfo, adItem);
    }

    /**
     * Dispatches on the loader's runtime type: a BannerLoader goes through showIn with the style,
     * and a ShowAdViewNative goes through render with the width. Any other type leaves adLoader
     * null, which is reported as a failed show.
     */
    public AdLoader showInView(ViewGroup adLayout, int bannerStyle, int width, String reportKey) {
        AdLoader adLoader = null;
        if (getAdItem() instanceof BannerLoader) {
            BannerLoader bannerLoader = (BannerLoader) getAdItem();
            bannerLoader.reportKey = reportKey;
            adLoader = bannerLoader.showIn(adLayout, bannerStyle);
        } else if (getAdItem() instanceof ShowAdViewNative) {
            ShowAdViewNative showAdView = (ShowAdViewNative) getAdItem();
            showAdView.reportKey = reportKey;
            adLoader = showAdView.render(adLayout, width);
        }
        // Reported with ad type 7 whichever branch ran.
        AdReporter.reportManagerAdShow(strategyId, country, placementId, 7, requestUuid, adInfo, reportKey, adLoader != null);

        return adLoader;
    }

    @Override
    public AdLoader createAdItem(AdDataInfo adInfo) {
        // Ad type 3 builds a native view with an expose listener. Every other type builds a banner
        // with a load listener, so types 1 and 7 both give a BannerLoader.
        if (adInfo.getAdType() == 3) {
            return new ShowAdViewNative(adInfo.getPlatformId(), adInfo.getAdId(), createExposeListener());
        } else {
            return new BannerLoader(adInfo.getPlatformId(), adInfo.getAdId(), adInfo.getBannerSize(), createLoadListener());
        }
    }

}
