package norrerio

/**
 * The events of one full-screen ad as the plugin sends them to Dart (interstitialDid* / splashDid*). AdHelper's
 * listeners report under the other names (onLoaded, onShown, ...); each is mapped here by its meaning.
 */
interface AdEventListener {
    fun onInterstitialOpen()

    fun onAvailabilitySuccess()

    fun onAvailabilityFail()

    fun onInterstitialShow()

    fun onInterstitialClick()

    fun onInterstitialShowFail()

    fun onInterstitialClose()

    fun onLoaded() = onAvailabilitySuccess()

    fun onFailed() = onAvailabilityFail()

    /**
     * A show reports two events, open then show, in that order.
     */
    fun onShown() {
        onInterstitialOpen()
        onInterstitialShow()
    }

    fun onClicked() = onInterstitialClick()

    fun onClosed() = onInterstitialClose()

    /** The ad was not shown after all (AbstractWaterfallStrategy reports a failed show as a skip). */
    fun onSkipped() = onInterstitialShowFail()

    /**
     * Does nothing unless overridden.
     */
    fun onRewarded() {}
}
