/*
 * Splits a placement's pending ads into one chain of bidding ads and one chain per platform key.
 * It then loads all chains in parallel on a background thread and blocks until each has finished.
 * classifyAds builds the chains and drops any ad whose weighted eCPM does not beat the best cached
 * eCPM for its key. loadAdsSync sizes a CountDownLatch to the group count plus one, and each chain
 * releases one count through signalDone. Within a chain, ads are tried in order and the next is
 * tried only after a failure. When the latch opens, reset clears the chains and marks the strategy
 * done.
 */
package ad.waterfall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.ControllerData;

import tasks.TaskExecutor;

import ad.cache.CacheManager;
import ad.cache.AbstractAdLoader;

import ad.listener.AdCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import ad.cloudsmith.AdRequestHelper;

import ad.bidding.LossReason;
import ad.bidding.BidResult;

import core.SdkContext;

import extra.AdExtraPlatformInfo;

import ad.config.AdConfigManager;

import ad.loader.AdLoader;

public class BidWaterfallStrategy extends AbstractWaterfallStrategy {

    /**
     * contain 1001
     */
    public final List<AdDataInfo> singleAds = new ArrayList<>();             //需重新获取ecpm的投放

    /**
     * One list per non-bidding platform key, in the order each key is first met in pendingAds;
     * each list keeps pendingAds order and is loaded as its own chain.
     */
    public final List<List<AdDataInfo>> groupedAds = new ArrayList<>();
    /**
     * Every key met while classifying, with 1001 standing for all bidding ads, including ads later
     * dropped because the cache already holds a higher eCPM.
     */
    public final Set<Integer> bidPlatformIds = new ArraySet<>();           //投放组平台id

    /**
     * Bit 2 switches on per-ad platform ids for platform 4; with the default 2, (2 >> 2) & 1 is 0,
     * so it is off, while 4 turns it on.
     */
    public int strategyFlags = 2;
    public int nextPlatformId = 2001;                                        //渠道id自增初始值

    /**
     * Created in loadAdsSync with one count per grouped chain plus one for the bidding chain;
     * signalDone needs it set before any chain starts.
     */
    public CountDownLatch latch;
    /**
     * Set once any load succeeds or a chain is skipped by shouldSkip; reset only calls finishLoad
     * while it is still false.
     */
    public volatile boolean loadFinished = false;
    /**
     * Set in reset and cleared in startLoadAd; isDone reports it.
     */
    public boolean cleared = false;

    /**
     * Besides storing the flags, posts onTimeout to the main looper 60 seconds after construction,
     * which calls finishLoad whether or not loading is still running.
     */
    public BidWaterfallStrategy(long timeOutMillis, String placementId, String scene, int count, int strategyFlags, @Nullable List<AdDataInfo> adInfoList, UUID caller, AdCallback callback) {
        super(timeOutMillis, placementId, scene, count, adInfoList, caller, callback);
        this.strategyFlags = strategyFlags;

        /*
         *加载60s还没返回，认为加载失败，直接超时处理
         * */
        new Handler(Looper.getMainLooper()).postDelayed(this::onTimeout, 60000);
    }

    @Override
    public void onAdUpdate(AdDataInfo adInfo) {
        // do nothing
    }

    /**
     * Returns the key an ad is grouped under. With the extra-platform bit set, each platform-4 ad
     * gets a fresh id from nextPlatformId, stored in its extra platform info, so every such ad
     * forms its own group: the first gets 2001, the next 2002. Other ads keep their platform id.
     */
    public final int assignPlatformId(AdDataInfo ad) {
        int realPlatformId = ad.getPlatformId();

        if (isExtraPlatformEnabled() && realPlatformId == 4) {
            if (ad.getAdExtraPlatformInfo() == null) {
                ad.setAdExtraPlatformInfo(new AdExtraPlatformInfo());
            }
            realPlatformId = nextPlatformId;
            ad.getAdExtraPlatformInfo().setExtraPlatformId(nextPlatformId++);
        }
        return realPlatformId;
    }

    /**
     * Classifies under the pendingAds lock so the list does not change mid-pass, but starts
     * loading outside it; an empty list goes straight to reset and nothing is loaded.
     */
    public final void loadWithData(Context context, ControllerData configData) {
        boolean isEmpty;
        synchronized (pendingAds) {
            isEmpty = pendingAds.isEmpty();
            if (isEmpty) {
                reset();
            } else {
                classifyAds();
            }
        }

        if (!isEmpty) {
            dispatchLoadAds(context, configData);
        }
    }

    /**
     * A missing controller config or any throwable ends the run through reset, so isDone still
     * turns true.
     */
    public void loadAds(Context context) {
        try {
            ControllerData configData = AdConfigManager.getInstance().getControllerData(configId);
            if (configData == null) {
                reset();
                return;
            }
            loadWithData(context, configData);
        } catch (Throwable e) {
            reset();
            e.printStackTrace();
        }
    }

