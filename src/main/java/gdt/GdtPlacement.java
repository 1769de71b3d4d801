package gdt;

import androidx.annotation.NonNull;

import ad.AdPlatform;
import ad.loader.PlatformAdapter;
import callback.AdInitError;
import callback.AdInitListener;

/** The GDT (Tencent Ads) platform (id 6). This app has no adapter and no SDK for it: it registers, its init fails. */
public class GdtPlacement extends AdPlatform {

    @Override
    public int getPlatformId() {
        return 6;
    }

    @Override
    public Class<? extends PlatformAdapter> getAdClass() {
        // No adapter class, so nothing can be loaded for platform 6.
        return null;
    }

    @Override
    public void initSdk(@NonNull AdInitListener listener) {
        // Fails at once on the calling thread, so the init does not wait on this platform.
        listener.onFailure(getPlatformId(), AdInitError.create("GDT (Tencent Ads) SDK is not in this app"));
    }
}
