package wrapper

import api.AdApi
import callback.AdLoadListener2
import norrerio.AdEventForwarder

/** A pool type's host callback (AdManager.Builder.setMixCallback / setNativeCallback) whose ad events go to Dart over the pigeon bridge. */
class CallbackAdapter {

    fun wrap(bridge: AdApi.AdFlutterApi): AdLoadListener2 {
        val forwarder = AdEventForwarder { event, args -> bridge.onAdEvent(event, args) {} }
        return AdLoadListener2 { forwarder }
    }
}
