/*
 * Wraps an ad SDK in one singleton that a Flutter host calls. initialize puts a user store, five
 * placement modules, server URLs, an activity filter and callbacks on an AdManager builder, then
 * passes the builder to BaseInitializer.initAll. The load methods send requests to the
 * interstitial or app-open manager of AdRequestManager, wrapping the caller's AdEventListener in
 * one of three listener classes that relay SDK events to it. The show methods check the activity
 * or container first, then ask the matching manager for a cached ad before showing, and return
 * false early when any check fails.
 */
package norrerio

import api.AdApi
import ad.config.AdConfigManager
import ad.loader.AdLoader
import adapter.mbridge.MintegralInit
import ads.admob.AdmobPlacement
import ads.sdk.AdManager
import ads.sdk.BaseInitializer
import ads.sdk.ConsentState
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import app.device.DeviceIdManager
import wrapper.CallbackAdapter
import com.example.admediation.R
import com.garvotia.android.multi.ad.data.AdDataInfo
import ad.request.AdRequestManager
import core.AdStore
import io.flutter.plugin.common.MethodChannel
import environment.AdEnvironment
import identity.AppIdentity
import info.AdInfo
import gdt.GdtPlacement
import tradplus.TradPlusPlacement
import pangle.PanglePlacement

object AdHelper {

    const val TAG = "AdHelper"

    /**
     * Works in a fixed order: consent flag, then the user store, then the builder, and last
     * initAll. This means the store and the consent flag are already set when initAll receives the
     * configured builder.
     */
    fun initialize(
        callback: AdApi.AdFlutterApi,
        context: Application,
        userId: String,
        channel: MethodChannel,
        pangleId: String,
        adUrl: String,
        adEventUrl: String,
        adAppId: String,
        adAppKey: String,
        unityId: String,
        bigoAppId: String,
        tradplusAppId: String,
        mintegralAppId: String,
        mintegralAppKey: String,
    ) {
        ConsentState.getInstance().setConsentGiven(true)

        val isTest = false
        Log.e(TAG, "当前模式：--------------------------$isTest")

        // 1. Set user info provider
        AdConfigManager.getInstance().setStore(AdUserProvider(userId))

        // 2. Build AdManager Configuration
        val builder = AdManager.Builder()
            // Register Platform Modules
            .addPlacement(AdmobPlacement())
            .addPlacement(GdtPlacement())
            .addPlacement(PanglePlacement(pangleId, R.mipmap.a))
            .addPlacement(TradPlusPlacement())
            .addPlacement(MintegralInit(mintegralAppId, mintegralAppKey))

            .setAssetName("strategy_10682")
            .setBaseUrl(adUrl)
            .setEventUrl(adEventUrl)

            // Only activities of this app are tracked
            .setActivityFilter { activity -> isActivityInApp(context, activity) }

            .setInterstitialCallback(UnitConfigFactory.create(channel))

            .setMixCallback(CallbackAdapter().wrap(callback))
            .setNativeCallback(CallbackAdapter().wrap(callback))

        // 3. Initialize via BaseInitializer
        val env = AdEnvironment.RELEASE

        // The builder goes in without build being called here. The environment is always RELEASE
        // and does not depend on isTest.
        BaseInitializer.initAll(
            context,
            adAppId,
            adAppKey,
            AppIdentity.getIdentity(),
            "",
            env,
            builder
        )
    }

    /**
     * 加载开屏广告
     * 
     * @param placementId 广告位
     * @param listener 开屏广告回调监听器，可以监听广告加载、展示、点击、关闭等事件
     */
    fun loadSplashAd(placementId: String, listener: AdEventListener?) {
        // Splash loads use the interstitial manager, not the app-open one. SplashAdListener relays
        // load, show, click, close, skip and reward events to listener and does nothing when
        // listener is null.
        AdRequestManager.getInstance().getInterstitialManager()
            .loadAd(placementId, SplashAdListener(listener))
    }

