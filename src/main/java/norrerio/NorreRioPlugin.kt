/*
 * Connects a Flutter app to the ad SDK by three routes: the "norrerio" method channel handled by
 * onMethodCall, two platform view factories, and the host APIs, which share one AdFlutterApi
 * bridge. onAttachedToEngine must run first, because it creates the channel, the bridge and the
 * AdShowHostApiImpl that later calls and activity callbacks depend on. The activity callbacks keep
 * the activity field and that handler in step, and the show calls read the activity at the moment
 * they run. Listeners turn ad SDK events into invokeMethod calls back to Dart over the same
 * channel.
 */
package norrerio

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.annotation.NonNull
import api.AdApi
import api.AdConfigHostApi
import api.AdLoadHostApi
import api.AdReportHostApi
import api.AdShowHostApi
import api.AdStateHostApi
import impl.AdConfigHostApiImpl
import impl.AdLoadHostApiImpl
import impl.AdReportHostApiImpl
import impl.AdShowHostApiImpl
import impl.AdStateHostApiImpl
import impl.NativeLoadListenerFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import ad.loader.AdLoader
import ad.report.AdReporter
import ads.sdk.AdManager

class NorreRioPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * The current activity, set and cleared by the ActivityAware callbacks. It is null while no
     * activity is attached, and the show, app-open and startPreload calls pass it on as it is.
     */
    private var activity: Activity? = null
    /**
     * The show handler registered with AdShowHostApi. It is kept in a field so the activity
     * callbacks can later give it the current activity.
     */
    private var activityHandler: AdShowHostApiImpl? = null
    /**
     * The Dart-side API shared by the show and load host handlers, initAdSdk and the native load
     * listener. It is only non-null after onAttachedToEngine, and the calls that use it unwrap it
     * with !!.
     */
    private var bridge: AdApi.AdFlutterApi? = null

    /**
     * Forwards each interstitial event to Dart as a channel call. The call carries the placementId
     * and placeId the listener was built with, so Dart can match each event to its request.
     */
    private class PreloadInterstitialListener(
        private val placementId: String,
        private val placeId: String,
        private val plugin: NorreRioPlugin
    ) : AdEventListener {
        override fun onInterstitialOpen() {
            plugin.channel.invokeMethod(
                "interstitialDidOpen",
                mapOf(
                    "placementId" to placementId,
                    "placeId" to placeId
                )
            )
        }

        override fun onAvailabilitySuccess() {
            plugin.channel.invokeMethod(
                "interstitialChangedAvailabilitySuccess",
                mapOf(
                    "placementId" to placementId,
                    "placeId" to placeId
                )
            )
        }

        override fun onAvailabilityFail() {
            plugin.channel.invokeMethod(
                "interstitialChangedAvailabilityFail",
                mapOf(
                    "placementId" to placementId,
                    "placeId" to placeId
                )
            )
        }

        override fun onInterstitialShow() {
            plugin.channel.invokeMethod(
                "interstitialDidShow",
                mapOf(
                    "placementId" to placementId,
                    "placeId" to placeId
                )
            )
        }

        override fun onInterstitialClick() {
            plugin.channel.invokeMethod(
                "interstitialDidClick",
                mapOf(
                    "placementId" to placementId,
                    "placeId" to placeId
                )
            )
        }

        override fun onInterstitialShowFail() {
            plugin.channel.invokeMethod(
                "interstitialDidFailToShow",
                mapOf(
                    "placementId" to placementId,
                    "placeId" to placeId
                )
            )
        }

        override fun onInterstitialClose() {
            plugin.channel.invokeMethod(
                "interstitialDidClose",
                mapOf(
                    "placementId" to placementId,
                    "placeId" to placeId
                )
            )
        }
    }

    /**
     * Uses the same event-to-method mapping as PreloadInterstitialListener, but serves loads
     * started by loadAdForInterOpen. Dart gets the same method names from both.
     */
    private class InterOpenInterstitialListener(
        private val placementId: String,
        private val placeId: String,
        private val plugin: NorreRioPlugin
    ) : AdEventListener {
        override fun onInterstitialOpen() {
            plugin.channel.invokeMethod(
                "interstitialDidOpen",
                mapOf(
                    "placementId" to placementId,
                    "placeId" to placeId
                )
            )
        }

        override fun onAvailabilitySuccess() {
            plugin.channel.invokeMethod(
                "interstitialChangedAvailabilitySuccess",
                mapOf(
                    "placementId" to placementId,
                    "placeId" to placeId
                )
            )
        }

        override fun onAvailabilityFail() {
            plugin.channel.invokeMethod(
                "interstitialChangedAvailabilityFail",
                mapOf(
                    "placementId" to placementId,
                    "placeId" to placeId
                )
            )
        }

        override fun onInterstitialShow() {
            plugin.channel.invokeMethod(
                "interstitialDidShow",
                mapOf(
                    "placementId" to placementId,
                    "placeId" to placeId
                )
            )
        }

        override fun onInterstitialClick() {
            plugin.channel.invokeMethod(
                "interstitialDidClick",
                mapOf(
                    "placementId" to placementId,
                    "placeId" to placeId
                )
            )
        }

        override fun onInterstitialShowFail() {
            plugin.channel.invokeMethod(
                "interstitialDidFailToShow",
                mapOf(
                    "placementId" to placementId,
                    "placeId" to placeId
                )
            )
        }

        override fun onInterstitialClose() {
            plugin.channel.invokeMethod(
                "interstitialDidClose",
                mapOf(
                    "placementId" to placementId,
                    "placeId" to placeId
                )
            )
        }
    }

    /**
     * Set in onAttachedToEngine before the method call handler is attached. So any listener
     * created inside onMethodCall finds the channel already initialised when it fires.
     */
    private lateinit var channel: MethodChannel
    private var context: Context? = null

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The application context, kept for initAdSdk, which casts it to Application.
        context = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "norrerio")
        channel.setMethodCallHandler(this)

        // Registers two view types. Dart must create its platform views with these exact
        // identifiers to reach the matching factory.
        flutterPluginBinding.platformViewRegistry
            .registerViewFactory(
                "ad_flutter/native",
                NativeAdFactory(flutterPluginBinding.binaryMessenger)
            )
        flutterPluginBinding.platformViewRegistry
            .registerViewFactory(
                "ad_flutter/mix_banner",
                NativeAdViewFactory(flutterPluginBinding.binaryMessenger)
            )
        // The bridge is built before the host handlers because the show and load handlers take it
        // in their constructors.
        bridge = AdApi.AdFlutterApi(flutterPluginBinding.binaryMessenger)
        activityHandler = AdShowHostApiImpl(bridge!!)
        AdShowHostApi.setUp(flutterPluginBinding.binaryMessenger, activityHandler)
        AdLoadHostApi.setUp(flutterPluginBinding.binaryMessenger, AdLoadHostApiImpl(bridge!!))
        AdConfigHostApi.setUp(flutterPluginBinding.binaryMessenger, AdConfigHostApiImpl())
        AdReportHostApi.setUp(flutterPluginBinding.binaryMessenger, AdReportHostApiImpl())
        AdStateHostApi.setUp(flutterPluginBinding.binaryMessenger, AdStateHostApiImpl())
    }

    override fun onAttachedToActivity(activityPluginBinding: ActivityPluginBinding) {
        activity = activityPluginBinding.getActivity()
        // Flutter attaches the engine before any activity, so the handler normally exists by this
        // point. The null check skips the call if it does not.
        if (null != activityHandler) {
            activityHandler!!.setActivity(activity)
        }
    }

    /**
     * Detaching and reattaching for a configuration change reuse the normal paths. The activity is
     * null for a moment, then replaced by the new one.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(activityPluginBinding: ActivityPluginBinding) {
        onAttachedToActivity(activityPluginBinding)
    }

    /**
     * Clears both references. Until an activity is attached again, showInterstitial replies false.
     */
    override fun onDetachedFromActivity() {
        activity = null
        if (null != activityHandler) {
            activityHandler!!.setActivity(null)
        }
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the method channel handler is removed here. The host APIs and view factories are
        // left as they are.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        // Dispatches on the method name alone. An unknown name gets notImplemented, so Dart sees a
        // missing-plugin error instead of a reply.
        if (call.method == "getPlatformVersion") {
            result.success("Android " + Build.VERSION.RELEASE)
        } else if (call.method == "initAdSdk") {
            // Skipped when no context is stored, but the call still replies "success". Each
            // missing string argument is passed as "".
            context?.apply {
                AdHelper.initialize(
                    bridge!!,
                    applicationContext as Application,
                    call.argument<String>("userId") ?: "",
                    channel,
                    call.argument<String>("pangleId") ?: "",
                    call.argument<String>("adUrl") ?: "",
                    call.argument<String>("adEventUrl") ?: "",
                    call.argument<String>("adAppId") ?: "",
                    call.argument<String>("adAppKey") ?: "",
                    call.argument<String>("unityId") ?: "",
                    call.argument<String>("bigoAppId") ?: "",
                    call.argument<String>("tradplusAppId") ?: "",
                    call.argument<String>("mintegralAppId") ?: "",
                    call.argument<String>("mintegralAppKey") ?: ""
                )
            }
            result.success("success")
        } else if (call.method == "preloadInterstitial") {
            // A missing id becomes an empty string. The reply is sent at once, and load and show
            // outcomes reach Dart later through the listener's channel calls.
            val placementId: String = call.argument<String>("placementId") ?: ""
            val placeId: String = call.argument<String>("placeId") ?: ""
            AdHelper.preloadInterstitialAd(placementId, placeId, PreloadInterstitialListener(placementId, placeId, this))
            result.success(null)
        } else if (call.method == "showInterstitial") {
            val placementId: String = call.argument<String>("placementId") ?: ""
            val placeId: String = call.argument<String>("placeId") ?: ""
            // Stays false when no activity is attached. With an activity, a non-empty placementId
            // shows that placement, while an empty one falls back to showAd by placeId alone.
            var isSuccess = false
            if (activity != null) {
                isSuccess = if (!TextUtils.isEmpty(placementId)) {
                    AdHelper.showInterstitialAdForPlacement(activity, placeId, placementId)
                } else {
                    AdHelper.showAd(activity, placeId)
                }
            }
            result.success(isSuccess)
        } else if (call.method == "loadAppOpenAd") {
            val placementId: String = call.argument<String>("placementId") ?: ""
            val placeId: String = call.argument<String>("placeId") ?: ""
            // Events from this load reach Dart as splash* calls that carry a fixed count instead
            // of the placement ids. The open event sends nothing.
            AdHelper.loadAppOpenAd(
                placementId,
                placeId,
                object : AdEventListener {
                    override fun onInterstitialOpen() {
                    }

                    override fun onAvailabilitySuccess() {
                        channel.invokeMethod(
                            "splashDidLoad",
                            mapOf(
                                "count" to 2
                            )
                        )
                    }

                    override fun onAvailabilityFail() {
                        channel.invokeMethod(
                            "splashDidFailToLoad",
                            mapOf(
                                "count" to 2
                            )
                        )
                    }

                    override fun onInterstitialShow() {
                        channel.invokeMethod(
                            "splashDidShow",
                            mapOf(
                                "count" to 2
                            )
                        )
                    }

                    override fun onInterstitialClick() {
                        channel.invokeMethod(
                            "splashDidClick",
                            mapOf(
                                "count" to 2
                            )
                        )
                    }

                    override fun onInterstitialShowFail() {
                        channel.invokeMethod(
                            "splashDidFailToshow",
                            mapOf(
                                "count" to 2
                            )
                        )
                    }

                    override fun onInterstitialClose() {
                        channel.invokeMethod(
                            "splashDidClose",
                            mapOf(
                                "count" to 2
                            )
                        )
                    }
                }
            )
            // Replies with null right away. Whether the ad loaded is only known from the
            // splashDidLoad or splashDidFailToLoad calls that follow.
            result.success(null)
        } else if (call.method == "showAppOpenAd") {
            val placementId: String = call.argument<String>("placementId") ?: ""
            val placeId: String = call.argument<String>("placeId") ?: ""
            // An empty placementId picks the show by placeId alone. Either way, the helper's
            // return value becomes the reply, with the activity passed even when it is null.
            if (TextUtils.isEmpty(placementId)) {
                result.success(AdHelper.showAppOpenAd(activity, placeId))
            } else {
                result.success(
                    AdHelper.showAppOpenAdForPlacement(
                        activity,
                        placeId,
                        placementId
                    )
                )
            }
        } else if (call.method == "loadAd") {
            val placementId: String = call.argument<String>("placementId") ?: ""
            val placeId: String? = call.argument<String>("placeId")
            // A new listener from NativeLoadListenerFactory reports the load results through the
            // bridge. Only placementId reaches the native manager.
            AdManager.getInstance().nativeManager.loadAd(placementId, NativeLoadListenerFactory().create(bridge!!))
            result.success(null)
        } else if (call.method == "nativeIsReady") {
            // Answers whether any native ad is cached, whatever its placement.
            result.success(AdManager.getInstance().nativeManager.hasAnyCache())
        } else if (call.method == "loadAdForInterOpen") {
            val placementId: String = call.argument<String>("placementId") ?: ""
            val placeId: String = call.argument<String>("placeId") ?: ""
            // Loads through loadSplashAd, but its events are reported in the interstitial* form,
            // tagged with these ids.
            AdHelper.loadSplashAd(placementId, InterOpenInterstitialListener(placementId, placeId, this))
            result.success(null)
        } else if (call.method == "isReadyForInterOpen") {
            // The reply is the interstitial manager's hasValidCachedAd, with no placement taken
            // into account.
            result.success(AdManager.getInstance().interstitialManager.hasValidCachedAd())
        } else if (call.method == "showAdForInterOpen1") {
            val placementId: String = call.argument<String>("placementId") ?: ""
            val placeId: String = call.argument<String>("placeId") ?: ""
            // Replies with the manager's return value. The show callback passed here ignores the
            // AdLoader it receives.
            result.success(AdManager.getInstance().interstitialManager.showPlatformFilteredAd(placementId, activity, placeId) { ignoreShowResult(it) })
        } else if (call.method == "showAdForInterOpen2") {
            val placementId: String = call.argument<String>("placementId") ?: ""
            val placeId: String = call.argument<String>("placeId") ?: ""
            // needPost and isRetry default to false when Dart leaves them out.
            val needPost: Boolean = call.argument<Boolean>("needPost") ?: false
            val isRetry: Boolean = call.argument<Boolean>("isRetry") ?: false
            result.success(AdManager.getInstance().interstitialManager.showAdWithPlatformFilter(placementId, activity, placeId, needPost, isRetry) { ignoreCloseResult(it) })
        } else if (call.method == "onShouldShowEventForInterOpen") {
            val placementId: String = call.argument<String>("placementId") ?: ""
            val placeId: String = call.argument<String>("placeId") ?: ""
            // Defaults to -1 when Dart leaves out the ad type.
            val controllerDataAdType: Int = call.argument<Int>("controllerDataAdType") ?: -1
            AdReporter.reportShouldShowEventExcludingPlatforms(placementId, placeId, controllerDataAdType)
            result.success(null)
        } else if (call.method == "onInterstitialShouldShow") {
            val placeId: String? = call.argument<String>("placeId")
            // Each simple report sends a fixed type code per ad format: this handler sends 2,
            // onNativeShouldShow sends 3 and onAppOpenShouldShow sends 5.
            AdReporter.reportShouldShowEventSimple(placeId, 2)
            result.success(null)
        } else if (call.method == "isInterstitialReady") {
            val placementId: String? = call.argument<String>("placementId")
            // A null, empty or all-whitespace placementId, such as " ", checks for any cached
            // interstitial. Any other value checks the load state of that one placement.
            result.success(if (placementId.isNullOrBlank()) AdManager.getInstance().interstitialManager.hasCachedAd() else AdManager.getInstance().interstitialManager.isPlacementLoaded(placementId))
        } else if (call.method == "isInterstitialLoadComplete") {
            val placementId: String? = call.argument<String>("placementId")
            // The reply is the result of needsReload for the given placementId, which may be null.
            result.success(AdManager.getInstance().interstitialManager.needsReload(placementId))
        } else if (call.method == "isNativeReady") {
            val placementId: String? = call.argument<String>("placementId")
            // Uses the same blank rule as isInterstitialReady, applied to the native cache:
            // hasAnyCache for a blank id, hasCache for a named one.
            result.success(if (placementId.isNullOrBlank()) AdManager.getInstance().nativeManager.hasAnyCache() else AdManager.getInstance().nativeManager.hasCache(placementId))
        } else if (call.method == "isNativeLoadComplete") {
            val placementId: String? = call.argument<String>("placementId")
            result.success(AdManager.getInstance().nativeManager.needsReload(placementId))
        } else if (call.method == "onNativeShouldShow") {
            val placeId: String? = call.argument<String>("placeId")
            AdReporter.reportShouldShowEventSimple(placeId, 3)
            result.success(null)
        } else if (call.method == "isAppOpenReady") {
            val placementId: String? = call.argument<String>("placementId")
            // Uses the same blank rule for app-open ads: hasReadyAd for a blank id, isReady for
            // one placement.
            result.success(if (placementId.isNullOrBlank()) AdManager.getInstance().appOpenManager.hasReadyAd() else AdManager.getInstance().appOpenManager.isReady(placementId))
        } else if (call.method == "isAppOpenLoadComplete") {
            val placementId: String? = call.argument<String>("placementId")
            result.success(AdManager.getInstance().appOpenManager.needsReload(placementId))
        } else if (call.method == "onAppOpenShouldShow") {
            val placeId: String? = call.argument<String>("placeId")
            AdReporter.reportShouldShowEventSimple(placeId, 5)
            result.success(null)
        } else if (call.method == "stopPreload") {
            // Replies null once the manager has been told to stop.
            AdManager.getInstance().stopPreload()
            result.success(null)
        } else if (call.method == "startPreload") {
            // Replies with what startAds returns. It is given the current activity, which may be
            // null, and true as its second argument.
            result.success(AdManager.getInstance().startAds(activity, true, null))
        } else {
            result.notImplemented()
        }
    }

    /**
     * The show callback for showAdForInterOpen1. It does nothing with the AdLoader it is given.
     */
    private fun ignoreShowResult(ad: AdLoader) {}

    /**
     * The callback for showAdForInterOpen2. It does nothing with the AdLoader it is given.
     */
    private fun ignoreCloseResult(ad: AdLoader) {}
}
