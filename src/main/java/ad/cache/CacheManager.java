/*
 * Keeps one in-memory list of loaded ads per ad type, each held in descending ecpm order so that
 * index 0 is the highest bid. Loaders enter through addCache, which wraps them by numeric ad type
 * and inserts them into the matching list. Callers then look entries up by instance id, peek at
 * the head, or take batches of ready entries. The add, remove, poll, peek and take methods
 * synchronize on the list they touch, so work on different ad types does not contend. Taking a
 * batch also purges entries that are no longer ready and reports each one as a lost bid.
 */
package ad.cache;

import ad.bidding.LossReason;
import core.SdkContext;
import ad.loader.AdLoader;
import ad.loader.AppOpenLoader;
import ad.loader.BannerLoader;
import ad.loader.ShowAdViewInterstitial;
import ad.loader.ShowAdViewNative;
import ad.loader.ShowAdViewRewarded;
import ad.loader.ShowAdViewRewardedInterstitial;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 缓存管理类
 */
public class CacheManager {

    // 插页
    public final List<InterstitialCache> interstitialCaches = new ArrayList<>();
    // 开屏
    public final List<AppOpenCache> appOpenCaches = new ArrayList<>();
    /**
     * Banner entries of every size share this one list; the take methods filter by banner size as
     * well as readiness.
     */
    public final List<BannerCache> bannerCaches = new ArrayList<>();
    /**
     * Native entries (ad type 3). pollNativeById reads this list by instance id.
     */
    public final List<NativeCache> nativeCaches = new ArrayList<>();
    /**
     * Entries of ad type 7, built from an uncast AdLoader rather than a typed one.
     */
    public final List<MixBannerNativeCache> mixCaches = new ArrayList<>();
    /**
     * Rewarded entries (ad type 4).
     */
    public final List<RewardedCacheBean> rewardedCaches = new ArrayList<>();
    /**
     * Rewarded interstitial entries (ad type 6), served by the methods named with video.
     */
    public final List<RewardedInterstitialCacheBean> videoCaches = new ArrayList<>();
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built manager
     * to other threads.
     */
    public static volatile CacheManager instance;

