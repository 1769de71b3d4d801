package yc;

import android.text.TextUtils;

/** The network an AdMob mediation adapter class stands for: com.google.ads.mediation.&lt;network&gt;.SomeAdapter gives &lt;network&gt;. */
public class MediationNameUtils {

    private static final String MEDIATION_PACKAGE = "com.google.ads.mediation.";

    public static String getMediationName(String adapterClassName) {
        if (TextUtils.isEmpty(adapterClassName)) {
            return "";
        }
        if (adapterClassName.startsWith(MEDIATION_PACKAGE)) {
            String rest = adapterClassName.substring(MEDIATION_PACKAGE.length());
            int dot = rest.indexOf('.');
            return dot > 0 ? rest.substring(0, dot) : rest;
        }
        return adapterClassName.substring(adapterClassName.lastIndexOf('.') + 1);
    }
}
