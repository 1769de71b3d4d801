package yc;

import ad.config.AdConfigManager;
import core.AdStore;
import core.SdkContext;
import info.AdInfo;

/** Hands a paid impression's revenue to the host app's store (AdStore.onInfoLoaded), when the host has set one. */
public class RevenueReporter {

    public static void track(AdInfo adInfo) {
        AdStore store = AdConfigManager.getInstance().getStore();
        if (store != null) {
            store.onInfoLoaded(SdkContext.getInstance().getContext(), adInfo);
        }
    }
}
