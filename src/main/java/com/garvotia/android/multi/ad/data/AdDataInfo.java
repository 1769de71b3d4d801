/*
 * Describes one ad instance from a GroupData "instances" array. Gson fills the annotated fields
 * from JSON and skips the transient ones, which hold only what setters put in after parsing. Once
 * a BidResult is attached through setBidInfo, getRealCurrency, getRealEcpm and getRealPrecision
 * report the bid's values instead of the configured ones. getWeightEcpm builds on getRealEcpm, so
 * weighting applies to whichever price is current. Each setter overwrites its field in place, and
 * no method here locks anything.
 */
package com.garvotia.android.multi.ad.data;

import androidx.annotation.Keep;

import java.util.Map;

import ad.bidding.BidResult;

import com.google.gson.annotations.SerializedName;

import extra.AdExtraInfo;
import extra.AdExtraPlatformInfo;

/**
 * Keep stops code shrinking from stripping or renaming these fields, which Gson looks up
 * reflectively.
 */
@Keep
public class AdDataInfo {
    /**
     * The annotation, not the field name, sets the wire key: "id" fills instanceId, "adn_id" fills
     * platformId and "instance_key" fills adId.
     */
    @SerializedName("id")
    private long instanceId;
    @SerializedName("adn_id")
    private int platformId;
    @SerializedName("instance_key")
    private String adId;
    @SerializedName("ad_type")
    private int adType;
    /**
     * Stored as parsed; the getReal* methods never look at it and decide only on whether bidInfo
     * is null.
     */
    @SerializedName("bid_type")
    private int bidType;// 出价类型
    @SerializedName("ecpm")
    private double ecpm;// 投放方给出的ecpm
    @SerializedName("precision")
    private int precision;// 投放方给出的ecpm的准确性
    @SerializedName("forecast_level")
    private int forecastLevel;// 预测等级
    /**
     * Copied as a raw long; nothing in this class compares it with the current time.
     */
    @SerializedName("expire_time")
    private long adExpiredTime;
    @SerializedName("impression_frequency_interval")
    private ShowFrequencyInterval showFrequencyInterval;
    @SerializedName("request_frequency_interval")
    private RequestFrequencyInterval requestFrequencyInterval;
    /**
     * Null when the key is absent; values are boxed Integer, so unboxing get() on a missing key
     * throws NullPointerException.
     */
    @SerializedName("request_retry_interval")
    private Map<String, Integer> requestRetryInterval;

    /**
     * Gson neither reads nor writes transient fields, so after parsing these hold 0, 0.0 or null
     * until set.
     */
    private transient int csGroupIndex;// 当前广告在分级组中的位置
    private transient int csListIndex;// 当前广告在分级组list中的位置
    private transient String placementId;
    private transient int index;
    /**
     * Read by getWeightEcpm; the default 0 means no weighting is applied.
     */
    private transient double cpmValueWeights;// 投放方给出的权重
    /**
     * Not consulted by any ecpm getter here; it only holds what setCpmValueForFloor stores.
     */
    private transient double cpmValueForFloor;// 自定义的最低下放ecpm
    private transient int cacheType;
    private transient int bannerSize;

    private transient int controllerDataAdType;// 父广告块类型
    private transient int controllerDataStrategyMode;// 父广告块策略模式
    /**
     * A non-null value switches currency, ecpm and precision in the getReal* methods from
     * configured to bid values.
     */
    private transient BidResult bidInfo;// 竞价广告结果集
    private transient AdExtraInfo adExtraInfo;// 外部透传
    private transient AdExtraPlatformInfo adExtraPlatformInfo;// 外部透传

    /**
     * Without a bid the currency is "USD"; with one, the bid's currency is passed through
     * unchanged, even if it is null.
     */
    public String getRealCurrency() {
        if (bidInfo != null) {
            return bidInfo.getCurrency();
        }
        return "USD";
    }

    /**
     * Prefers the bid price: configured 2.0 with a bid of 3.5 returns 3.5, and returns 2.0 again
     * once bidInfo is set back to null.
     */
    public double getRealEcpm() {
        if (bidInfo != null) {
            return bidInfo.getEcpm();
        }
        return ecpm;
    }

    /**
     * Any attached bid counts as precision 1, whatever the parsed "precision" holds.
     */
    public int getRealPrecision() {
        if (bidInfo != null) {
            return 1;
        }
        return precision;
    }

    /**
     * A weight of 0 or below means unweighted: a real ecpm of 4.0 with weight 0.5 gives 2.0, while
     * weight 0 or -1 gives 4.0.
     */
    public double getWeightEcpm() {
        if (cpmValueWeights <= 0) {
            return getRealEcpm();
        }
        return getRealEcpm() * cpmValueWeights;
    }

