/*
 * Gson model of one entry in AdRequestData's "placements" list. Several keys are renamed:
 * "inventory_limit" fills cacheCount, "concurrency_limit" fills countInGroup and "placement_type"
 * fills cacheType. groups holds GroupData, each with its AdDataInfo list. Gson skips the transient
 * fields poolTest, instanceIds, country, strategyId and adExtraInfo, so they hold only what
 * setters store. AdDataInfo has transient controllerDataAdType and controllerDataStrategyMode
 * fields whose names track adType and strategyMode here.
 */
package com.garvotia.android.multi.ad.data;

import androidx.annotation.Keep;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import extra.AdExtraInfo;

@Keep
public class ControllerData {
    @SerializedName("placement_id")
    private String placementId;
    @SerializedName("inventory_limit")
    private int cacheCount;
    @SerializedName("concurrency_limit")
    private int countInGroup;
    /**
     * An int flag parsed from a JSON number, 0 when absent.
     */
    @SerializedName("cloudsmith_enable")
    private int cloudSmithEnable;
    @SerializedName("placement_type")
    private int cacheType;
    /**
     * Compared against STRATEGY_MODE_WATERFALL (1) or STRATEGY_MODE_MIX (2); 0 from an absent key
     * matches neither.
     */
    @SerializedName("strategy_mode")
    private int strategyMode;
    /**
     * Gson skips static fields, so these constants are never read from or written to JSON.
     */
    public static int STRATEGY_MODE_WATERFALL = 0x1;
    public static int STRATEGY_MODE_MIX = 0x2;
    @SerializedName("ad_type")
    private int adType;
    /**
     * Parsed as a plain int; this class tests none of its bits.
     */
    @SerializedName("binary_config")
    private int binaryConfig;
    @SerializedName("groups")
    private List<GroupData> groups;
    /**
     * These fields are transient, so they start at 0 or null after parsing.
     */
    private transient int poolTest;
    private transient String instanceIds;
    private transient String country;
    private transient long strategyId;
    private transient AdExtraInfo adExtraInfo;

    public AdExtraInfo getAdExtraInfo() {
        return adExtraInfo;
    }

    public int getAdType() {
        return adType;
    }

    public int getBinaryConfig() {
        return binaryConfig;
    }

    public int getCacheCount() {
        return cacheCount;
    }

    public int getCacheType() {
        return cacheType;
    }

    public int getCloudSmithEnable() {
        return cloudSmithEnable;
    }

    public int getCountInGroup() {
        return countInGroup;
    }

    public String getCountry() {
        return country;
    }

    public List<GroupData> getGroups() {
        return groups;
    }

    public String getInstanceIds() {
        return instanceIds;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getPoolTest() {
        return poolTest;
    }

    public long getStrategyId() {
        return strategyId;
    }

    public int getStrategyMode() {
        return strategyMode;
    }

    public void setAdExtraInfo(AdExtraInfo adExtraInfo) {
        this.adExtraInfo = adExtraInfo;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setBinaryConfig(int binaryConfig) {
        this.binaryConfig = binaryConfig;
    }

    public void setCacheCount(int cacheCount) {
        this.cacheCount = cacheCount;
    }

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    public void setCloudSmithEnable(int cloudSmithEnable) {
        this.cloudSmithEnable = cloudSmithEnable;
    }

    public void setCountInGroup(int countInGroup) {
        this.countInGroup = countInGroup;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGroups(List<GroupData> groups) {
        this.groups = groups;
    }

    public void setInstanceIds(String instanceIds) {
        this.instanceIds = instanceIds;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setPoolTest(int poolTest) {
        this.poolTest = poolTest;
    }

    public void setStrategyId(long strategyId) {
        this.strategyId = strategyId;
    }

    public void setStrategyMode(int strategyMode) {
        this.strategyMode = strategyMode;
    }
}
