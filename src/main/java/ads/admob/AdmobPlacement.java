package ads.admob;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;

import ad.AdPlatform;
import ad.loader.PlatformAdapter;
import callback.AdInitListener;
import core.SdkContext;

/** The AdMob platform (id 4): its SDK is initialised with MobileAds, its ads come from AdMobProvider. */
public class AdmobPlacement extends AdPlatform {

    @Override
    public int getPlatformId() {
        return 4;
    }

    @Override
    public Class<? extends PlatformAdapter> getAdClass() {
        return AdMobProvider.class;
    }

    @Override
    public void initSdk(@NonNull AdInitListener listener) {
        MobileAds.initialize(SdkContext.getInstance().getContext(), status -> listener.onSuccess(getPlatformId()));
    }
}
