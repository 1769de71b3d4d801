package callback;

import ad.listener.AdCallback;

/** The callback AdConfigManager keeps for an ad type the host gave none: it ignores every event. */
public class DefaultAdCallback implements AdCallback {
}
