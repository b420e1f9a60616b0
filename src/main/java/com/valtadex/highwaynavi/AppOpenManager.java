/*
 * Shows a full-screen app-open ad each time the app comes back to the foreground, driven by
 * activity lifecycle callbacks registered on the application. The constructor starts the first
 * load. A count of started activities detects the change from no visible activity to one, and that
 * calls showAdIfAvailable on the activity last tracked. A loaded ad is held until it is shown.
 * Dismissing it clears the ad and starts the next load, so at most one ad is held at a time.
 */
package com.valtadex.highwaynavi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * App-open ad. One ad is loaded ahead and shown over the app whenever the app comes to the
 * foreground; after it is dismissed the next one is loaded.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private final Application myApplication;
    /**
     * Null until a load succeeds. fetchAd does nothing while an ad is held, and a failed load
     * leaves this null so the next foreground attempt loads again.
     */
    private AppOpenAd appOpenAd = null;
    private Activity currentActivity;
    /**
     * Started minus stopped activities; zero means no activity of the app is visible.
     */
    private int startedActivities = 0;
    private boolean isShowingAd = false;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    //■広告の読み込み
    private void fetchAd() {
        if (appOpenAd != null) {
            return;
        }
        AppOpenAd.load(myApplication, myApplication.getString(R.string.ad_unit_starting_id), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // No ad this time; the next foreground tries again.
                    }
                });
    }

    //■読み込み済みなら表示
    private void showAdIfAvailable() {
        // With no ready ad this only starts a load, so an ad loaded now appears at the next
        // foreground, not this one.
        if (isShowingAd || appOpenAd == null) {
            fetchAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The ad is cleared before fetchAd because fetchAd returns early while appOpenAd
                // is set.
                appOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
            }

            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
            }
        });
        appOpenAd.show(currentActivity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        // The first started activity means the app came to the foreground.
        if (startedActivities++ == 0) {
            showAdIfAvailable();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is still the tracked one, since a newer activity
        // may already have replaced it.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