    /**
     * Key for a cached loader, matching assignPlatformId: the stored extra id for platform 4 when
     * enabled, else the platform id. Any ad with bid info and a non-zero bid type gets 1001, so
     * cached eCPMs line up with the chains.
     */
    public final int getEcpmKey(AbstractAdLoader cache) {
        int key;
        AdDataInfo ad = cache.getAdInfo();
        int platformId = ad.getPlatformId();
        if (isExtraPlatformEnabled() && platformId == 4 && ad.getAdExtraPlatformInfo() != null) {
            key = ad.getAdExtraPlatformInfo().getExtraPlatformId();
        } else {
            key = platformId;
        }
        if (ad.getBidInfo() != null && ad.getBidType() != 0) {
            key = 1001;
        }
        return key;
    }

    /**
     * Price reported to a losing bidder: the real eCPM of the first pending ad, else that of the
     * given ad, else 0.
     */
    public final double getTopEcpm(AdDataInfo adDataInfo) {
        return !this.pendingAds.isEmpty() ? this.pendingAds.get(0).getRealEcpm() : adDataInfo != null ? adDataInfo.getRealEcpm() : 0d;
    }

    /**
     * A null ad is always skipped; with no top ad yet anything loads; otherwise the ad loads only
     * if its weighted eCPM is strictly above the top ad's, so 3.0 against a top of 3.0 is skipped.
     */
    public final boolean shouldSkip(AdDataInfo requestInfo) {

        if (requestInfo == null) {
            return true;
        }

        if (getTopAd() == null) {
            return false;
        }

        return requestInfo.getWeightEcpm() <= this.getTopAd().getWeightEcpm();
    }

    /**
     * Ends a run: calls finishLoad unless a success or skip already set loadFinished, empties all
     * three collections and marks the strategy done.
     */
    public final void reset() {
        if (!loadFinished) {
            finishLoad();
        }
        singleAds.clear();
        groupedAds.clear();
        bidPlatformIds.clear();
        cleared = true;
    }

    /**
     * cacheEcpms holds the highest cached eCPM per key; if listing caches throws, the map stays
     * partial and fewer ads are dropped. Example: with platform 3 cached at 5.0, pending
     * platform-3 ads at 4.0 and 6.0 lead to the 4.0 ad being dropped and the 6.0 ad starting group
     * 3.
     */
    public final void classifyAds() {
        if (pendingAds.isEmpty()) {
            return;
        }
        //从缓存中取出所有请求成功缓存的广告，获取单个渠道存在缓存中的最大ecpm
        Map<Integer, Double> cacheEcpms = new HashMap<>();
        try {
            List<AbstractAdLoader> loaders = CacheManager.getInstance().listCaches(adType, bannerSize);
            for (AbstractAdLoader loader : loaders) {
                int key = getEcpmKey(loader);
                double cur = loader.getEcpm();
                if (cacheEcpms.containsKey(key)) {
                    Double old = cacheEcpms.get(key);
                    if (old != null && cur > old) {
                        cacheEcpms.put(key, cur);
                    }
                } else {
                    cacheEcpms.put(key, cur);
                }
            }
        } catch (Exception ignored) {
        }

        //按平台id将投放分组
        groupedAds.clear();
        bidPlatformIds.clear();
        singleAds.clear();
        Map<Integer, Integer> groupIndexMap = new HashMap<>();
        int index = 0;
        for (AdDataInfo ad : pendingAds) {
            if (ad == null) {
                continue;
            }

            // Any ad with a non-zero bid type joins the single bidding chain under key 1001, not a
            // platform group.
            if (ad.getBidType() != 0) {
                bidPlatformIds.add(1001);
                if (cacheEcpms.containsKey(1001)) {
                    //ecpm低于缓存时，不请求
                    Double old = cacheEcpms.get(1001);
                    if (old != null && ad.getWeightEcpm() <= old) {
                        continue;
                    }
                }
                singleAds.add(ad);
                continue;
            }

            int key = assignPlatformId(ad);
            bidPlatformIds.add(key);
            if (cacheEcpms.containsKey(key)) {
                //ecpm低于缓存时，不请求
                Double old = cacheEcpms.get(key);
                if (old != null && ad.getWeightEcpm() <= old) {
                    continue;
                }
            }

            // groupIndexMap maps a key to its list in groupedAds; index tracks the next list
            // position.
            if (!groupIndexMap.containsKey(key)) {
                groupIndexMap.put(key, index);
                List<AdDataInfo> list = new ArrayList<>();
                groupedAds.add(list);
                list.add(ad);
                index++;
            } else {
                Integer groupIndex = groupIndexMap.get(key);
                if (groupIndex != null && groupIndex < groupedAds.size()) {
                    groupedAds.get(groupIndex).add(ad);
                }
            }
        }
    }

    /**
     * Runs once AdRequestHelper has handled the bidding ads; the list passed in is not read, and
     * singleAds is loaded as one chain with the top-ad check and the bidding flag.
     */
    private void onBiddingDone(List<AdDataInfo> adDataInfoList) {
        if (singleAds.isEmpty()) {
            signalDone();
        } else {
            loadList(singleAds, true, true);
        }
    }

