/*
 * Helpers shared by the AdMob adapters: turning AdMob paid-event values into the SDK's AdInfo, an
 * MD5 hex digest, a cached hashed device id, and the request builder used by the interstitial
 * load.
 */
package ads.admob;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.ResponseInfo;

import logging.AdLogger;
import info.AdInfo;
import yc.MediationNameUtils;

import java.math.BigDecimal;
import java.security.MessageDigest;

public class AdUtils {
    public static AdInfo buildPaidEventInfo(int adType, AdValue adValue, ResponseInfo responseInfo) {
        int precisionType = adValue.getPrecisionType();
        long value = adValue.getValueMicros();
        String currencyCode = adValue.getCurrencyCode();
        AdLogger.error("AdSDKLog", "precisionType:" + precisionType + "|valueMicros:" + value + "|currencyCode:" + currencyCode);
        // remap the AdMob precision type to the SDK's own codes
        switch (precisionType) {
            case 1:
                precisionType = 2;
                break;
            case 2:
                precisionType = 3;
                break;
            case 3:
                precisionType = 1;
                break;
            // Any precision value other than 1, 2 or 3 becomes 0.
            default:
                precisionType = 0;
        }

        // Micros are divided by 1000 and kept to three decimals with half-up rounding: 1234567
        // micros gives 1234.567, and 1 micro gives 0.001.
        BigDecimal bidPriceBD = (new BigDecimal(value)).divide(new BigDecimal(1000), 3, BigDecimal.ROUND_HALF_UP);
        String mediationName = "";
        // Without response info the mediation name stays empty.
        if (responseInfo != null) {
            mediationName = MediationNameUtils.getMediationName(responseInfo.getMediationAdapterClassName());
        }
        return new AdInfo(bidPriceBD.doubleValue(), currencyCode, precisionType, mediationName, adType);
    }

    public static String md5(String str) {
        String result = "";
        MessageDigest e = null;
        try {
            e = MessageDigest.getInstance("MD5");
        } catch (Exception e1) {
            System.out.println(e1.getMessage());
            // If the MD5 algorithm is unavailable, the empty string is returned.
            return result;
        }

        // getBytes uses the platform default charset; a null input throws here, and this method
        // does not catch it.
        byte[] resultByte = e.digest(str.getBytes());
        StringBuilder sb = new StringBuilder(40);

        for (byte b : resultByte) {
            int k = b & 255;
            // Bytes below 16 get a leading zero so each byte gives two lower-case hex digits: 10
            // gives "0a", and the 16-byte digest becomes 32 characters.
            if ((k >> 4) == 0) {
                sb.append("0").append(Integer.toHexString(k));
            } else {
                sb.append(Integer.toHexString(k));
            }
        }

        return sb.toString();
    }

    /**
     * Cached across calls; it is recomputed on each call while it is null or empty.
     */
    public static String hashedAndroidId;

    public static String getHashedAndroidId(Context context) {
        try {
            if (TextUtils.isEmpty(hashedAndroidId)) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Upper-cased hex digest; if ANDROID_ID is null, md5 throws, the Throwable is
                // caught and the previous cached value, possibly null, is returned.
                hashedAndroidId = md5(androidId).toUpperCase();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return hashedAndroidId;
    }

    public static AdRequest.Builder newRequestBuilder(Context context) {
        // The context is not used; callers get a plain builder.
        return new AdRequest.Builder();
    }
}