    /**
     * Orders by descending ecpm and treats a null entry as ecpm 0. It returns the sign of the
     * difference instead of casting it to int, so small gaps still count. Example: first 1.5 and
     * second 2.0 give v = 0.5 and a result of 1, which puts second ahead; an int cast would have
     * given 0, a tie.
     */
    public static int compareInterstitial(InterstitialCache first, InterstitialCache second) {
        double firstEcpm = first != null ? first.getEcpm() : 0;
        double secondEcpm = second != null ? second.getEcpm() : 0;
        double v = secondEcpm - firstEcpm;
        if (v > 0) {
            return 1;
        } else if (v < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Same descending ecpm order for mix entries. A tie returns 0, which lets the stable sort keep
     * the earlier insertion first.
     */
    public static int compareMix(MixBannerNativeCache first, MixBannerNativeCache second) {
        double firstEcpm = first != null ? first.getEcpm() : 0;
        double secondEcpm = second != null ? second.getEcpm() : 0;
        double v = secondEcpm - firstEcpm;
        if (v > 0) {
            return 1;
        } else if (v < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Descending ecpm order for native entries, with null counted as 0.
     */
    public static int compareNative(NativeCache first, NativeCache second) {
        double firstEcpm = first != null ? first.getEcpm() : 0;
        double secondEcpm = second != null ? second.getEcpm() : 0;
        double v = secondEcpm - firstEcpm;
        if (v > 0) {
            return 1;
        } else if (v < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Descending ecpm order for app open entries, with null counted as 0.
     */
    public static int compareAppOpen(AppOpenCache first, AppOpenCache second) {
        double firstEcpm = first != null ? first.getEcpm() : 0;
        double secondEcpm = second != null ? second.getEcpm() : 0;
        double v = secondEcpm - firstEcpm;
        if (v > 0) {
            return 1;
        } else if (v < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Descending ecpm order for banners by ecpm alone; banner size plays no part in the order.
     */
    public static int compareBanner(BannerCache first, BannerCache second) {
        double firstEcpm = first != null ? first.getEcpm() : 0;
        double secondEcpm = second != null ? second.getEcpm() : 0;
        double v = secondEcpm - firstEcpm;
        if (v > 0) {
            return 1;
        } else if (v < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Descending ecpm order for rewarded entries, with null counted as 0.
     */
    public static int compareRewarded(RewardedCacheBean first, RewardedCacheBean second) {
        double firstEcpm = first != null ? first.getEcpm() : 0;
        double secondEcpm = second != null ? second.getEcpm() : 0;
        double v = secondEcpm - firstEcpm;
        if (v > 0) {
            return 1;
        } else if (v < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Descending ecpm order for rewarded interstitial entries, with null counted as 0.
     */
    public static int compareVideo(RewardedInterstitialCacheBean first, RewardedInterstitialCacheBean second) {
        double firstEcpm = first != null ? first.getEcpm() : 0;
        double secondEcpm = second != null ? second.getEcpm() : 0;
        double v = secondEcpm - firstEcpm;
        if (v > 0) {
            return 1;
        } else if (v < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Creates the manager lazily. The second null check inside the lock stops two threads that
     * both saw null from building two managers.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }


    /**
     * Finds the first native entry whose instance id matches, by linear scan and without checking
     * readiness. It returns null when none matches, and removes the entry by index only when
     * canRemove is true.
     */
    public NativeCache pollNativeById(long instanceId, boolean canRemove) {
        synchronized (nativeCaches) {
            int index = -1;
            for (int i = 0; i < nativeCaches.size(); i++) {
                if (nativeCaches.get(i).getInstanceId() == instanceId) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                if (canRemove) {
                    return nativeCaches.remove(index);
                } else {
                    return nativeCaches.get(index);
                }
            }
            return null;
        }
    }

    /**
     * 获取队列中有效的缓存项，canRemove 为 true 时一并从队列移除
     */
    public List<RewardedCacheBean> takeRewardedCandidates(int requestCount, boolean canRemove) {
        synchronized (rewardedCaches) {
            // Caps the batch at the list size. A requestCount of zero or less, or an empty list,
            // returns the immutable empty list, so callers must not add to the result.
            int size = Math.min(requestCount, rewardedCaches.size());
            if (size <= 0) {
                return Collections.emptyList();
            }
            List<RewardedCacheBean> result = new ArrayList<>();
            List<RewardedCacheBean> list = new ArrayList<>();
            Iterator<RewardedCacheBean> iterator = rewardedCaches.iterator();
            while (iterator.hasNext()) {
                RewardedCacheBean item = iterator.next();
                // The cap is tested before the next item is examined. Once the batch is full, the
                // remaining entries are neither returned nor checked for readiness.
                if (result.size() >= size) {
                    break;
                }
                if (item.isCacheReady()) {
                    result.add(item);
                } else {
                    // An entry that is no longer ready is reported as a lost bid and queued for
                    // removal, even when canRemove is false.
                    reportBidWinNotShown(item);
                    list.add(item);
                }
            }
            // canRemove 时移除取出的项，无效项始终移除
            if (canRemove) {
                // Removal waits until after the loop because changing the ArrayList while
                // iterating it would throw ConcurrentModificationException. Example: [A ready, B
                // stale, C ready] with requestCount 2 returns [A, C]; with canRemove false the
                // list is left as [A, C].
                rewardedCaches.removeAll(result);
            }
            rewardedCaches.removeAll(list);
            return result;
        }
    }

    /**
     * Same selection and purge as takeRewardedCandidates, but typed as a list of AbstractAdLoader
     * so that listCaches can return it for ad type 4.
     */
    public List<AbstractAdLoader> takeRewardedAds(int requestCount, boolean canRemove) {
        synchronized (rewardedCaches) {
            int size = Math.min(requestCount, rewardedCaches.size());
            if (size <= 0) {
                return Collections.emptyList();
            }
            List<AbstractAdLoader> result = new ArrayList<>();
            List<RewardedCacheBean> list = new ArrayList<>();
            for (RewardedCacheBean item : rewardedCaches) {
                if (result.size() >= size) {
                    break;
                }
                if (item.isCacheReady()) {
                    result.add(item);
                } else {
                    reportBidWinNotShown(item);
                    list.add(item);
                }
            }
            // canRemove 时移除取出的项，无效项始终移除
            if (canRemove) {
                rewardedCaches.removeAll(result);
            }
            rewardedCaches.removeAll(list);
            return result;
        }
    }

    /**
     * 通过instanceId获取缓存项，canRemove 为 true 时移除
     */
    public RewardedCacheBean pollRewardedById(long instanceId, boolean canRemove) {
        synchronized (rewardedCaches) {
            // 查找指定instanceId的元素
            int targetIndex = -1;
            for (int i = 0; i < rewardedCaches.size(); i++) {
                RewardedCacheBean item = rewardedCaches.get(i);
                if (item.getInstanceId() == instanceId) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex != -1) {
                // 返回目标广告，canRemove 时移除
                if (canRemove) {
                    // Removing by index here hands back the removed element, so the caller gets
                    // the same entry as in the non-removing branch.
                    return rewardedCaches.remove(targetIndex);
                } else {
                    return rewardedCaches.get(targetIndex);
                }
            }
            // A missing id gives null whatever canRemove is.
            return null;
        }
    }

    /**
     * 获取队列中有效的缓存项，canRemove 为 true 时一并从队列移除
     */
    public List<AbstractAdLoader> takeVideoAds(int requestCount, boolean canRemove) {
        // The same rules for rewarded interstitial entries. With requestCount 1 and a stale head,
        // the head is reported and dropped, and the next ready entry fills the batch.
        synchronized (videoCaches) {
            int size = Math.min(requestCount, videoCaches.size());
            if (size <= 0) {
                return Collections.emptyList();
            }
            List<AbstractAdLoader> result = new ArrayList<>();
            List<RewardedInterstitialCacheBean> list = new ArrayList<>();
            for (RewardedInterstitialCacheBean item : videoCaches) {
                if (result.size() >= size) {
                    break;
                }
                if (item.isCacheReady()) {
                    result.add(item);
                } else {
                    reportBidWinNotShown(item);
                    list.add(item);
                }
            }
            // canRemove 时移除取出的项，无效项始终移除
            if (canRemove) {
                videoCaches.removeAll(result);
            }
            videoCaches.removeAll(list);
            return result;
        }
    }

    /**
     * 通过instanceId获取缓存项，canRemove 为 true 时移除
     */
    public RewardedInterstitialCacheBean pollVideoById(long instanceId, boolean canRemove) {
        // Readiness is not checked here, so a stale entry can be returned by id even though a take
        // call would have purged it.
        synchronized (videoCaches) {
            // 查找指定instanceId的元素
            int targetIndex = -1;
            for (int i = 0; i < videoCaches.size(); i++) {
                RewardedInterstitialCacheBean item = videoCaches.get(i);
                if (item.getInstanceId() == instanceId) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex != -1) {
                // 返回目标广告，canRemove 时移除
                if (canRemove) {
                    return videoCaches.remove(targetIndex);
                } else {
                    return videoCaches.get(targetIndex);
                }
            }
            return null;
        }
    }

    // 工具方法：将竞胜未展示上报提取出来
    public final void reportBidWinNotShown(AbstractAdLoader<?> item) {
        // Reporting is skipped when the SDK has no context, and also when the ad info, its bid
        // info or the bid listener is missing. The callers still remove the item in every case.
        if (SdkContext.getInstance().getContext() != null) {
            if (item.getAdInfo() != null && item.getAdInfo().getBidInfo() != null && item.getAdInfo().getBidInfo().getListener() != null) {
                // Tells the bidding listener that this won bid was lost, with reason
                // BID_WIN_NOT_SHOW and the ad's real ecpm.
                item.getAdInfo().getBidInfo().getListener().onBidLost(item.getAdInfo(), item.getAdInfo().getRealEcpm(), LossReason.BID_WIN_NOT_SHOW);
            }
        }
    }

    /**
     * Appends and then re-sorts the whole list under its lock. Collections.sort is stable, so
     * among equal ecpm values the entry that arrived earlier stays first.
     */
    public void addAppOpenCache(AppOpenCache cache) {
        synchronized (appOpenCaches) {
            appOpenCaches.add(cache);
            Collections.sort(appOpenCaches, (o1, o2) -> compareAppOpen(o1, o2));
        }
    }

    /**
     * Banners are sorted by ecpm only, so entries of different sizes are interleaved in the list.
     */
    public void addBannerCache(BannerCache cache) {
        synchronized (bannerCaches) {
            bannerCaches.add(cache);
            Collections.sort(bannerCaches, (o1, o2) -> compareBanner(o1, o2));
        }
    }

    /**
     * Wraps the loader in the cache type for its numeric ad type: 1 banner, 2 interstitial, 3
     * native, 4 rewarded, 5 app open, 6 rewarded interstitial, 7 mix. Any other code is ignored
     * without error. A loader of the wrong class for its code fails the cast with
     * ClassCastException.
     */
    public void addCache(long requestId, String instanceId, int adType, AdLoader adLoader, AdDataInfo adDataInfo) {
        switch (adType) {
            case 2:
                addInterstitialCache(new InterstitialCache(requestId, instanceId, adDataInfo, (ShowAdViewInterstitial) adLoader));
                break;
            case 5:
                addAppOpenCache(new AppOpenCache(requestId, instanceId, adDataInfo, (AppOpenLoader) adLoader));
                break;
            case 1:
                addBannerCache(new BannerCache(requestId, instanceId, adDataInfo, (BannerLoader) adLoader));
                break;
            case 3:
                addNativeCache(new NativeCache(requestId, instanceId, adDataInfo, (ShowAdViewNative) adLoader));
                break;
            case 6:
                addVideoCache(new RewardedInterstitialCacheBean(requestId, instanceId, adDataInfo, (ShowAdViewRewardedInterstitial) adLoader));
                break;
            case 4:
                addRewardedCache(new RewardedCacheBean(requestId, instanceId, adDataInfo, (ShowAdViewRewarded) adLoader));
                break;
            case 7:
                // Mix entries take the loader uncast, so any AdLoader is accepted for code 7.
                addMixCache(new MixBannerNativeCache(requestId, instanceId, adDataInfo, adLoader));
                break;
        }
    }

    /**
     * Insertion keeps the invariant that index 0 holds the highest interstitial ecpm, which
     * peekCache relies on.
     */
    public void addInterstitialCache(InterstitialCache cache) {
        synchronized (interstitialCaches) {
            interstitialCaches.add(cache);
            // 按 ecpm 排序，保证高价优先
            Collections.sort(interstitialCaches, (o1, o2) -> compareInterstitial(o1, o2));
        }
    }

    /**
     * Each add costs a full sort of the mix list.
     */
    public void addMixCache(MixBannerNativeCache cache) {
        synchronized (mixCaches) {
            mixCaches.add(cache);
            // 按 ecpm 排序，保证高价优先
            Collections.sort(mixCaches, (o1, o2) -> compareMix(o1, o2));
        }
    }

    /**
     * After this call, pollNativeById can find the entry and takeNativeCandidates can serve it.
     */
    public void addNativeCache(NativeCache cache) {
        synchronized (nativeCaches) {
            nativeCaches.add(cache);
            // 按 ecpm 排序，保证高价优先
            Collections.sort(nativeCaches, (o1, o2) -> compareNative(o1, o2));
        }
    }

    /**
     * The rewarded list is sorted on each insert, so the take methods meet the highest ecpm first.
     */
    public void addRewardedCache(RewardedCacheBean cache) {
        synchronized (rewardedCaches) {
            rewardedCaches.add(cache);
            // 按 ecpm 排序，保证高价优先
            Collections.sort(rewardedCaches, (o1, o2) -> compareRewarded(o1, o2));
        }
    }

    /**
     * Rewarded interstitial entries are added here for ad type 6.
     */
    public void addVideoCache(RewardedInterstitialCacheBean cache) {
        synchronized (videoCaches) {
            videoCaches.add(cache);
            // 按 ecpm 排序，保证高价优先
            Collections.sort(videoCaches, (o1, o2) -> compareVideo(o1, o2));
        }
    }

    /**
     * List.remove(Object) matches by equals and drops only the first occurrence; a cache that is
     * not present is ignored.
     */
    public void removeAppOpenCache(AppOpenCache cache) {
        synchronized (appOpenCaches) {
            appOpenCaches.remove(cache);
        }
    }

    /**
     * Drops one banner entry regardless of its size.
     */
    public void removeBannerCache(BannerCache cache) {
        synchronized (bannerCaches) {
            bannerCaches.remove(cache);
        }
    }

    /**
     * Removes a shown or discarded interstitial without touching the order of the rest.
     */
    public void removeInterstitialCache(InterstitialCache cache) {
        synchronized (interstitialCaches) {
            interstitialCaches.remove(cache);
        }
    }

    /**
     * Removes one mix entry; the list stays sorted because removal never reorders.
     */
    public void removeMixCache(MixBannerNativeCache cache) {
        synchronized (mixCaches) {
            mixCaches.remove(cache);
        }
    }

    /**
     * Removes one native entry by equals.
     */
    public void removeNativeCache(NativeCache cache) {
        synchronized (nativeCaches) {
            nativeCaches.remove(cache);
        }
    }

    /**
     * Removes one rewarded entry by equals.
     */
    public void removeRewardedCache(RewardedCacheBean cache) {
        synchronized (rewardedCaches) {
            rewardedCaches.remove(cache);
        }
    }

    /**
     * 获取队列中有效的开屏缓存项，canRemove 为 true 时一并从队列移除
     */
    public List<AppOpenCache> takeAppOpenCandidates(int requestCount, boolean canRemove) {
        synchronized (appOpenCaches) {
            // Example: with three app open entries and requestCount 5, size becomes 3, so at most
            // three are returned.
            int size = Math.min(requestCount, appOpenCaches.size());
            if (size <= 0) {
                return Collections.emptyList();
            }
            List<AppOpenCache> result = new ArrayList<>();
            List<AppOpenCache> list = new ArrayList<>();
            Iterator<AppOpenCache> iterator = appOpenCaches.iterator();
            while (iterator.hasNext()) {
                AppOpenCache item = iterator.next();
                if (result.size() >= size) {
                    break;
                }
                // isCacheReady decides whether an entry is served or purged; an entry that fails
                // it never survives this call.
                if (item.isCacheReady()) {
                    result.add(item);
                } else {
                    reportBidWinNotShown(item);
                    list.add(item);
                }
            }
            // canRemove 时移除取出的项，无效项始终移除
            if (canRemove) {
                appOpenCaches.removeAll(result);
            }
            appOpenCaches.removeAll(list);
            return result;
        }
    }

    /**
     * Same selection as takeAppOpenCandidates, widened to AbstractAdLoader for the type-code
     * dispatch in listCaches.
     */
    public List<AbstractAdLoader> takeAppOpenAds(int requestCount, boolean canRemove) {
        synchronized (appOpenCaches) {
            int size = Math.min(requestCount, appOpenCaches.size());
            if (size <= 0) {
                return Collections.emptyList();
            }
            List<AbstractAdLoader> result = new ArrayList<>();
            List<AppOpenCache> list = new ArrayList<>();
            for (AppOpenCache item : appOpenCaches) {
                if (result.size() >= size) {
                    break;
                }
                if (item.isCacheReady()) {
                    result.add(item);
                } else {
                    reportBidWinNotShown(item);
                    list.add(item);
                }
            }
            // canRemove 时移除取出的项，无效项始终移除
            if (canRemove) {
                appOpenCaches.removeAll(result);
            }
            appOpenCaches.removeAll(list);
            return result;
        }
    }

    /**
     * 通过instanceId获取开屏缓存项，canRemove 为 true 时移除
     */
    public AppOpenCache pollAppOpenById(long instanceId, boolean canRemove) {
        // Locks the app open list for the whole scan, so the index found is still valid when it is
        // removed or read.
        synchronized (appOpenCaches) {
            // 查找指定instanceId的元素
            int targetIndex = -1;
            for (int i = 0; i < appOpenCaches.size(); i++) {
                AppOpenCache item = appOpenCaches.get(i);
                if (item.getInstanceId() == instanceId) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex != -1) {
                // 返回目标广告，canRemove 时移除
                if (canRemove) {
                    return appOpenCaches.remove(targetIndex);
                } else {
                    return appOpenCaches.get(targetIndex);
                }
            }
            return null;
        }
    }

    /**
     * 获取队列中尺寸匹配的有效缓存项，canRemove 为 true 时一并从队列移除
     */
    public List<BannerCache> takeBannerCandidates(int requestCount, int bannerSize, boolean canRemove) {
        synchronized (bannerCaches) {
            // size counts entries of every banner size, so it can exceed the number that match.
            // The batch may then come back shorter than requested.
            int size = Math.min(requestCount, bannerCaches.size());
            if (size <= 0) {
                return Collections.emptyList();
            }
            List<BannerCache> result = new ArrayList<>();
            List<BannerCache> list = new ArrayList<>();
            Iterator<BannerCache> iterator = bannerCaches.iterator();
            while (iterator.hasNext()) {
                BannerCache item = iterator.next();
                if (result.size() >= size) {
                    break;
                }
                if (item.isCacheReady()) {
                    // A ready entry of another size is skipped and stays in the list, neither
                    // returned nor removed. Example: [A size 1 ready, B size 2 ready], asking for
                    // size 2 with requestCount 1, gives size 1, skips A and returns [B].
                    if (item.getBannerSize() == bannerSize) {
                        result.add(item);
                    }
                } else {
                    // Stale banners are purged whatever their size.
                    reportBidWinNotShown(item);
                    list.add(item);
                }
            }
            // canRemove 时移除取出的项，无效项始终移除
            if (canRemove) {
                bannerCaches.removeAll(result);
            }
            bannerCaches.removeAll(list);
            return result;
        }
    }

    /**
     * Same size filter as takeBannerCandidates; the purge list is typed AbstractAdLoader here but
     * holds the same stale banners.
     */
    public List<AbstractAdLoader> takeBannerAds(int requestCount, int bannerSize, boolean canRemove) {
        synchronized (bannerCaches) {
            int size = Math.min(requestCount, bannerCaches.size());
            if (size <= 0) {
                return Collections.emptyList();
            }
            List<AbstractAdLoader> result = new ArrayList<>();
            List<AbstractAdLoader> list = new ArrayList<>();
            for (BannerCache item : bannerCaches) {
                if (result.size() >= size) {
                    break;
                }
                if (item.isCacheReady()) {
                    if (item.getBannerSize() == bannerSize) {
                        result.add(item);
                    }
                } else {
                    reportBidWinNotShown(item);
                    list.add(item);
                }
            }
            // canRemove 时移除取出的项，无效项始终移除
            if (canRemove) {
                bannerCaches.removeAll(result);
            }
            bannerCaches.removeAll(list);
            return result;
        }
    }

    /**
     * 通过instanceId获取缓存项，canRemove 为 true 时移除
     */
    public BannerCache pollBannerById(long instanceId, boolean canRemove) {
        // The id lookup ignores banner size, so it can return a banner of any size.
        synchronized (bannerCaches) {
            // 查找指定instanceId的元素
            int targetIndex = -1;
            for (int i = 0; i < bannerCaches.size(); i++) {
                BannerCache item = bannerCaches.get(i);
                if (item.getInstanceId() == instanceId) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex != -1) {
                // 返回目标广告，canRemove 时移除
                if (canRemove) {
                    return bannerCaches.remove(targetIndex);
                } else {
                    return bannerCaches.get(targetIndex);
                }
            }
            return null;
        }
    }

    /**
     * Dispatches on the same ad type codes as addCache. An unknown code returns null, the same as
     * a missing id.
     */
    public AbstractAdLoader<?> pollCacheById(long instanceId, int adType, boolean canRemove) {
        switch (adType) {
            case 2:
                return pollInterstitialById(instanceId, canRemove);
            case 5:
                return pollAppOpenById(instanceId, canRemove);
            case 1:
                return pollBannerById(instanceId, canRemove);
            case 3:
                return pollNativeById(instanceId, canRemove);
            case 6:
                return pollVideoById(instanceId, canRemove);
            case 4:
                return pollRewardedById(instanceId, canRemove);
            case 7:
                return pollMixById(instanceId, canRemove);
            default:
                return null;
        }
    }

    /**
     * Returns the head of the list, which is the highest ecpm entry, without removing it or
     * checking readiness. It returns null when the list is empty or the code is unknown.
     */
    public AbstractAdLoader<?> peekCache(int adType) {
        switch (adType) {
            case 2:
                synchronized (interstitialCaches) { return interstitialCaches.size() > 0 ? interstitialCaches.get(0) : null; }
            case 5:
                synchronized (appOpenCaches) { return appOpenCaches.size() > 0 ? appOpenCaches.get(0) : null; }
            case 1:
                synchronized (bannerCaches) { return bannerCaches.size() > 0 ? bannerCaches.get(0) : null; }
            case 3:
                synchronized (nativeCaches) { return nativeCaches.size() > 0 ? nativeCaches.get(0) : null; }
            case 6:
                synchronized (videoCaches) { return videoCaches.size() > 0 ? videoCaches.get(0) : null; }
            case 4:
                synchronized (rewardedCaches) { return rewardedCaches.size() > 0 ? rewardedCaches.get(0) : null; }
            case 7:
                synchronized (mixCaches) { return mixCaches.size() > 0 ? mixCaches.get(0) : null; }
            default:
                return null;
        }
    }

    /**
     * Lists up to 100 ready entries without taking them, but still reports and removes any stale
     * entries met before the cap is reached. Unknown codes return null rather than an empty list.
     */
    public List<AbstractAdLoader> listCaches(int adType, int bannerSize) {
        switch (adType) {
            case 2:
                return takeInterstitialAds(100, false);
            case 5:
                return takeAppOpenAds(100, false);
            case 1:
                return takeBannerAds(100, bannerSize, false);
            case 3:
                return takeNativeAds(100, false);
            case 6:
                return takeVideoAds(100, false);
            case 4:
                return takeRewardedAds(100, false);
            case 7:
                return takeMixAds(100, false);
            default:
                return null;
        }
    }

    /**
     * Counts every entry, ready or not, because nothing is purged here; unknown codes give 0.
     */
    public int sizeOf(int adType) {
        switch (adType) {
            case 2:
                return interstitialCaches.size();
            case 5:
                return appOpenCaches.size();
            case 1:
                return bannerCaches.size();
            case 3:
                return nativeCaches.size();
            case 6:
                return videoCaches.size();
            case 4:
                return rewardedCaches.size();
            case 7:
                return mixCaches.size();
            default:
                return 0;
        }
    }

    /**
     * 获取队列中有效的插页广告缓存项，canRemove 为 true 时一并从队列移除
     */
    public List<InterstitialCache> takeInterstitialCandidates(int requestCount, boolean canRemove) {
        synchronized (interstitialCaches) {
            // Example: five entries with requestCount 2 gives size 2; a stale entry met before two
            // ready ones are found is purged, and stale entries after that point stay.
            int size = Math.min(requestCount, interstitialCaches.size());
            if (size <= 0) {
                return Collections.emptyList();
            }
            List<InterstitialCache> result = new ArrayList<>();
            List<InterstitialCache> list = new ArrayList<>();
            Iterator<InterstitialCache> iterator = interstitialCaches.iterator();
            while (iterator.hasNext()) {
                InterstitialCache item = iterator.next();
                // The break stops scanning, so stale interstitials further down the list wait for
                // a later call to be purged.
                if (result.size() >= size) {
                    break;
                }
                if (item.isCacheReady()) {
                    result.add(item);
                } else {
                    reportBidWinNotShown(item);
                    list.add(item);
                }
            }
            // canRemove 时移除取出的项，无效项始终移除
            if (canRemove) {
                interstitialCaches.removeAll(result);
            }
            interstitialCaches.removeAll(list);
            return result;
        }
    }

    /**
     * Same interstitial selection, typed for listCaches and other callers that handle mixed ad
     * types.
     */
    public List<AbstractAdLoader> takeInterstitialAds(int requestCount, boolean canRemove) {
        synchronized (interstitialCaches) {
            int size = Math.min(requestCount, interstitialCaches.size());
            if (size <= 0) {
                return Collections.emptyList();
            }
            List<AbstractAdLoader> result = new ArrayList<>();
            List<InterstitialCache> list = new ArrayList<>();
            for (InterstitialCache item : interstitialCaches) {
                if (result.size() >= size) {
                    break;
                }
                if (item.isCacheReady()) {
                    result.add(item);
                } else {
                    reportBidWinNotShown(item);
                    list.add(item);
                }
            }
            // canRemove 时移除取出的项，无效项始终移除
            if (canRemove) {
                interstitialCaches.removeAll(result);
            }
            interstitialCaches.removeAll(list);
            return result;
        }
    }

    /**
     * 通过instanceId获取插页广告缓存项，canRemove 为 true 时移除
     */
    public InterstitialCache pollInterstitialById(long instanceId, boolean canRemove) {
        // A linear scan, so lookup time grows with the number of cached interstitials.
        synchronized (interstitialCaches) {
            // 查找指定instanceId的元素
            int targetIndex = -1;
            for (int i = 0; i < interstitialCaches.size(); i++) {
                InterstitialCache item = interstitialCaches.get(i);
                if (item.getInstanceId() == instanceId) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex != -1) {
                // 返回目标广告，canRemove 时移除
                if (canRemove) {
                    return interstitialCaches.remove(targetIndex);
                } else {
                    return interstitialCaches.get(targetIndex);
                }
            }
            return null;
        }
    }

    /**
     * 获取队列中有效的缓存项，canRemove 为 true 时一并从队列移除
     */
    public List<MixBannerNativeCache> takeMixCandidates(int requestCount, boolean canRemove) {
        // Mix entries are served in ecpm order exactly like the typed lists; the loader type
        // inside each entry is not examined here.
        synchronized (mixCaches) {
            int size = Math.min(requestCount, mixCaches.size());
            if (size <= 0) {
                return Collections.emptyList();
            }
            List<MixBannerNativeCache> result = new ArrayList<>();
            List<MixBannerNativeCache> list = new ArrayList<>();
            Iterator<MixBannerNativeCache> iterator = mixCaches.iterator();
            while (iterator.hasNext()) {
                MixBannerNativeCache item = iterator.next();
                if (result.size() >= size) {
                    break;
                }
                if (item.isCacheReady()) {
                    result.add(item);
                } else {
                    reportBidWinNotShown(item);
                    list.add(item);
                }

            }
            // canRemove 时移除取出的项，无效项始终移除
            if (canRemove) {
                mixCaches.removeAll(result);
            }
            mixCaches.removeAll(list);
            return result;
        }
    }

    /**
     * Same mix selection, returned as AbstractAdLoader for the code 7 branch of listCaches.
     */
    public List<AbstractAdLoader> takeMixAds(int requestCount, boolean canRemove) {
        synchronized (mixCaches) {
            int size = Math.min(requestCount, mixCaches.size());
            if (size <= 0) {
                return Collections.emptyList();
            }
            List<AbstractAdLoader> result = new ArrayList<>();
            List<MixBannerNativeCache> list = new ArrayList<>();
            for (MixBannerNativeCache item : mixCaches) {
                if (result.size() >= size) {
                    break;
                }
                if (item.isCacheReady()) {
                    result.add(item);
                } else {
                    reportBidWinNotShown(item);
                    list.add(item);
                }

            }
            // canRemove 时移除取出的项，无效项始终移除
            if (canRemove) {
                mixCaches.removeAll(result);
            }
            mixCaches.removeAll(list);
            return result;
        }
    }

    /**
     * 通过instanceId获取缓存项，canRemove 为 true 时移除
     */
    public MixBannerNativeCache pollMixById(long instanceId, boolean canRemove) {
        // Returns the first mix entry with the given instance id; later duplicates with the same
        // id are never reached.
        synchronized (mixCaches) {
            // 查找指定instanceId的元素
            int targetIndex = -1;
            for (int i = 0; i < mixCaches.size(); i++) {
                MixBannerNativeCache item = mixCaches.get(i);
                if (item.getInstanceId() == instanceId) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex != -1) {
                // 返回目标广告，canRemove 时移除
                if (canRemove) {
                    return mixCaches.remove(targetIndex);
                } else {
                    return mixCaches.get(targetIndex);
                }
            }
            return null;
        }
    }

    /**
     * 获取队列中有效的缓存项，canRemove 为 true 时一并从队列移除
     */
    public List<NativeCache> takeNativeCandidates(int requestCount, boolean canRemove) {
        // Native batches follow the same cap, purge and deferred removal rules as the other
        // candidate methods.
        synchronized (nativeCaches) {
            int size = Math.min(requestCount, nativeCaches.size());
            if (size <= 0) {
                return Collections.emptyList();
            }
            List<NativeCache> result = new ArrayList<>();
            List<NativeCache> list = new ArrayList<>();
            Iterator<NativeCache> iterator = nativeCaches.iterator();
            while (iterator.hasNext()) {
                NativeCache item = iterator.next();
                if (result.size() >= size) {
                    break;
                }
                // Only ready native entries are counted toward the cap; stale ones never fill a
                // slot.
                if (item.isCacheReady()) {
                    result.add(item);
                } else {
                    reportBidWinNotShown(item);
                    list.add(item);
                }
            }
            // canRemove 时移除取出的项，无效项始终移除
            if (canRemove) {
                nativeCaches.removeAll(result);
            }
            nativeCaches.removeAll(list);
            return result;
        }
    }

    /**
     * Same native selection, typed as AbstractAdLoader for the code 3 branch of listCaches.
     */
    public List<AbstractAdLoader> takeNativeAds(int requestCount, boolean canRemove) {
        synchronized (nativeCaches) {
            int size = Math.min(requestCount, nativeCaches.size());
            if (size <= 0) {
                return Collections.emptyList();
            }
            List<AbstractAdLoader> result = new ArrayList<>();
            List<NativeCache> list = new ArrayList<>();
            for (NativeCache item : nativeCaches) {
                if (result.size() >= size) {
                    break;
                }
                if (item.isCacheReady()) {
                    result.add(item);
                } else {
                    reportBidWinNotShown(item);
                    list.add(item);
                }
            }
            // canRemove 时移除取出的项，无效项始终移除
            if (canRemove) {
                nativeCaches.removeAll(result);
            }
            nativeCaches.removeAll(list);
            return result;
        }
    }



}