    fun loadAppOpenAd(
        placementId: String,
        placeId: String,
        listener: AdEventListener?,
    ) {
        // Loads into the app-open manager. The wrapper is InterstitialAdListener, whose relaying
        // is the same as the other two wrapper classes.
        AdRequestManager.getInstance().getAppOpenManager().loadAd(placementId, InterstitialAdListener(listener))
    }

    fun preloadInterstitialAd(
        placementId: String,
        placeId: String,
        listener: AdEventListener?,
    ) {
        // Uses loadAdAlternate on the interstitial manager rather than loadAd, with
        // RewardAdListener as the wrapper.
        AdRequestManager.getInstance().getInterstitialManager()
            .loadAdAlternate(placementId, RewardAdListener(listener))
    }

    /**
     * Returns false for a null activity, for one that ActivityChecker rejects, or when no app-open
     * ad is ready. Otherwise it returns the result of showAdForPlacement, so a ready ad that the
     * manager declines to show still gives false.
     */
    fun showAppOpenAdForPlacement(activity: Activity?, place: String?, pid: String?): Boolean {
        if (activity == null) {
            return false
        }
        if (!ActivityChecker.isValid(activity)) {
            return false
        }
        return if (AdRequestManager.getInstance().getAppOpenManager().hasReadyAd()) {
            AdRequestManager.getInstance().getAppOpenManager()
                .showAdForPlacement(pid, activity, place)
        } else {
            false
        }
    }

    /**
     * Uses the same checks as showAppOpenAdForPlacement, but shows through showAny with no
     * placement id.
     */
    fun showAppOpenAd(activity: Activity?, place: String?): Boolean {
        if (activity == null) {
            return false
        }
        if (!ActivityChecker.isValid(activity)) {
            return false
        }
        return if (AdRequestManager.getInstance().getAppOpenManager().hasReadyAd()) {
            AdRequestManager.getInstance().getAppOpenManager().showAny(activity, place)
        } else {
            false
        }
    }

    /**
     * Unlike the placement variant, this skips the ActivityChecker test and returns the cache
     * check, not the result of the show call. For example, a cached ad that then fails to show
     * still returns true.
     */
    fun showAd(activity: Activity?, place: String?): Boolean {
        if (activity == null) {
            return false
        }
        val isReady = AdRequestManager.getInstance().getInterstitialManager().hasCachedAd()
        if (isReady) {
            AdRequestManager.getInstance().getInterstitialManager()
                .showAdDefault(activity, place, null)
        }
        return isReady
    }

    /**
     * Passes pid through to showPlacementAd and returns its result. A false result can therefore
     * mean a null or invalid activity, an empty cache, or a refused show.
     */
    fun showInterstitialAdForPlacement(activity: Activity?, place: String?, pid: String?): Boolean {
        if (activity == null) {
            return false
        }
        if (!ActivityChecker.isValid(activity)) {
            return false
        }
        return if (AdRequestManager.getInstance().getInterstitialManager().hasCachedAd()) {
            AdRequestManager.getInstance().getInterstitialManager()
                .showPlacementAd(pid, activity, place, null)
        } else {
            false
        }
    }

    /**
     * hasAnyCache looks at the native cache as a whole, not at placementId alone. So true means
     * some native ad was cached before requestAdForPlacement ran. The declared return type allows
     * null, but each path returns true or false.
     */
    fun showBannerAd(placementId: String, adContainer: ViewGroup?, place: String?, style: Int): Boolean? {
        if (adContainer == null) {
            return false
        }
        val isReady = AdRequestManager.getInstance().getNativeManager().hasAnyCache()
        if (isReady) {
            AdRequestManager.getInstance().getNativeManager()
                .requestAdForPlacement(placementId, adContainer, place, style, null)
        }
        return isReady
    }

