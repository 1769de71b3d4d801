// Stands in for AppsFlyer's License Verification module (com.appsflyer:lvl, not served in the SDK's version), which
// af-android-sdk calls at init. The real one asks Google Play's licensing service; this host has no Play Store, so the
// check fails, asynchronously, through onLvlFailure. It never reports a licence.
package com.appsflyer.lvl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        Intent intent = new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending");
        String why = context.getPackageManager().resolveService(intent, 0) == null
                ? "Google Play licensing service not found" : "Google Play licensing service not reachable from this stand-in";
        new Handler(Looper.getMainLooper()).post(() -> listener.onLvlFailure(new Exception(why)));
    }
}
