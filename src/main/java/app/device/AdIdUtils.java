/*
 * Reads the advertising id from Google Play services and returns null when the services are not
 * available or the lookup throws; DeviceIdManager tries it first when it builds its identifier.
 */
package app.device;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class AdIdUtils {


    public static String getAdvertisingId(Context context) {
        String adId = null;
        try {
            if(isGooglePlayAvailable(context)) {
                // The lookup blocks and fails when run on the main thread, so DeviceIdManager
                // reaches it from a background task; any such failure lands in the catch and
                // yields null.
                adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            }
        } catch (Exception exception){
            exception.printStackTrace();
        }
        return adId;
    }

    public static boolean isGooglePlayAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }
}
