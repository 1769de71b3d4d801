package util;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The mobile network's operator code (MCC followed by MNC, e.g. "51010"), read once the SDK starts. */
public class NetworkUtils {

    private static volatile String mccMnc;

    public static void initNetwork(Context context) {
        mccMnc = readMccMnc(context);
    }

    public static String getMccmnc(Context context) {
        if (mccMnc == null) {
            mccMnc = readMccMnc(context);
        }
        return mccMnc;
    }

    public static String getMccMnc(Context context) {
        return getMccmnc(context);
    }

    private static String readMccMnc(Context context) {
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }
}
