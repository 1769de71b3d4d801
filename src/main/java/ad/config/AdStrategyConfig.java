/*
 * Builds an in-memory ad strategy from a request response: it copies request-level metadata,
 * indexes adn entries by adn id and controllers by placement id, and stamps shared metadata onto
 * every controller and every ad entry. While indexing controllers, the constructor also registers
 * each placement with the AdConfigManager singleton according to its cache type and format, so
 * building an instance changes global state. Adns are indexed before controllers because each ad's
 * CPM weight is read from adnData. hasGroup, hasPlatformGroup, getController and hasReportEventId
 * then read only the collections the constructor filled.
 */
package ad.config;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.AdRequestData;
import com.garvotia.android.multi.ad.data.AdnData;
import com.garvotia.android.multi.ad.data.ControllerData;
import com.garvotia.android.multi.ad.data.GlobalConfig;
import com.garvotia.android.multi.ad.data.GroupData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import extra.AdExtraInfo;

public class AdStrategyConfig {

    /**
     * Ad ids of ad entries whose platform id is 8, in the order met across controllers, groups and
     * ads; duplicates are kept.
     */
    public final List<String> platformAdIds;
    /**
     * Keyed by placement id; a later controller with the same placement id replaces the earlier
     * one in this map.
     */
    public final Map<String, ControllerData> controllers;
    /**
     * Keyed by adn id, but the weight lookup below indexes it with an ad entry's platform id.
     */
    public final SparseArray<AdnData> adnData;
    public final List<Integer> reportEventIds;

    /**
     * These defaults, and the empty collections, are what remain when the constructor gets a null
     * request.
     */
    public long strategyId = -1;
    public String country = "";
    public GlobalConfig globalConfig;
    /**
     * 1 when the request is a test request, otherwise 0.
     */
    public int poolTest = 0;
    public long strategyVersion = -1;
    public String requestId = "";
    /**
     * 1 when built from an asset, 0 otherwise; it also stays 0 for a null request.
     */
    public int requestMode;
    /**
     * Stays null for a null request; otherwise holds the list the request returns.
     */
    public List<Double> uarxValues;

