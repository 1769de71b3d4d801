/*
 * Defines the contract that every ad cache strategy implements, generic over the AbstractAdLoader
 * subtype it holds. An implementation is configured through updateConfig and filled through start,
 * load and resume. It is queried for readiness, counts, ecpm and price floor, hands out a current
 * and a next cache, drops a used one through removeBean, and frees everything through release.
 */
package ad.cache;

import android.util.Pair;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import java.util.List;

/**
 * Both strategy holders keep one instance of this type in a static field and replace it when the
 * configured strategy mode changes.
 */
public abstract class AdStrategy<T extends AbstractAdLoader<?>> {

    /**
     * 获取展示数量信息
     */
    public abstract Pair<Integer, Integer> getShowCounts();

    /**
     * 获取加载数量信息
     */
    public abstract Pair<Integer, Integer> getLoadCounts();

    /**
     * 获取广告数据信息
     */
    public abstract Pair<List<AdDataInfo>, List<AdDataInfo>> getAdDataInfos();

    /**
     * 获取价格底线
     */
    public abstract double getPriceFloor();

    /**
     * 获取当前 ecpm
     */
    public abstract double getEcpm();

    /**
     * 获取当前缓存
     */
    public abstract T getCurrentCache();

    /**
     * 获取下次缓存
     */
    public abstract T getNextCache();

    /**
     * 是否有广告缓存
     */
    public abstract boolean isReady();

    /**
     * 是否可用
     */
    public abstract boolean isEnabled();

    /**
     * 是否有可用的广告缓存
     */
    public abstract boolean hasReadyAd();

    /**
     * 是否有两个可用的广告缓存
     */
    public abstract boolean hasTwoReadyAds();


    /**
     * 加载广告
     */
    public abstract void load();

    /**
     * 更新配置
     */
    public abstract void updateConfig(String placementId, int adCount, int modeFlags);

    /**
     * 移除用过的广告
     */
    public abstract boolean removeBean(T cache);

    /**
     * 启动缓存池并加载
     */
    public abstract void start();

    /**
     * 恢复
     */
    public abstract void resume();

    /**
     * 释放缓存
     */
    public abstract void release();
}