    public long getAdExpiredTime() {
        return adExpiredTime;
    }

    public AdExtraInfo getAdExtraInfo() {
        return adExtraInfo;
    }

    public AdExtraPlatformInfo getAdExtraPlatformInfo() {
        return adExtraPlatformInfo;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public int getBannerSize() {
        return bannerSize;
    }

    public BidResult getBidInfo() {
        return bidInfo;
    }

    public int getBidType() {
        return bidType;
    }

    public int getCacheType() {
        return cacheType;
    }

    public int getControllerDataAdType() {
        return controllerDataAdType;
    }

    public int getControllerDataStrategyMode() {
        return controllerDataStrategyMode;
    }

    public double getCpmValueForFloor() {
        return cpmValueForFloor;
    }

    public double getCpmValueWeights() {
        return cpmValueWeights;
    }

    public int getCsGroupIndex() {
        return csGroupIndex;
    }

    public int getCsListIndex() {
        return csListIndex;
    }

    /**
     * Raw parsed ecpm, which ignores bidInfo, unlike getRealEcpm.
     */
    public double getEcpm() {
        return ecpm;
    }

    public int getForecastLevel() {
        return forecastLevel;
    }

    public int getIndex() {
        return index;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public int getPrecision() {
        return precision;
    }

    public RequestFrequencyInterval getRequestFrequencyInterval() {
        return requestFrequencyInterval;
    }

    public Map<String, Integer> getRequestRetryInterval() {
        return requestRetryInterval;
    }

    public ShowFrequencyInterval getShowFrequencyInterval() {
        return showFrequencyInterval;
    }

    public void setAdExpiredTime(long adExpiredTime) {
        this.adExpiredTime = adExpiredTime;
    }

    public void setAdExtraInfo(AdExtraInfo adExtraInfo) {
        this.adExtraInfo = adExtraInfo;
    }

    public void setAdExtraPlatformInfo(AdExtraPlatformInfo adExtraPlatformInfo) {
        this.adExtraPlatformInfo = adExtraPlatformInfo;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setBannerSize(int bannerSize) {
        this.bannerSize = bannerSize;
    }

    public void setBidInfo(BidResult bidInfo) {
        this.bidInfo = bidInfo;
    }

    public void setBidType(int bidType) {
        this.bidType = bidType;
    }

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    public void setControllerDataAdType(int controllerDataAdType) {
        this.controllerDataAdType = controllerDataAdType;
    }

    public void setControllerDataStrategyMode(int controllerDataStrategyMode) {
        this.controllerDataStrategyMode = controllerDataStrategyMode;
    }

    public void setCpmValueForFloor(double cpmValueForFloor) {
        this.cpmValueForFloor = cpmValueForFloor;
    }

    public void setCpmValueWeights(double cpmValueWeights) {
        this.cpmValueWeights = cpmValueWeights;
    }

    public void setCsGroupIndex(int csGroupIndex) {
        this.csGroupIndex = csGroupIndex;
    }

    public void setCsListIndex(int csListIndex) {
        this.csListIndex = csListIndex;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public void setForecastLevel(int forecastLevel) {
        this.forecastLevel = forecastLevel;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setRequestFrequencyInterval(RequestFrequencyInterval requestFrequencyInterval) {
        this.requestFrequencyInterval = requestFrequencyInterval;
    }

    public void setRequestRetryInterval(Map<String, Integer> requestRetryInterval) {
        this.requestRetryInterval = requestRetryInterval;
    }

    /**
     * Compact form with just instanceId, platformId and adType; adId and all transient fields are
     * left out.
     */
    public String toEasyString() {
        return "AdDataInfo{" +
                "instanceId=" + instanceId +
                ", platformId=" + platformId +
                ", adType=" + adType +
                '}';
    }

    /**
     * Lists only some fields; bid, weights, floor, group positions and extra info are omitted, so
     * instances differing only there print the same.
     */
    @Override
    public String toString() {
        return "AdDataInfo{" +
                "instanceId=" + instanceId +
                ", platformId=" + platformId +
                ", adId='" + adId + '\'' +
                ", adType=" + adType +
                ", ecpm=" + ecpm +
                ", adExpiredTime=" + adExpiredTime +
                ", requestFrequencyInterval=" + requestFrequencyInterval +
                ", requestRetryInterval=" + requestRetryInterval +
                ", placementId='" + placementId + '\'' +
                ", index=" + index +
                ", cacheType=" + cacheType +
                ", bannerSize=" + bannerSize +
                '}';
    }
}
