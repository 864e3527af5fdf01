/*
 * Loads one full-screen app-open ad and shows it when the app comes to the foreground. onStart is
 * reached through AppOpenManager_LifecycleAdapter on ON_START and calls showAdIfAvailable, which
 * shows a loaded ad no older than four hours or else calls fetchAd. fetchAd and the show callbacks
 * share appOpenAd, loadTime, isLoadingAd and isShowingAd. A load success stores the ad and its
 * time, and both the b and c paths of the display callback null the ad, clear isShowingAd and call
 * fetchAd. The activity the ad is shown on is tracked by the activity lifecycle callbacks
 * registered in the constructor.
 */
package com.cynevia.FreeVPN;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.q;
import androidx.lifecycle.r;

import com.google.android.gms.ads.k;
import com.google.android.gms.ads.l;

import java.util.Date;

public class AppOpenManager implements androidx.lifecycle.h, Application.ActivityLifecycleCallbacks {
    private static String AD_UNIT_ID="";
    private com.google.android.gms.ads.x.a_2 appOpenAd = null;
    private com.google.android.gms.ads.x.a_2.a_3 adLoadCallback;
    /**
     * Set by the started and resumed callbacks and nulled when any activity is destroyed, so it
     * may be null when an ad is shown.
     */
    private Activity currentActivity;

    private final FreeVPNApplication application;

    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;

    /**
     * Epoch milliseconds of the last successful load; 0 until then.
     */
    private long loadTime = 0;
    public AppOpenManager(FreeVPNApplication myApplication) {
        AD_UNIT_ID="ca-app-pub-0000000000000000/0000000000";
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        r.k().a().a(this);
    }

    private com.google.android.gms.ads.f createAdRequest() {
        return new com.google.android.gms.ads.f.a_2().c();
    }

    /**
     * Compares now minus loadTime in milliseconds against numHours hours; for 4 the limit is
     * 14,400,000 ms, so an ad loaded 4 hours and 1 ms ago fails.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));

    }

    public void fetchAd() {
        // Returns early while a load is in flight or a fresh ad is held, so repeated calls start
        // at most one load.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        AppLog.d("AppOpenManager", "fetchAd.");
        adLoadCallback =
                new com.google.android.gms.ads.x.a_2.a_3() {
                    @Override
                    public void a(l loadAdError) {
                        // Clearing the flag lets the next fetchAd try again; no retry is scheduled
                        // here.
                        isLoadingAd = false;
                        AppLog.d("AppOpenManager","开屏加载失败--"+loadAdError.c());
                    }

                    @Override
                    public void b(com.google.android.gms.ads.x.a_2 ad) {
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                        isLoadingAd = false;
                        AppLog.d("AppOpenManager","openScreenAd is load");
                    }
                };
        com.google.android.gms.ads.f request = createAdRequest();
        com.google.android.gms.ads.x.a_2.b(
                this.application, AD_UNIT_ID, request, 1, this.adLoadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }


    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            AppLog.d("AppOpenManager", "Will show ad.");

            k fullScreenContentCallback =
                    new k() {
                        @Override
                        public void b() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                            // Starts loading the next ad as soon as the current one is released.
                            fetchAd();
                        }

                        @Override
                        public void c(com.google.android.gms.ads.a_2 adError) {
                            appOpenAd = null;
                            isShowingAd = false;
                            fetchAd();
                            AppLog.d("AppOpenManager","开屏显示失败--"+adError.c());
                        }

                        @Override
                        public void e() {
                            // Logs through android.util.Log directly, so it prints even though
                            // AppLog is off.
                            Log.d("AppOpenManager", "Ad showed fullscreen content.");
                        }
                    };
            appOpenAd.c(fullScreenContentCallback);
            // Set before the ad is handed the activity, so a showAdIfAvailable call during display
            // takes the else branch, where fetchAd returns early because the ad is still held.
            isShowingAd = true;
            appOpenAd.d(currentActivity);

        } else {
            AppLog.d("AppOpenManager", "Can not show ad.");

            fetchAd();
        }
    }


    @q(androidx.lifecycle.e.b_2.ON_START)
    public void onStart() {
        showAdIfAvailable();
        AppLog.d("AppOpenManager", "onStart");
    }

    /** ActivityLifecycleCallback methods. */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }
}
