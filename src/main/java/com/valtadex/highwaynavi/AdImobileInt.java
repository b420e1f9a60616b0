/*
 * Custom-event interstitial adapter over ImobileSdkAd full-screen spots. requestInterstitialAd
 * registers a spot and starts loading it without showing it. It keeps the activity and spot id in
 * fields that showInterstitial later reads. SDK ready, shown and failed events become
 * onReceivedAd, onPresentScreen and onFailedToReceiveAd on the mediation listener.
 */
package com.valtadex.highwaynavi;

import android.app.Activity;
import android.util.Log;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

public class AdImobileInt implements CustomEventInterstitial {
	@Override
	public void destroy() {
		ImobileSdkAd.activityDestory();
	}

	/**
	 * Written by requestInterstitialAd and read by showInterstitial; both fields stay null until a
	 * request runs.
	 */
	Activity act = null;
	String spotid = null;

	@Override
	public void requestInterstitialAd(
			final CustomEventInterstitialListener adlistener,
			final Activity activity, String label, String serverParameter,
			MediationAdRequest mediationAdRequest, Object customEventExtra) {
		Log.i("AdInterstitial", "Imobile");
		act = activity;
		try {
			// Same three-part format as the banner adapter: [0] and [1] go to registration and [2]
			// is the spot id. If there are fewer than three parts, the assignment to spotid
			// throws, so spotid stays null.
			String[] splStr = serverParameter.split(",");

			spotid = splStr[2];
			// 登録
			ImobileSdkAd.registerSpotFullScreen(activity, splStr[0], splStr[1],
					splStr[2]);
			// 広告を（まだ表示しない）読み込み指示を出す
			ImobileSdkAd.start(splStr[2]);
			// リスナーを設定
			ImobileSdkAd.setImobileSdkAdListener(splStr[2],
					new ImobileSdkAdListener() {

						@Override
						public void onAdReadyCompleted() {
							adlistener.onReceivedAd();
						}

						@Override
						public void onAdShowCompleted() {
							// showAdの表示に成功した
							adlistener.onPresentScreen();
						}

						@Override
						public void onFailed(FailNotificationReason reason) {
							// Mediation is told of the failure first; the reason is only logged
							// afterwards.
							adlistener.onFailedToReceiveAd();
							Log.i("imobileintestitial", reason.toString());
							// 広告受信失敗
						}

						// A click is reported as leaving the application, a close as onDismissScreen.
						@Override
						public void onAdCliclkCompleted() {
							adlistener.onLeaveApplication();
						}

						@Override
						public void onAdCloseCompleted() {
							adlistener.onDismissScreen();
						}

					});

		} catch (Exception e) {
			adlistener.onFailedToReceiveAd();
			Log.i(getClass().getSimpleName(), "Failed");
		}
	}

	@Override
	public void showInterstitial() {
		// Any exception is swallowed, including one caused by null act or spotid when no request
		// ran, so a failed show is never reported to mediation.
		try {
			// 広告表示
			ImobileSdkAd.showAdForce(act, spotid,
					new ImobileSdkAdListener() {});
		} catch (Exception e) {

		}
	}
}