    /**
     * The bidding chain's latch count is released here when there are no bidding ads, otherwise by
     * the loadList chain started from onBiddingDone.
     */
    public final void loadBidding(Context context, ControllerData configData) {
        if (singleAds.isEmpty()) {
            signalDone();
            return;
        }
        AdRequestHelper.requestList(context, configData, singleAds, this::onBiddingDone);
    }

    /**
     * loadAdsSync blocks on the latch, so a call from the main thread is moved to TaskExecutor;
     * any other thread runs it inline.
     */
    public final void dispatchLoadAds(final Context context, final ControllerData configData) {
        if (!isMainThread()) {
            loadAdsSync(context, configData);
        } else {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadAdsSync(context, configData);
                }
            });
        }
    }

    public final void loadAdsSync(Context context, ControllerData configData) {
        // The extra 1 is the bidding chain, counted even when singleAds is empty because
        // loadBidding then counts down straight away; two groups give a latch of 3.
        int cnt = groupedAds.size() + 1;
        if (cnt > 0) {
            latch = new CountDownLatch(cnt);
            loadBidding(context, configData);
            for (List<AdDataInfo> list : groupedAds) {
                loadList(list, true, false);
            }
            try {
                // An interrupt is only printed; reset runs either way, so the strategy still
                // reaches done.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        reset();
    }

    /**
     * Tries ads from the front of the list until one succeeds, the list runs out or the placement
     * is consumed or finished; every path ends in one signalDone. With checkFirst, each head tried
     * after a failure is also checked by shouldSkip.
     */
    public final void loadList(final List<AdDataInfo> ads, final boolean checkFirst, final boolean isBidding) {
        if (ads == null || ads.isEmpty()) {
            signalDone();
            return;
        }

        final AdDataInfo ad = ads.get(0);

        if (checkFirst && shouldSkip(ad)) {
            // A skipped head ends the whole chain; later ads in the list are not tried.
            loadFinished = true;
            signalDone();
            return;
        }

        loadAd(ad, new LoadCallback() {
            @Override
            public void onLoadSuccess(int code, int subCode, String msg, AdLoader adLoader) {
                loadFinished = true;
                // Removing from both lists keeps the ad out of getTopEcpm and any later
                // classification.
                ads.remove(ad);
                pendingAds.remove(ad);
                // A consumed or finished placement gets no delivery. If it is only consumed, the
                // best bid was never shown and this ad outranks the top ad, the current best goes
                // to CacheManager and this ad replaces it; otherwise this ad is cached.
                if (consumed || finished) {
                    /*
                     * 广告位已经被消费，加载出来的广告直接丢缓存
                     * */
                    if (!finished && getBestBid() != null && getTopAd() != null && !getBestBid().isShown() && ad.getWeightEcpm() > getTopAd().getWeightEcpm()) {
                        /*
                         * 广告位已经被消费，但是曝光失败，需要继续丢缓存
                         * */
                        // 将当前正在进行的请求维护到全局缓存策略里
                        CacheManager.getInstance().addCache(strategyId, country, adType, getBestBid(), getTopAd());
                        replaceLoadedAd(adLoader, ad);
                    } else {
                        CacheManager.getInstance().addCache(strategyId, country, adType, adLoader, ad);
                    }
                } else {
                    deliverAd(adLoader, ad);
                }
                signalDone();
            }

            @Override
            public void onLoadFailed(int code, int subCode, String msg, int noBidReasonCode1, int noBidReasonCode2, String noBidDetailReason) {
                // A bidding ad that fails to load reports a loss to its bid listener, with
                // getTopEcpm as the price.
                BidResult bidResult = ad.getBidInfo();
                if (bidResult != null && bidResult.getListener() != null) {
                    bidResult.getListener().onBidLost(ad, getTopEcpm(ad), LossReason.AD_LOAD_FAIL);
                }
                ads.remove(ad);
                pendingAds.remove(ad);
                // An empty list or a consumed or finished placement ends the chain; otherwise the
                // next head is tried with the same flags.
                if (ads.isEmpty()) {
                    signalDone();
                } else {
                    if (consumed || finished) {
                        signalDone();
                    } else {
                        loadList(ads, checkFirst, isBidding);
                    }
                }
            }
        });
    }

    @Override
    public void startLoadAd() {
        // Clears done before loading and reads the SDK context on a TaskExecutor thread.
        cleared = false;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = SdkContext.getInstance().getContext();
                loadAds(context);
            }
        });
    }

    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public final boolean isExtraPlatformEnabled() {
        // Tests bit 2 of strategyFlags, e.g. 6 gives (6 >> 2) & 1 = 1.
        return ((strategyFlags >> 2) & 0x1) == 1;
    }

    public final void signalDone() {
        // Releases one count; loadAdsSync continues only when all counts are gone.
        latch.countDown();
    }

    @Override
    public boolean isDone() {
        // True from reset until the next startLoadAd.
        return cleared;
    }

    @Override
    public void onTimeout() {
        // Only calls finishLoad; it does not count down the latch or clear the collections.
        finishLoad();
    }
}