    /**
     * Validates the container's context rather than an Activity, then requests the default native
     * ad into the container if anything is cached. The result is the cache check.
     */
    fun showNativeBannerAd(adContainer: ViewGroup?, place: String?, style: Int): Boolean? {
        if (adContainer == null) {
            return false
        }
        if (!ActivityChecker.isValid(adContainer.context)) {
            return false
        }
        val isReady = AdRequestManager.getInstance().getNativeManager().hasAnyCache()
        if (isReady) {
            AdRequestManager.getInstance().getNativeManager()
                .requestDefaultAd(adContainer, place, style, null)
        }
        return isReady
    }

    /**
     * Uses a substring match on the class name. For example, with package "a.b", the activity
     * "a.b.ui.Main" gives true, while an activity from another package gives false. Because the
     * test is contains, the package can appear anywhere in the name.
     */
    fun isActivityInApp(context: Application, activity: Activity): Boolean {
        return activity.javaClass.name.contains(context.packageName)
    }

    // Supplies device identifiers to the ad SDK
    class AdUserProvider(private val userId: String) : AdStore {

        /**
         * TextUtils.isEmpty is true for both null and "", so the non-null assertion only runs on a
         * non-empty id and cannot throw here. A missing id becomes an empty string.
         */
        override fun getDuid(context: Context?): String {
            return DeviceIdManager.getDuid(context).let { if (TextUtils.isEmpty(it)) "" else it!! }
        }

        /**
         * Handles a null or empty advertising id the same way as getDuid.
         */
        override fun getGaid(context: Context?): String {
            return DeviceIdManager.getGaid(context).let { if (TextUtils.isEmpty(it)) "" else it!! }
        }

        /**
         * The state, user-id, info and event callbacks below have empty bodies, so the SDK's
         * notifications to the store stop here.
         */
        override fun onStateChanged(context: Context?, s: Int) {
        }

        override fun onUserIdChanged(s: String?) {
        }

        override fun onInfoLoaded(context: Context?, adInfo: AdInfo?) {
        }

        override fun onEvent(s: String?, bundle: Bundle?) {
        }
    }

    /**
     * Maps each SDK lifecycle callback one-to-one onto an AdEventListener method. onAdInfoReady,
     * onPrepared and onEvent are ignored, and a null callback turns every method into a no-op.
     */
    class SplashAdListener(private val callback: AdEventListener?) :
        AbstractWaterfallStrategy() {
        override fun onLoadSuccess(adType: Int, config: AdDataInfo?, loader: AdLoader?) {
            callback?.onLoaded()
        }

        override fun onLoadFailed(adType: Int, placementId: String?) {
            callback?.onFailed()
        }

        override fun onShowSuccess(
            adType: Int,
            networkInfo: String?,
            config: AdDataInfo?,
            loader: AdLoader?,
        ) {
            callback?.onShown()
        }

        override fun onAdInfoReady(
            adInfo: AdInfo?,
            config: AdDataInfo?,
            loader: AdLoader?,
        ) {
            // Not used
        }

        /**
         * Nothing is forwarded when an ad is prepared, so callers first hear of a load through
         * onLoaded.
         */
        override fun onPrepared(config: AdDataInfo?, loader: AdLoader?) {

        }

        override fun onAdClick(adType: Int, config: AdDataInfo?, loader: AdLoader?) {
            callback?.onClicked()
        }

        override fun onAdClose(config: AdDataInfo?, loader: AdLoader?) {
            callback?.onClosed()
        }

        override fun onAdSkip(adType: Int, config: AdDataInfo?, loader: AdLoader?) {
            callback?.onSkipped()
        }

        /**
         * Only the fact of the reward is passed on. The amount, type and reason are dropped, so
         * callers cannot tell rewards apart.
         */
        override fun onReward(
            adType: Int,
            config: AdDataInfo?,
            loader: AdLoader?,
            amount: Int,
            type: Int,
            reason: String?,
        ) {
            callback?.onRewarded()
        }

        override fun onEvent(adType: Int, config: AdDataInfo?, loader: AdLoader?, eventType: Int) {
            // Not used
        }
    }

