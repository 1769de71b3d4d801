package ad.cache;

import android.content.Context;
import android.view.ViewGroup;

import ad.listener.AdLoadListener;
import ad.loader.ShowAdViewNative;
import logging.AdLogger;
import ad.report.AdReporter;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import java.util.UUID;

/**
 * Holds one native ad view. When shown, it renders that view into a parent at the given width and
 * reports, as ad type 3, whether rendering returned a view.
 */
public class NativeCache extends AbstractAdLoader<ShowAdViewNative> {

    public NativeCache(Context context, long strategyId, String country, String placementId, AdDataInfo adInfo, UUID requestId, AdLoadListener listener) {
        super(context, strategyId, country, placementId, adInfo, requestId, listener);
        AdLogger.log("NativeCacheBean 加载原生缓存 placementId = " + placementId);
    }

    public NativeCache(long strategyId, String country, AdDataInfo adInfo, ShowAdViewNative adItem) {
        super(strategyId, country, adInfo, adItem);
    }

    public ShowAdViewNative showInView(ViewGroup parent, String reportKey, int width) {
        ShowAdViewNative adView = getAdItem();
        // The report key is set before render runs.
        adView.reportKey = reportKey;
        // The render result replaces the local, so a null from render is both reported as a
        // failure and returned.
        adView = getAdItem().render(parent, width);
        AdReporter.reportManagerAdShow(strategyId, this.country, placementId, 3, requestUuid, adInfo, reportKey, adView != null);
        return adView;
    }

    @Override
    public ShowAdViewNative createAdItem(AdDataInfo adInfo) {
        // Requires a non-null adInfo; native items are always built with an expose listener, not a
        // load listener.
        return new ShowAdViewNative(adInfo.getPlatformId(), adInfo.getAdId(), createExposeListener());
    }
}
