package pangle;

import androidx.annotation.NonNull;

import ad.AdPlatform;
import ad.loader.PlatformAdapter;
import callback.AdInitError;
import callback.AdInitListener;

/**
 * The Pangle platform (id 19), with its app id and the app icon its ads show. This app has no adapter and no SDK
 * for it: it registers, its init fails.
 */
public class PanglePlacement extends AdPlatform {
    public final String appId;
    public final int iconId;

    /**
     * Only stored; nothing here reads appId or iconId.
     */
    public PanglePlacement(String appId, int iconId) {
        this.appId = appId;
        this.iconId = iconId;
    }

    @Override
    public int getPlatformId() {
        return 19;
    }

    @Override
    public Class<? extends PlatformAdapter> getAdClass() {
        return null;
    }

    @Override
    public void initSdk(@NonNull AdInitListener listener) {
        // Init always reports failure at once, with platform id 19; getAdClass gives no adapter
        // class.
        listener.onFailure(getPlatformId(), AdInitError.create("Pangle SDK is not in this app"));
    }
}