    /**
     * Used by loadAppOpenAd. Its bodies are the same as SplashAdListener's, so app-open events
     * reach the caller through the same AdEventListener methods.
     */
    class InterstitialAdListener(private val callback: AdEventListener?) :
        AbstractWaterfallStrategy() {
        override fun onLoadSuccess(adType: Int, config: AdDataInfo?, loader: AdLoader?) {
            callback?.onLoaded()
        }

        override fun onLoadFailed(adType: Int, placementId: String?) {
            callback?.onFailed()
        }

        override fun onShowSuccess(
            adType: Int,
            networkInfo: String?,
            config: AdDataInfo?,
            loader: AdLoader?,
        ) {
            callback?.onShown()
        }

        override fun onAdInfoReady(
            adInfo: AdInfo?,
            config: AdDataInfo?,
            loader: AdLoader?,
        ) {
            // Not used
        }

        override fun onPrepared(config: AdDataInfo?, loader: AdLoader?) {

        }

        override fun onAdClick(adType: Int, config: AdDataInfo?, loader: AdLoader?) {
            callback?.onClicked()
        }

        override fun onAdClose(config: AdDataInfo?, loader: AdLoader?) {
            callback?.onClosed()
        }

        override fun onAdSkip(adType: Int, config: AdDataInfo?, loader: AdLoader?) {
            callback?.onSkipped()
        }

        /**
         * As in the other wrappers, the reward details are discarded and only onRewarded is
         * called.
         */
        override fun onReward(
            adType: Int,
            config: AdDataInfo?,
            loader: AdLoader?,
            amount: Int,
            type: Int,
            reason: String?,
        ) {
            callback?.onRewarded()
        }

        override fun onEvent(adType: Int, config: AdDataInfo?, loader: AdLoader?, eventType: Int) {
            // Not used
        }
    }

    /**
     * Used by preloadInterstitialAd for interstitial preloads. It relays events exactly as the
     * other two wrappers do, despite the reward-oriented name.
     */
    class RewardAdListener(private val callback: AdEventListener?) :
        AbstractWaterfallStrategy() {
        override fun onLoadSuccess(adType: Int, config: AdDataInfo?, loader: AdLoader?) {
            callback?.onLoaded()
        }

        override fun onLoadFailed(adType: Int, placementId: String?) {
            callback?.onFailed()
        }

        override fun onShowSuccess(
            adType: Int,
            networkInfo: String?,
            config: AdDataInfo?,
            loader: AdLoader?,
        ) {
            callback?.onShown()
        }

        override fun onAdInfoReady(
            adInfo: AdInfo?,
            config: AdDataInfo?,
            loader: AdLoader?,
        ) {
            // Not used
        }

        override fun onPrepared(config: AdDataInfo?, loader: AdLoader?) {

        }

        override fun onAdClick(adType: Int, config: AdDataInfo?, loader: AdLoader?) {
            callback?.onClicked()
        }

        /**
         * onClosed fires for any close the SDK reports on this load, which is the caller's cue
         * that the interstitial is gone.
         */
        override fun onAdClose(config: AdDataInfo?, loader: AdLoader?) {
            callback?.onClosed()
        }

        override fun onAdSkip(adType: Int, config: AdDataInfo?, loader: AdLoader?) {
            callback?.onSkipped()
        }

        override fun onReward(
            adType: Int,
            config: AdDataInfo?,
            loader: AdLoader?,
            amount: Int,
            type: Int,
            reason: String?,
        ) {
            callback?.onRewarded()
        }

        /**
         * Extra SDK event types are ignored here, as in the other two wrappers.
         */
        override fun onEvent(adType: Int, config: AdDataInfo?, loader: AdLoader?, eventType: Int) {
            // Not used
        }
    }
}
