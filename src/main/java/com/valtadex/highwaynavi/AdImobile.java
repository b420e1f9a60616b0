/*
 * Custom-event banner adapter that mediation calls to get an inline ad from ImobileSdkAd.
 * requestBannerAd inflates R.layout.ad_area as a container, registers and starts a spot taken from
 * the comma-separated server parameter, and shows the ad into that container. SDK click, shown and
 * failure events are forwarded to the mediation listener. destroy releases the SDK's activity
 * state and drops the container.
 */
package com.valtadex.highwaynavi;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

public class AdImobile implements CustomEventBanner {
	/**
	 * The container passed to listener.onReceivedAd; it is null before a request and after
	 * destroy.
	 */
	ViewGroup adParentView = null;

	@Override
	public void destroy() {
		ImobileSdkAd.activityDestory();
		this.adParentView = null;
	}

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,
			final Activity activity, String label, String serverParameter,
			AdSize size, MediationAdRequest mediationAdRequest,
			Object customEventExtra) {
		Log.i("Ads", "CustomEventAdapter:AdImobile");
		try {
			// serverParameter needs at least three comma-separated parts; part [2] is the spot key
			// for start, showAd and the listener, so "a,b,c" uses "c". With fewer parts, splStr[2]
			// throws ArrayIndexOutOfBoundsException, and a null parameter throws
			// NullPointerException; both are reported below as a failed ad.
			String[] splStr = serverParameter.split(",");

			LayoutInflater inflater = activity
					.getLayoutInflater();
			adParentView = (ViewGroup) inflater.inflate(R.layout.ad_area, null);

			ImobileSdkAd.registerSpotInline(activity, splStr[0], splStr[1],
					splStr[2]);
			ImobileSdkAd.start(splStr[2]);
			ImobileSdkAd.showAd(activity, splStr[2], adParentView);

			ImobileSdkAd.setImobileSdkAdListener(splStr[2],
					new ImobileSdkAdListener() {
						@Override
						public void onAdCliclkCompleted() {
							listener.onClick();
						}

						@Override
						public void onAdShowCompleted() {
							listener.onReceivedAd(adParentView);
						}

						@Override
						public void onFailed(FailNotificationReason arg0) {
							listener.onFailedToReceiveAd();
						}
					});

		} catch (Exception e) {
			listener.onFailedToReceiveAd();
		}
	}
}
