/*
 * Decides, for each ad instance, whether it is held back because too few of its successful loads
 * turn into shows on the current day. recordLoadSuccess and recordShow keep two daily counters in
 * shared preferences, plus the date they belong to, keyed by platform id, ad type and instance id.
 * isRateLimited reads those counters and compares the show ratio with a threshold from the
 * consumption config that findConsumptionConfig resolves. Each decision passes through
 * updateRateLimit, which reports and stores the limit state only when it differs from the last
 * stored one.
 */
package ad.cloudsmith;

import android.content.Context;
import android.text.TextUtils;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.AdnData;
import com.garvotia.android.multi.ad.data.ConsumptionConfig;
import com.garvotia.android.multi.ad.data.ControllerData;
import com.garvotia.android.multi.ad.data.GlobalConfig;

import ad.config.AdConfigManager;
import ad.report.AdReporter;
import logging.AdLogger;
import prefs.PrefsUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AdRateLimiter {
    /**
     * Resolves in four steps and the first non-null result wins: the ad network's entry for this
     * ad type, then its "global" entry, then the same two entries in the global config. A key that
     * is present but maps to null falls through to the next step. Returns null when nothing
     * matches, which the threshold getters below turn into defaults.
     */
    public static ConsumptionConfig findConsumptionConfig(int platformId, int adType) {
        String key = Integer.toString(adType);
        ConsumptionConfig consumptionConfig = null;
        AdnData adnData = AdConfigManager.getInstance().getAdnData(platformId);
        if (adnData != null && adnData.getConsumptionConfig() != null) {
            if (adnData.getConsumptionConfig().containsKey(key)) {
                consumptionConfig = adnData.getConsumptionConfig().get(key);
            }
            if (consumptionConfig == null && adnData.getConsumptionConfig().containsKey("global")) {
                consumptionConfig = adnData.getConsumptionConfig().get("global");
            }
        }
        if (consumptionConfig == null) {
            GlobalConfig globalConfig = AdConfigManager.getInstance().getGlobalConfig();
            if (globalConfig != null && globalConfig.getConsumptionConfig() != null) {
                if (globalConfig.getConsumptionConfig().containsKey(key)) {
                    consumptionConfig = globalConfig.getConsumptionConfig().get(key);
                }
                if (consumptionConfig == null && globalConfig.getConsumptionConfig().containsKey("global")) {
                    return globalConfig.getConsumptionConfig().get("global");
                }
            }
        }
        return consumptionConfig;
    }

    /**
     * Formats the current time in the device's default time zone, so the daily counters roll over
     * at local midnight. The English locale keeps the digits ASCII, so stored dates compare as
     * plain strings.
     */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
    }

    /**
     * Returns 0.0 when no config exists; isRateLimited treats any value at or below zero as no
     * limit.
     */
    public static double getImprRateThreshold(int platformId, int adType) {
        ConsumptionConfig findConsumptionConfig = findConsumptionConfig(platformId, adType);
        if (findConsumptionConfig != null) {
            return findConsumptionConfig.getSceneImprRate();
        }
        return 0.0d;
    }

    /**
     * Number of successful loads needed on one day before the show ratio is judged at all; 3 when
     * no config exists.
     */
    public static int getLoadSuccessThreshold(int platformId, int adType) {
        ConsumptionConfig findConsumptionConfig = findConsumptionConfig(platformId, adType);
        if (findConsumptionConfig != null) {
            return findConsumptionConfig.getSuccessThreshold();
        }
        return 3;
    }

    // An instance is limited when today's show / load-success ratio does not exceed the configured impression rate.
    public static boolean isRateLimited(Context context, AdDataInfo adDataInfo) {
        // A null ad is never limited, and nothing is reported or stored for it.
        if (adDataInfo == null) {
            return false;
        }
        int platformId = adDataInfo.getPlatformId();
        int adType = adDataInfo.getAdType();
        long instanceId = adDataInfo.getInstanceId();
        String todayDate = getTodayDate();
        String savedShowDate = getSavedShowDate(context, platformId, instanceId, adType);
        // With no stored date there are no counters for today, so the instance is unlimited, and
        // the stored state is moved back to unlimited if it was limited.
        if (TextUtils.isEmpty(savedShowDate)) {
            updateRateLimit(context, adDataInfo, false);
            return false;
        }
        // Counters from an earlier day are stale, but they are reset only by the next
        // recordLoadSuccess or recordShow, not here.
        if (!TextUtils.equals(todayDate, savedShowDate)) {
            updateRateLimit(context, adDataInfo, false);
            return false;
        }
        int loadSuccessCount = getLoadSuccessCount(context, platformId, adType, instanceId);
        int showCount = getShowCount(context, platformId, adType, instanceId);
        // Guards the division below against a zero divisor.
        if (loadSuccessCount == 0) {
            updateRateLimit(context, adDataInfo, false);
            return false;
        }
        // Below the load threshold the sample is too small to judge, so the instance stays
        // unlimited.
        if (loadSuccessCount >= getLoadSuccessThreshold(platformId, adType)) {
            double imprRateThreshold = getImprRateThreshold(platformId, adType);
            if (imprRateThreshold <= 0.0d) {
                updateRateLimit(context, adDataInfo, false);
                return false;
            }
            try {
                boolean limited = true;
                // The ratio is rounded half up to three places; for example, 2 shows over 3 loads
                // gives 0.667. With a threshold of 0.7 the diff is -0.033, so the instance is
                // limited; with 0.6 the diff is positive and it is not. A ratio exactly equal to
                // the threshold also limits.
                double doubleValue = new BigDecimal(showCount).divide(new BigDecimal(loadSuccessCount), 3, BigDecimal.ROUND_HALF_UP).doubleValue();
                AdLogger.print("d: " + doubleValue);
                double diff = doubleValue - imprRateThreshold;
                AdLogger.print("diff: " + diff);
                if (diff > 0.0d) {
                    limited = false;
                }
                updateRateLimit(context, adDataInfo, limited);
                return limited;
            } catch (Exception e) {
                AdLogger.print("admob show load rate error: " + e.getMessage());
                updateRateLimit(context, adDataInfo, false);
                return false;
            }
        }
        updateRateLimit(context, adDataInfo, false);
        return false;
    }

    /**
     * Counts one successful load for today. When the stored date is missing or from another day,
     * the date is set to today and both counters are zeroed first; an empty store therefore ends
     * with loads at 1 and shows at 0.
     */
    public static void recordLoadSuccess(Context context, int platformId, int adType, long instanceId) {
        String todayDate = getTodayDate();
        String savedShowDate = getSavedShowDate(context, platformId, instanceId, adType);
        if (TextUtils.isEmpty(savedShowDate)) {
            saveShowDate(context, platformId, adType, instanceId, todayDate);
        }
        // Compares with the date read before the write above, so a first-ever call also takes this
        // branch and zeroes both counters.
        if (!TextUtils.equals(todayDate, savedShowDate)) {
            saveShowDate(context, platformId, adType, instanceId, todayDate);
            saveLoadSuccessCount(context, platformId, adType, instanceId, 0);
            saveShowCount(context, platformId, adType, instanceId, 0);
        }
        // Rereads the counter after any reset above, so the stored value ends at least at 1.
        saveLoadSuccessCount(context, platformId, adType, instanceId, getLoadSuccessCount(context, platformId, adType, instanceId) + 1);
    }

    /**
     * Mirrors recordLoadSuccess for shows: the same day rollover and reset, then the show counter
     * goes up by one.
     */
    public static void recordShow(Context context, int platformId, int adType, long instanceId) {
        String todayDate = getTodayDate();
        String savedShowDate = getSavedShowDate(context, platformId, instanceId, adType);
        if (TextUtils.isEmpty(savedShowDate)) {
            saveShowDate(context, platformId, adType, instanceId, todayDate);
        }
        if (!TextUtils.equals(todayDate, savedShowDate)) {
            saveShowDate(context, platformId, adType, instanceId, todayDate);
            saveLoadSuccessCount(context, platformId, adType, instanceId, 0);
            saveShowCount(context, platformId, adType, instanceId, 0);
        }
        saveShowCount(context, platformId, adType, instanceId, getShowCount(context, platformId, adType, instanceId) + 1);
    }

    /**
     * Reports the change with code 1 for limited and 2 for unlimited, then persists it. With no
     * controller nothing is saved, so the next updateRateLimit still sees the old state and tries
     * again.
     */
    public static void recordLimitState(AdDataInfo adDataInfo, boolean limited, Context context, ControllerData controllerData) {
        if (controllerData == null) {
            return;
        }
        AdReporter.reportAdRequestLimit(controllerData.getStrategyId(), controllerData.getCountry(), controllerData.getPlacementId(), adDataInfo, LimitType.CONSUMPTION_RATE_LIMITED, limited ? 1 : 2);
        saveLastLimit(context, adDataInfo.getPlatformId(), adDataInfo.getAdType(), adDataInfo.getInstanceId(), limited);
    }

    /**
     * Acts only on a change from the last stored state, which defaults to false, so repeated
     * unlimited results trigger no report. The controller is fetched for the ad's placement, and
     * the report and save happen in its callback, whose timing depends on loadController.
     */
    public static void updateRateLimit(Context context, AdDataInfo adDataInfo, boolean limited) {
        if (adDataInfo == null) {
            return;
        }
        if (readLastLimit(context, adDataInfo.getPlatformId(), adDataInfo.getAdType(), adDataInfo.getInstanceId()) != limited) {
            AdConfigManager.getInstance().loadController(adDataInfo.getPlacementId(), controllerData -> recordLimitState(adDataInfo, limited, context, controllerData));
        }
    }

    public static void saveLastLimit(Context context, int platformId, int adType, long instanceId, boolean limited) {
        PrefsUtil.putBoolean(context, lastLimitKey(platformId, adType, instanceId), limited);
    }

    /**
     * Key for the stored day date. Every key in this class joins a prefix with platform id, ad
     * type and instance id, separated by commas.
     */
    public static String showRateKey(int platformId, int adType, long instanceId) {
        return "key_adn_date_show_rate," + platformId + "," + adType + "," + instanceId;
    }

    public static String lastLimitKey(int platformId, int adType, long instanceId) {
        return "key_adn_last_limit," + platformId + "," + adType + "," + instanceId;
    }

    public static boolean readLastLimit(Context context, int platformId, int adType, long instanceId) {
        return PrefsUtil.getBoolean(context, lastLimitKey(platformId, adType, instanceId), false);
    }

    public static String loadSuccessCountKey(int platformId, int adType, long instanceId) {
        return "key_adn_load_success_count," + platformId + "," + adType + "," + instanceId;
    }

    /**
     * Returns 0 when nothing is stored for the instance.
     */
    public static int getLoadSuccessCount(Context context, int platformId, int adType, long instanceId) {
        return PrefsUtil.getInt(context, loadSuccessCountKey(platformId, adType, instanceId), 0);
    }

    public static String showCountKey(int platformId, int adType, long instanceId) {
        return "key_adn_show_count," + platformId + "," + adType + "," + instanceId;
    }

    public static int getShowCount(Context context, int platformId, int adType, long instanceId) {
        return PrefsUtil.getInt(context, showCountKey(platformId, adType, instanceId), 0);
    }

    /**
     * Takes instanceId before adType, unlike the other accessors here, so call sites must keep
     * that order.
     */
    public static String getSavedShowDate(Context context, int platformId, long instanceId, int adType) {
        return PrefsUtil.getString(context, showRateKey(platformId, adType, instanceId));
    }

    public static void saveShowDate(Context context, int platformId, int adType, long instanceId, String date) {
        PrefsUtil.putString(context, showRateKey(platformId, adType, instanceId), date);
    }

    public static void saveLoadSuccessCount(Context context, int platformId, int adType, long instanceId, int count) {
        PrefsUtil.putInt(context, loadSuccessCountKey(platformId, adType, instanceId), count);
    }

    public static void saveShowCount(Context context, int platformId, int adType, long instanceId, int count) {
        PrefsUtil.putInt(context, showCountKey(platformId, adType, instanceId), count);
    }
}
