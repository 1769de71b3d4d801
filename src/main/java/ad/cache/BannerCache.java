package ad.cache;

import android.content.Context;
import android.view.ViewGroup;

import ad.listener.AdLoadListener;
import ad.loader.BannerLoader;
import logging.AdLogger;
import ad.report.AdReporter;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import java.util.UUID;

/**
 * Holds one banner ad, either loaded from config ad data or wrapping a BannerLoader that already
 * exists. It records the banner size from the ad data. When shown, it places the loader in a
 * layout and reports whether that produced a view.
 */
public class BannerCache extends AbstractAdLoader<BannerLoader> {

    /**
     * Stays -1 when the constructor gets no ad data.
     */
    public int bannerSize = -1;

    public BannerCache(Context context, long strategyId, String country, String placementId, AdDataInfo adInfo, UUID requestId, AdLoadListener listener) {
        super(context, strategyId, country, placementId, adInfo, requestId, listener);

        if (adInfo != null) {
            bannerSize = adInfo.getBannerSize();
        }
        AdLogger.log("BannerCacheBean 加载banner缓存 placementId = " + placementId);
    }

    public BannerCache(long strategyId, String country, AdDataInfo adInfo, BannerLoader adItem) {
        super(strategyId, country, adInfo, adItem);
        if (adInfo != null) {
            bannerSize = adInfo.getBannerSize();
        }
    }

    public int getBannerSize() {
        return bannerSize;
    }

    @Override
    public BannerLoader createAdItem(AdDataInfo adInfo) {
        // Requires a non-null adInfo. The size passed to the loader is read again here rather than
        // taken from bannerSize.
        return new BannerLoader(adInfo.getPlatformId(), adInfo.getAdId(), adInfo.getBannerSize(), createLoadListener());
    }

    public BannerLoader showInView(ViewGroup adLayout, int bannerStyle, String reportKey) {
        BannerLoader adView = getAdItem();
        // The report key is set on the loader before showIn runs.
        adView.reportKey = reportKey;
        // The result of showIn replaces the local, so a null return is reported as a failed show
        // and is also what the caller receives.
        adView = getAdItem().showIn(adLayout, bannerStyle);
        // Without ad data nothing is reported, but the view from showIn is still returned.
        if(adInfo != null) {
            AdReporter.reportManagerAdShow(strategyId, country, placementId, adInfo.getControllerDataAdType(), requestUuid, adInfo, reportKey, adView != null);
        }
        return adView;
    }
}
