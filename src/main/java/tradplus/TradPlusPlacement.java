package tradplus;

import androidx.annotation.NonNull;

import ad.AdPlatform;
import ad.loader.PlatformAdapter;
import callback.AdInitError;
import callback.AdInitListener;

/** The TradPlus platform (id 20). This app has no adapter and no SDK for it: it registers, its init fails. */
public class TradPlusPlacement extends AdPlatform {

    @Override
    public int getPlatformId() {
        return 20;
    }

    @Override
    public Class<? extends PlatformAdapter> getAdClass() {
        return null;
    }

    @Override
    public void initSdk(@NonNull AdInitListener listener) {
        // Init always reports failure at once, with platform id 20; getAdClass gives no adapter
        // class.
        listener.onFailure(getPlatformId(), AdInitError.create("TradPlus SDK is not in this app"));
    }
}
