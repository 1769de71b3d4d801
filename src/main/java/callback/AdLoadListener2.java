package callback;

import ad.listener.AdCallback;

/** What the host hands AdManager.Builder (setUnitConfig, setRewardConfig, setBannerConfig): a type's callback. */
public interface AdLoadListener2 {

    AdCallback getConfig();
}
