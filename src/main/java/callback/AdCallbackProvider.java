package callback;

import ad.listener.AdCallback;

/** What the host hands AdManager.Builder (setInterstitialCallback, setMixCallback, setNativeCallback): a type's callback. */
public interface AdCallbackProvider {

    /**
     * The callback that this type's ad events are handed to.
     */
    AdCallback getCallback();
}
