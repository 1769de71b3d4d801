// Stand-in for Google Mobile Ads' ResponseInfo: the stand-in serves as the AdMob network itself.
package com.google.android.gms.ads;

public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