    public AdStrategyConfig(@Nullable AdRequestData adReqData, boolean fromAsset) {

        platformAdIds = new ArrayList<>();
        controllers = new HashMap<>();
        adnData = new SparseArray<>();
        reportEventIds = new ArrayList<>();

        // A null request leaves globalConfig and uarxValues null and makes no AdConfigManager
        // calls.
        if (adReqData == null) return;

        requestMode = fromAsset ? 1 : 0;
        globalConfig = adReqData.getGlobalConfig();
        poolTest = adReqData.isTest() ? 1 : 0;
        strategyId = adReqData.getStrategyId();
        country = adReqData.getCountry();
        strategyVersion = adReqData.getStrategyVersion();
        requestId = adReqData.getRequestId();
        // A null or empty list from the request leaves reportEventIds empty.
        if (adReqData.getReportEventIds() != null && !adReqData.getReportEventIds().isEmpty()) {
            reportEventIds.addAll(adReqData.getReportEventIds());
        }

        // A single AdExtraInfo is shared by every controller and every ad entry built from this
        // request.
        AdExtraInfo adExtraInfo = new AdExtraInfo();
        adExtraInfo.setCountry(country);
        adExtraInfo.setRequestId(requestId);
        adExtraInfo.setStrategyVersion(strategyVersion);
        adExtraInfo.setStrategyId(strategyId);
        adExtraInfo.setRequestMode(requestMode);

        List<AdnData> adnList = adReqData.getAdns();
        if (adnList != null) {
            for (AdnData adn : adnList) {
                // SparseArray.put replaces an existing key, so for a repeated adn id the last
                // entry in the list is kept.
                adnData.put(adn.getAdnId(), adn);
            }
        }

        List<ControllerData> controllerDataList = adReqData.getData();
        if (controllerDataList != null) {
            for (ControllerData controllerData : controllerDataList) {
                final String placementId = controllerData.getPlacementId();

                controllers.put(placementId, controllerData);
                // Request-level values are pushed onto each controller, overwriting whatever it
                // held.
                controllerData.setStrategyId(strategyId);
                controllerData.setCountry(country);
                controllerData.setPoolTest(poolTest);
                controllerData.setAdExtraInfo(adExtraInfo);

                final int format = controllerData.getAdType();
                final int cacheType = controllerData.getCacheType();

                // The cache type and ad format decide which manager slots receive the placement
                switch (cacheType) {
                    // Cache type 1 sets the pool id, a size taken from the cache count and flags
                    // taken from the binary config; formats 1 and 8 go to keyed slot entries 1001
                    // and 1002, and unlisted formats register nothing.
                    case 1:
                        if (format == 2) {
                            AdConfigManager.getInstance().setInterstitialPoolId(placementId);
                            AdConfigManager.getInstance().setInterstitialPoolSize(controllerData.getCacheCount());
                            AdConfigManager.getInstance().setInterstitialPoolFlags(controllerData.getBinaryConfig());
                        } else if (format == 3) {
                            AdConfigManager.getInstance().setNativePoolId(placementId);
                            AdConfigManager.getInstance().setNativePoolSize(controllerData.getCacheCount());
                            AdConfigManager.getInstance().setNativePoolFlags(controllerData.getBinaryConfig());
                        } else if (format == 1) {
                            AdConfigManager.getInstance().putSlotPoolId(1001, placementId);
                            AdConfigManager.getInstance().putSlotPoolSize(1001, controllerData.getCacheCount());
                            AdConfigManager.getInstance().putSlotPoolFlags(1001, controllerData.getBinaryConfig());
                        } else if (format == 7) {
                            AdConfigManager.getInstance().setMixPoolId(placementId);
                            AdConfigManager.getInstance().setMixPoolSize(controllerData.getCacheCount());
                            AdConfigManager.getInstance().setMixPoolFlags(controllerData.getBinaryConfig());
                        } else if (format == 4) {
                            AdConfigManager.getInstance().setRewardedPoolId(placementId);
                            AdConfigManager.getInstance().setRewardedPoolSize(controllerData.getCacheCount());
                            AdConfigManager.getInstance().setRewardedPoolFlags(controllerData.getBinaryConfig());
                        } else if (format == 6) {
                            AdConfigManager.getInstance().setRewardedInterstitialPoolId(placementId);
                            AdConfigManager.getInstance().setRewardedInterstitialPoolSize(controllerData.getCacheCount());
                            AdConfigManager.getInstance().setRewardedInterstitialPoolFlags(controllerData.getBinaryConfig());
                        } else if (format == 5) {
                            AdConfigManager.getInstance().setAppOpenPoolId(placementId);
                            AdConfigManager.getInstance().setAppOpenPoolSize(controllerData.getCacheCount());
                            AdConfigManager.getInstance().setAppOpenPoolFlags(controllerData.getBinaryConfig());
                        } else if (format == 8) {
                            AdConfigManager.getInstance().putSlotPoolId(1002, placementId);
                            AdConfigManager.getInstance().putSlotPoolSize(1002, controllerData.getCacheCount());
                            AdConfigManager.getInstance().putSlotPoolFlags(1002, controllerData.getBinaryConfig());
                        }
                        break;
                    // Cache type 2 sets only the once id, using the same format-to-slot mapping as
                    // cache type 1.
                    case 2:
                        if (format == 2) {
                            AdConfigManager.getInstance().setInterstitialOnceId(placementId);
                        } else if (format == 3) {
                            AdConfigManager.getInstance().setNativeOnceId(placementId);
                        } else if (format == 1) {
                            AdConfigManager.getInstance().putSlotOnceId(1001, placementId);
                        } else if (format == 7) {
                            AdConfigManager.getInstance().setMixOnceId(placementId);
                        } else if (format == 4) {
                            AdConfigManager.getInstance().setRewardedOnceId(placementId);
                        } else if (format == 6) {
                            AdConfigManager.getInstance().setRewardedInterstitialOnceId(placementId);
                        } else if (format == 5) {
                            AdConfigManager.getInstance().setAppOpenOnceId(placementId);
                        } else if (format == 8) {
                            AdConfigManager.getInstance().putSlotOnceId(1002, placementId);
                        }
                        break;
                    // Cache type 3 registers only format 5, as the return id; any other cache type
                    // makes no manager call.
                    case 3:
                        if (format == 5) {
                            AdConfigManager.getInstance().setAppOpenReturnId(placementId);
                        }
                        break;
                }

                final List<GroupData> groupDataList = controllerData.getGroups();
                if (groupDataList != null && !groupDataList.isEmpty()) {
                    // Instance ids are joined comma-first and the leading comma is cut afterwards,
                    // so ids 11 then 12 give ",11,12" and then "11,12".
                    StringBuilder idSb = new StringBuilder();
                    for (GroupData groupData : groupDataList) {
                        final List<AdDataInfo> dataInfoList = groupData.getAdList();
                        // A group with a null or empty ad list adds no ids and is skipped.
                        if (dataInfoList == null || dataInfoList.isEmpty()) continue;
                        // i is the position within its own group and restarts at 0 for each group,
                        // so setIndex records that position, not a position across the whole
                        // controller.
                        for (int i = 0, size = dataInfoList.size(); i < size; i++) {
                            AdDataInfo adDataInfo = dataInfoList.get(i);
                            idSb.append(",").append(adDataInfo.getInstanceId());
                            int platformId = adDataInfo.getPlatformId();
                            if (platformId == 8) {
                                platformAdIds.add(adDataInfo.getAdId());
                            }
                            adDataInfo.setPlacementId(placementId);
                            adDataInfo.setControllerDataAdType(controllerData.getAdType());
                            adDataInfo.setControllerDataStrategyMode(controllerData.getStrategyMode());
                            adDataInfo.setAdExtraInfo(adExtraInfo);
                            adDataInfo.setIndex(i);
                            adDataInfo.setCacheType(controllerData.getCacheType());
                            // Format 1 gets banner size 1001 and formats 8 and 7 get 1002; other
                            // formats leave the banner size untouched.
                            if (format == 1) {
                                adDataInfo.setBannerSize(1001);
                            } else if (format == 8) {
                                adDataInfo.setBannerSize(1002);
                            } else if (format == 7) {
                                adDataInfo.setBannerSize(1002);
                            }
                            // Setting 1.0 first means a missing adn, a missing weight map or
                            // weights that are null or zero all leave the ad weighted 1.0.
                            adDataInfo.setCpmValueWeights(1.0);
                            AdnData adn = adnData.get(adDataInfo.getPlatformId());
                            Map<String, Double> weightMap = adn != null ? adn.getCpmValueWeights() : null;
                            if (weightMap != null) {
                                // Weight for the ad type, falling back to the "0" entry
                                Double weight = weightMap.get(String.valueOf(adDataInfo.getAdType()));
                                // A zero counts as missing: with map {"2": 0.0, "0": 1.5} and ad
                                // type 2, the type weight is 0, so the "0" entry gives 1.5; if "0"
                                // is also absent or 0, the weight stays 1.0.
                                if (weight == null || weight == 0) {
                                    weight = weightMap.get("0");
                                    if (weight != null && weight != 0)
                                        adDataInfo.setCpmValueWeights(weight);
                                } else {
                                    adDataInfo.setCpmValueWeights(weight);
                                }
                            }
                        }
                    }
                    // Instance ids are set only when at least one ad was seen; otherwise the
                    // controller keeps what it already had.
                    if (idSb.length() > 0) {
                        controllerData.setInstanceIds(idSb.substring(1, idSb.length()));
                    }
                }
            }
        }

        // Read last, after all controllers and ad entries are processed.
        uarxValues = adReqData.getUarx();

    }

