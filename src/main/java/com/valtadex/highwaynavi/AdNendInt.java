/*
 * Custom-event interstitial adapter over the static NendAdInterstitial API. requestInterstitialAd
 * starts a load and registers a completion listener that reports SUCCESS as a received ad and each
 * listed failure status as onFailedToReceiveAd. The activity stored during the request is the one
 * showInterstitial later passes to showAd. destroy does nothing.
 */
package com.valtadex.highwaynavi;

import android.app.Activity;
import android.util.Log;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdInterstitial.NendAdInterstitialStatusCode;
import net.nend.android.NendAdInterstitial.OnCompletionListener;

public class AdNendInt implements CustomEventInterstitial {
	private AdInterstitial interstitial;

	@Override
	public void destroy() {
	}

	/**
	 * Stored by requestInterstitialAd for showInterstitial; it is null before any request.
	 */
	Activity act;
	CustomEventInterstitialListener adlistener;

	@Override
	public void requestInterstitialAd(
			final CustomEventInterstitialListener adlistener,
			final Activity activity, String label, String serverParameter,
			MediationAdRequest mediationAdRequest, Object customEventExtra) {

		try {
			// Expects "[0],[1]", with [1] parsed as an int; a missing or non-numeric [1] throws
			// and is reported as a failure in the catch below.
			String[] splStr = serverParameter.split(",");

			Log.i("AdInterstitial", "NendCustom");
			this.adlistener = adlistener;
			act = activity;
			NendAdInterstitial.loadAd(activity, splStr[0],
					Integer.parseInt(splStr[1])); // 表示するインタースティシャル広告を読み込みます

			// setListener is a static call on NendAdInterstitial and is not tied to this adapter
			// instance.
			NendAdInterstitial
					.setListener(new OnCompletionListener() {
						@Override
						public void onCompletion(
								NendAdInterstitialStatusCode status) {
							// A status not listed in this switch triggers no callback, so
							// mediation hears neither success nor failure for it.
							switch (status) {
							case SUCCESS: // 広告表示準備成功
								adlistener.onReceivedAd();
								break;
							case INVALID_RESPONSE_TYPE:
								adlistener.onFailedToReceiveAd();
								// 無効なレスポンスタイプが返ってきました
								break;
							case FAILED_AD_REQUEST:
								adlistener.onFailedToReceiveAd();
								// 広告リクエストに失敗しました
								break;
							case FAILED_AD_INCOMPLETE:
								adlistener.onFailedToReceiveAd();
								// 広告の取得に失敗しました
								break;
							case FAILED_AD_DOWNLOAD:
								adlistener.onFailedToReceiveAd();
								// 広告画像のダウンロードに失敗しました
								break;
							}
						}
					});
		} catch (Exception e) {
			adlistener.onFailedToReceiveAd();
			Log.i(getClass().getSimpleName(), "Failed");
		}
	}

	@Override
	public void showInterstitial() {
		try {
			// Exceptions are swallowed, so a failed show is not reported to mediation.
			NendAdInterstitial.showAd(act); // インタースティシャル広告を表示します
		} catch (Exception e) {
		}
	}
}
