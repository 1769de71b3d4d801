package ad;

import androidx.annotation.Nullable;

import info.AdInfo;

/**
 * What a network adapter tells its loader (the listener handed to the adapters), through PlatformAdItem's notify
 * methods.
 */
public interface AdConfig {

    /**
     * Every method does nothing unless overridden, so a loader only overrides the events it needs.
     */
    default void onBidInfo(@Nullable AdInfo adInfo) {
    }

    default void onLoaded() {
    }

    default void onLoadFailed(int errorCode, int thirdCode, String message) {
    }

    default void onRewarded(int reward) {
    }

    /** A click on the ad. */
    default void onAdClicked() {
    }

    default void onShowFailed(int errorCode, int thirdCode, String message) {
    }

    default void onClosed() {
    }

    /** The ad's impression. */
    default void onAdShown() {
    }

    /**
     * onEcpm and onEcpmInfo arrive together from notifyPaidEvent, price first. onBidInfo arrives
     * alone from reportPaidEvent.
     */
    default void onEcpm(double ecpm) {
    }

    default void onEcpmInfo(AdInfo adInfo) {
    }

    /** The network logged the impression (native ads). */
    default void onImpression() {
    }
}
