/*
 * Initializes the Mobile Ads SDK when the app process starts, then registers five test device IDs
 * read from string resources so ad requests from those devices are treated as test requests, and
 * finally creates one AppOpenManager bound to this application.
 */
package com.valtadex.highwaynavi;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;

public class MyApplication extends Application {
	/**
	 * Static so the manager created in onCreate stays referenced for as long as the class is
	 * loaded.
	 */
	private static AppOpenManager appOpenManager;
    @Override
    public void onCreate(){
        super.onCreate();
        //initialize AdMob SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
        //load test deviceIDs
        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(
                        getString(R.string.ad_device_test1_id), getString(R.string.ad_device_test2_id), getString(R.string.ad_device_test3_id),
                        getString(R.string.ad_device_test4_id), getString(R.string.ad_device_test5_id)
                )).build());
        //create AppOpenManager
        appOpenManager = new AppOpenManager(this);
    }
}
