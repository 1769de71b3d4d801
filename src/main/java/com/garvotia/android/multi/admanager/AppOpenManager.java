/*
 * Keeps one cached app-open ad and shows it whenever the app process comes back to the foreground.
 * The constructor registers the object as a process lifecycle observer, so onStart runs on each
 * foreground entry and calls showAdIfAvailable with the current activity. Loading runs fetchAd,
 * then loadController, then initAppOpenAd, then loadAd, and the listener from createAdListener
 * stores the loaded AppOpenLoader in appOpenAd. Showing runs through loadController and the static
 * showAppOpenAd. Closing the ad clears both fields and starts the next fetch.
 */
package com.garvotia.android.multi.admanager;

import android.app.Activity;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.ControllerData;

import ad.config.AdConfigManager;

import info.AdInfo;

import ad.listener.AdCallback;

import ad.loader.AdLoader;
import ad.loader.AppOpenLoader;

import logging.AdLogger;

import manager.ActivityTracker;
import ad.request.AdRequestManager;

public class AppOpenManager implements LifecycleObserver {
    /**
     * Last loader reported by onCacheLoaded. It is null until a load succeeds and becomes null
     * again after the ad is closed.
     */
    public AppOpenLoader appOpenAd = null;

    /**
     * Set true by onAdShown and cleared only in onAdClosed. While it is true, showAdIfAvailable
     * will not start another show.
     */
    public boolean adShowing = false;

    /**
     * Registering here means every new instance receives ON_START and ON_PAUSE for the whole app
     * process, not for a single activity.
     */
    public AppOpenManager() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * The controller data passed in is not read. The pool id comes from the config manager, and an
     * empty or null id means no load is requested.
     */
    private void initAppOpenAd(ControllerData controllerData) {

        String appOpenId = AdConfigManager.getInstance().getAppOpenPoolId();
        AdLogger.log("AppOpenManager initAppOpenAd : " + appOpenId);
        if (!TextUtils.isEmpty(appOpenId)) {
            AdRequestManager.getInstance().getAppOpenManager().loadAd(appOpenId, createAdListener());
        }
    }

    /**
     * Asks the request manager to show what it holds for the pool id, tagged with the source
     * string. It neither checks appOpenAd nor changes adShowing.
     */
    public static void showAppOpenAd(Activity activity,String from, ControllerData controllerData) {
        String appOpenId = AdConfigManager.getInstance().getAppOpenPoolId();
        if (!TextUtils.isEmpty(appOpenId)) {
            AdLogger.log("AppOpenManager showAppOpenAd");
            AdRequestManager.getInstance().getAppOpenManager().showAdForPlacement(appOpenId, activity, from);
        }

    }


    public void fetchAd() {

        AdLogger.log("AppOpenManager fetchAd");
        // Disabling the feature in config stops every load, including the reload that onAdClosed
        // triggers.
        if (!AdConfigManager.getInstance().isAppOpenEnabled()){
            return;
        }

        // An unexpired cached ad makes a new request unnecessary. An expired one falls through and
        // is replaced when the new load succeeds.
        if (isAdAvailable()) {
            return;
        }
        AdConfigManager.getInstance().loadController("-999", data -> initAppOpenAd(data));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AdLogger.log("AppOpenManager onStart");
        // If no activity is tracked yet, nothing is shown and no fetch is started.
        if (ActivityTracker.getInstance().getCurrentActivity()!=null){
            showAdIfAvailable(ActivityTracker.getInstance().getCurrentActivity(), AdConfigManager.getInstance().getAppOpenReturnId());
        }
    }

    public void showAdIfAvailable(Activity activity, String from) {
        AdLogger.log("AppOpenManager showAdIfAvailable");

        // For example, with nothing cached, the first foreground entry only starts a fetch, so an
        // ad can appear at the next entry at the earliest. While an ad is showing, fetchAd returns
        // at once because the cached ad still counts as available.
        if (adShowing||!isAdAvailable()) {
            fetchAd();
            return;
        }
        // Uses the same controller key as fetchAd, and the show happens inside the controller
        // callback rather than directly here.
        AdConfigManager.getInstance().loadController("-999", data -> showAppOpenAd(activity,from,data));

    }

    /**
     * Each call returns a new callback bound to this instance. Only load success, show and close
     * change state, and the other events are ignored or only logged.
     */
    public final AdCallback createAdListener() {
        return new AdCallback() {
            @Override
            public void onCacheFailed(int adType, String placementId) {
                AdLogger.log("AppOpenManager AppOpenAd loadAdFail");
            }

            @Override
            public void onAdClosed(int adType, AdDataInfo adDataInfo, AdLoader adLoader) {
                AdLogger.log("AppOpenManager AppOpenAd close");
                // The reference is dropped before fetchAd so that isAdAvailable is false.
                // Otherwise the fetch would return early instead of requesting a new ad.
                appOpenAd = null;
                adShowing = false;
                fetchAd();
            }

            @Override
            public void onAdShowFailed(int adType, AdDataInfo adDataInfo, AdLoader adLoader, int errorCode, int thirdCode, String message) {

            }

            @Override
            public void onAdShown(int adType, AdDataInfo adDataInfo, AdLoader adLoader) {

                adShowing = true;
            }

            @Override
            public void onAdRewarded(int adType, AdDataInfo adDataInfo, AdLoader adLoader, int reward) {

            }

            @Override
            public void onAdInfo(AdInfo adInfo, AdDataInfo adDataInfo, AdLoader adLoader) {

            }

            @Override
            public void onAdClicked(int adType, AdDataInfo adDataInfo, AdLoader adLoader) {

            }

            @Override
            public void onAdImpression(AdDataInfo adDataInfo, AdLoader adLoader) {

            }

            @Override
            public void onCacheLoaded(int adType, String placementId, AdDataInfo adDataInfo, AdLoader adLoader) {
                AdLogger.log("AppOpenManager AppOpenAd loadAdSuccess 11");
                // Loaders of any other type are ignored, so appOpenAd keeps its previous value.
                if (adLoader instanceof AppOpenLoader) {
                    AdLogger.log("AppOpenManager AppOpenAd loadAdSuccess 22");
                    appOpenAd = (AppOpenLoader) adLoader;
                }
            }

            @Override
            public void onAdStarted(AdDataInfo adDataInfo, AdLoader adLoader) {

            }
        };
    }



    /**
     * True only for a stored loader that has not expired, and the loader itself decides expiry.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && !appOpenAd.isExpired();
    }




    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        AdLogger.log("AppOpenManager onPause");
    }
}
