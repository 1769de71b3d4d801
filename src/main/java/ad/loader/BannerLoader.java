package ad.loader;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import ad.AdConfig;
import ad.BannerAdBase;

import ads.sdk.AdConfigProvider;

import ad.report.AdReporter;

import logging.AdLogger;
import util.ExceptionUtil;

import tc.AdCacheLoadListener;
import tc.AdCallback;

import info.AdInfo;

/**
 * Banner载体
 */
public class BannerLoader extends AdLoader {
    public final String tag = BannerLoader.class.getSimpleName();

    public boolean shown = false;

    public boolean released = false;

    public BannerAdBase<?> bannerAd;

    public final int bannerSize;

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public BannerLoader(int platformId, String placementId, int bannerSize, AdCallback callback) {
        super(1, platformId, placementId, callback);
        this.bannerSize = bannerSize;
    }

    /**
     * 展示 Banner
     * 不检查加载状态
     */
    public BannerLoader showIn(ViewGroup viewGroup, int bgColor) {
        // Set before the null check, so a call with no banner still counts as shown.
        shown = true;
        if (bannerAd != null) {
            // View changes run on the main looper; any exception there is dropped without a
            // report.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        viewGroup.setBackgroundColor(bgColor);
                        bannerAd.showIn(viewGroup);
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            AdReporter.reportShowError(platformId, 1, -2002, 0, tag + "adBanner = null");
        }
        return this;
    }

    public boolean isReleased() {
        return released;
    }

    @Override
    public void release() {
        // Marked released before releasing, so the flag stays true even if bannerAd.release()
        // throws.
        released = true;
        try {
            if (bannerAd != null) {
                bannerAd.release();
                bannerAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMediationAdapterClassName() {
        if (bannerAd == null) {
            AdLogger.log("ShowAdViewBanner getMediationAdapterClassName adBanner == null");
            return null;
        }
        try {
            return bannerAd.getMediationAdapterClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void doLoad() {
        if (!AdConfigProvider.getInstance().isPlacementReady(platformId)) {
            this.onLoadFail(-1005, 0,
                    "load banner, platform no init platformId = " + platformId);
            return;
        }

        AdConfig listener = new AdConfig() {
            // These counters belong to one doLoad call, because the platform may call back again
            // each time the banner refreshes.
            int successCount = 0;
            int failCount = 0;
            int callCount = 0;

            @Override
            public void onLoadFailed(int code, int thirdCode, String message) {
                AdLogger.debug(tag, "Banner onADPLoadFail Fail, adId : " + placement + " | errorCode = " + code);
                // Only a failure before any success or earlier failure reaches onLoadFail; later
                // failures are only counted.
                if (successCount == 0 && failCount == 0) {
                    BannerLoader.this.onLoadFail(code, thirdCode, message);

                    // Code -1001 on that first failure also triggers a release.
                    if (code == -1001) {
                        release();
                    }
                }

                failCount++;
            }

            @Override
            public void onAdShown() {
                // The first impression counts as shown; later ones are refreshes and go to
                // onAdUpdated if the listener supports it.
                if (callCount == 0) {
                    BannerLoader.this.onShown();
                } else {
                    if (BannerLoader.this.listener instanceof AdCacheLoadListener) {
                        ((AdCacheLoadListener) BannerLoader.this.listener).onAdUpdated(platformId, placement);
                    }
                }
                callCount++;
            }

            @Override
            public void onLoaded() {
                AdLogger.info(tag, "Banner onADPLoadSuccess : " + placement);
                // Only the first callback counts as the load success. A success after an earlier
                // failure is reported as a refresh.
                if (successCount == 0 && failCount == 0) {
                    BannerLoader.this.notifyAndReportLoadSuccess();
                } else {
                    reportBannerRefresh();

                    if (BannerLoader.this.listener instanceof AdCacheLoadListener) {
                        ((AdCacheLoadListener) BannerLoader.this.listener).onAdUpdated(platformId, placement);
                    }
                }
                successCount++;
            }

            @Override
            public void onClosed() {
                BannerLoader.this.onAdClosed();
            }

            @Override
            public void onRewarded(int event) {
            }

            @Override
            public void onAdClicked() {
                BannerLoader.this.onClicked();
            }

            @Override
            public void onShowFailed(int code, int thirdCode, String message) {
                BannerLoader.this.onShowFail(code, thirdCode, message);
            }

            @Override
            public void onBidInfo(@Nullable AdInfo adInfo) {
                BannerLoader.this.reportEcpm(adInfo);
            }

            @Override
            public void onEcpm(double ecpm) {
                BannerLoader.this.setEcpm(ecpm);
            }

            @Override
            public void onEcpmInfo(AdInfo adInfo) {
                BannerLoader.this.onEcpmReceived(adInfo);
            }
        };

        PlatformAdapter adapter = AdPlatformCache.getPlatform(platformId);
        if (adapter == null) {
            this.onLoadFail(-1009, 0, "load banner, platform no find platformId = " + platformId);
            return;
        }

        try {
            // bannerSize is passed to both the floor and the bid load paths.
            bannerAd = adapter.createBannerAd(listener);
            AdLogger.log(tag + " load adId : " + placement + " | bannerAdSize : " + bannerSize);
            if (getBidInfo() == null) {
                bannerAd.load(placement, bannerSize, getFloorParams());
            } else {
                bannerAd.loadWithBid(placement, bannerSize, getBidInfo());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            this.onLoadFail(-1008, 0,
                    "load banner exception, platformId = " + platformId
                            + "error : " + ExceptionUtil.stackTraceOf(throwable));
        }
    }

    @Override
    public boolean isShown() {
        return shown;
    }
}