    /**
     * Compares the string form of each group id with groupId; an unknown placement or a null group
     * list gives false.
     */
    public boolean hasGroup(String placementId, String groupId) {
        ControllerData controllerData = controllers.get(placementId);
        if (controllerData != null) {
            List<GroupData> groupDataList = controllerData.getGroups();
            if (groupDataList != null) {
                for (GroupData groupData : groupDataList) {
                    if (String.valueOf(groupData.getGroupId()).equals(groupId)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first ad of each group decides that group's platform; groups with a null or empty
     * ad list never match.
     */
    public boolean hasPlatformGroup(String placementId, String platformId) {
        ControllerData controllerData = controllers.get(placementId);
        if (controllerData != null) {
            List<GroupData> groupDataList = controllerData.getGroups();
            if (groupDataList != null) {
                for (GroupData groupData : groupDataList) {
                    if (groupData.getAdList() != null
                            && !groupData.getAdList().isEmpty()
                            && String.valueOf(groupData.getAdList().get(0).getPlatformId()).equals(platformId))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the live map, so changes made through it are seen by getController and the has
     * methods.
     */
    public Map<String, ControllerData> getControllers() {
        return controllers;
    }

    public SparseArray<AdnData> getAdnData() {
        return adnData;
    }

    public ControllerData getController(String placementId) {
        return controllers.get(placementId);
    }

    public String getCountry() {
        return country;
    }

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public int getRequestMode() {
        return requestMode;
    }

    public int getPoolTest() {
        return poolTest;
    }

    public String getRequestId() {
        return requestId;
    }

    public long getStrategyId() {
        return strategyId;
    }

    public long getStrategyVersion() {
        return strategyVersion;
    }

    public List<Double> getUarxValues() {
        return uarxValues;
    }

    /**
     * The int is boxed, and List.contains matches it by equals against the stored Integer values.
     */
    public boolean hasReportEventId(int reportEventId) {
        return reportEventIds.contains(reportEventId);
    }
}
