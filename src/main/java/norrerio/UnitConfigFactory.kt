package norrerio

import callback.AdCallbackProvider
import io.flutter.plugin.common.MethodChannel

/** The host's callback for the interstitial pools (AdManager.Builder.setInterstitialCallback): their ad events go to Dart on the plugin's channel. */
object UnitConfigFactory {

    fun create(channel: MethodChannel): AdCallbackProvider {
        // One forwarder per call; the provider returns that same one to every pool.
        val forwarder = AdEventForwarder { event, args -> channel.invokeMethod(event, args) }
        return AdCallbackProvider { forwarder }
    }
}
