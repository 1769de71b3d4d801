/*
 * Loads a placement's pending ads in waves, each taking up to a given number of ads whose
 * platforms differ and are not already loading. loadedAds, keyed by instance id, holds ads in
 * flight. A success delivers or caches the ad, while a failure starts one replacement if the
 * placement is still open. After each result refreshExhausted marks the strategy done once nothing
 * is in flight; callbacks change loadedAds and exhausted under lock.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;

import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import ad.cache.CacheManager;

import ad.listener.AdCallback;

import logging.AdLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import ad.bidding.LossReason;
import ad.bidding.BidResult;
import ad.loader.AdLoader;

public class GroupWaterfallStrategy extends AbstractWaterfallStrategy {

    /**
     * Size of the first wave started by startLoadAd; each replacement after a failure loads one
     * ad.
     */
    public final int MAX_LOADED_COUNT;
    /**
     * Guards loadedAds, exhausted and the finishLoad calls from load callbacks and the timeout.
     */
    public final Object lock = new Object();
    /**
     * Read by isDone; true once no ad is in flight after a result, or when nothing was left to
     * load.
     */
    public boolean exhausted = false;
    /**
     * Ads currently loading, keyed by instance id, so each callback removes exactly its own entry.
     */
    public final LongSparseArray<AdDataInfo> loadedAds = new LongSparseArray<>();

    /**
     * Posts onTimeout to the main looper after 60 seconds, which calls finishLoad under lock.
     */
    public GroupWaterfallStrategy(long timeOutMillis, String placementId, String scene, int count, int maxLoadCount, @Nullable List<AdDataInfo> adInfoList, UUID caller, AdCallback callback) {
        super(timeOutMillis, placementId, scene, count, adInfoList, caller, callback);
        this.MAX_LOADED_COUNT = maxLoadCount;

        /*
         *加载60s还没返回，认为加载失败，直接超时处理
         * */
        new Handler(Looper.getMainLooper()).postDelayed(this::onTimeout, 60000);
    }


    /**
     * Done means no load is in flight; pending ads may still remain, since a success starts no
     * further loads.
     */
    public final void refreshExhausted() {
        synchronized (lock) {
            this.exhausted = loadedAds.size() == 0;
        }
    }

    /**
     * Linear scan of in-flight ads, called from loadNextAds while it holds lock.
     */
    public final boolean hasPlatform(int platform) {
        for (int i = 0; i < loadedAds.size(); i++) {
            AdDataInfo info = loadedAds.valueAt(i);
            if (info.getPlatformId() == platform) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks pending ads in list order, taking one only if no in-flight or already picked ad shares
     * its platform, and stops at count picks. Example: pending A(p1), B(p1), C(p2), D(p3) with
     * nothing loading and count 2 picks A and C; B is passed over and stays pending.
     */
    public final void loadNextAds(int count) {
        synchronized (lock) {
            AdLogger.log("GroupWaterFallLoadStrategyImpl loadNext 开始");
            // With both pending and in-flight empty the run is over; with only in-flight ads,
            // nothing new is picked.
            if (!pendingAds.isEmpty() || loadedAds.size() != 0) {
                List<AdDataInfo> loadList = new ArrayList<>();
                Set<Integer> platforms = new ArraySet<>();
                if (!pendingAds.isEmpty()) {
                    for (int i = 0; i < pendingAds.size(); i++) {
                        // 从待填充广告列表里取出广告信息
                        AdDataInfo info = pendingAds.get(i);
                        int platform = info.getPlatformId();
                        if (!hasPlatform(platform) && !platforms.contains(platform)) {
                            loadList.add(info);
                            platforms.add(platform);
                        }

                        if (loadList.size() >= count) {
                            break;
                        }
                    }
                }
                // 从待填充广告列表里移除待加载的广告
                pendingAds.removeAll(loadList);

                AdLogger.log("GroupWaterFallLoadStrategyImpl loadNext loadSize : " + loadList.size());
                // Each ad goes into loadedAds before its load starts, so its callback has an entry
                // to remove.
                for (AdDataInfo adDataInfo : loadList) {
                    // 将广告信息放入加载中广告列表
                    loadedAds.put(adDataInfo.getInstanceId(), adDataInfo);

                    AdLogger.log("GroupWaterFallLoadStrategyImpl loadNext 加载下一个 广告信息 : " + adDataInfo.toString());
                    // 开始加载广告
                    loadAd(adDataInfo, new LoadCallback() {
                        @Override
                        public void onLoadSuccess(int code, int subCode, String msg, AdLoader adLoader) {
                            synchronized (lock) {
                                loadedAds.remove(adDataInfo.getInstanceId());
                                // A consumed or finished placement gets no delivery: while it is
                                // only consumed, an unshown best bid that this ad outranks is
                                // cached and replaced by this ad; otherwise this ad is cached.
                                if (consumed || finished) {
                                    /*
                                     * 广告位已经被消费，加载出来的广告直接丢缓存
                                     * */
                                    if (!finished && getBestBid() != null && getTopAd() != null && !getBestBid().isShown() && adDataInfo.getWeightEcpm() > getTopAd().getWeightEcpm()) {
                                        /*
                                         * 广告位已经被消费，但是曝光失败，需要继续丢缓存
                                         * */
                                        // 将当前正在进行的请求维护到全局缓存策略里
                                        CacheManager.getInstance().addCache(strategyId, country, adType, getBestBid(), getTopAd());
                                        replaceLoadedAd(adLoader, adDataInfo);
                                    } else {
                                        CacheManager.getInstance().addCache(strategyId, country, adType, adLoader, adDataInfo);
                                    }
                                } else {
                                    deliverAd(adLoader, adDataInfo);
                                }

                                // A success starts no new load, so once the last in-flight ad
                                // returns the strategy is done.
                                refreshExhausted();
                            }
                        }

                        @Override
                        public void onLoadFailed(int code, int subCode, String msg, int noBidReasonCode1, int noBidReasonCode2, String noBidDetailReason) {

                            /**
                             * 竞价结果通知,bidResult!=null为竞价物料
                             */
                            BidResult bidResult = adDataInfo.getBidInfo();
                            // The loss notice goes out before taking lock and uses the ad's own
                            // real eCPM as price.
                            if (bidResult != null && bidResult.getListener() != null) {
                                bidResult.getListener().onBidLost(adDataInfo, adDataInfo.getRealEcpm(), LossReason.AD_LOAD_FAIL);
                            }

                            // loadNextAds takes the same lock again; Java monitors are reentrant,
                            // so the nested call from this thread does not block.
                            synchronized (lock) {
                                loadedAds.remove(adDataInfo.getInstanceId());
                                if (!consumed && !finished) {
                                    // 加载下一个
                                    loadNextAds(1);
                                }

                                // Runs after any replacement was put into loadedAds, so a started
                                // replacement keeps the strategy from reading as done.
                                refreshExhausted();
                            }
                        }

                    });

                }
            } else {
                finishLoad();
                // finishLoad runs first, then the run is marked done.
                exhausted = true;
            }
            AdLogger.log("GroupWaterFallLoadStrategyImpl loadNext 结束");
        }
    }

    @Override
    public void onTimeout() {
        // Holding lock keeps the timeout from running between a callback's removal and its
        // delivery or caching.
        synchronized (lock) {
            finishLoad();
        }
    }

    @Override
    public void onAdUpdate(AdDataInfo adInfo) {
        // do nothing
    }

    @Override
    public void startLoadAd() {
        AdLogger.log("GroupWaterFallLoadStrategyImpl startLoadAd");
        // Reset outside lock before the first wave starts.
        this.exhausted = false;
        loadNextAds(MAX_LOADED_COUNT);
    }

    @Override
    public boolean isDone() {
        return exhausted;
    }

}
