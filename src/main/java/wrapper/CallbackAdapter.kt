package wrapper

import api.AdApi
import callback.AdCallbackProvider
import norrerio.AdEventForwarder

/** A pool type's host callback (AdManager.Builder.setMixCallback / setNativeCallback) whose ad events go to Dart over the pigeon bridge. */
class CallbackAdapter {

    fun wrap(bridge: AdApi.AdFlutterApi): AdCallbackProvider {
        // onAdEvent's reply is ignored; one forwarder serves every pool the provider is given to.
        val forwarder = AdEventForwarder { event, args -> bridge.onAdEvent(event, args) {} }
        return AdCallbackProvider { forwarder }
    }
}
