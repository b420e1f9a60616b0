/*
 * Wraps one InterstitialAd that starts loading when it is constructed and loads a fresh ad after
 * each close, so an ad is usually ready when showInterstitial is called. If none is ready, that
 * call starts a load instead of showing, unless a load is already running. Failed-load error codes
 * become names only for the debug log.
 */
package com.valtadex.highwaynavi;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdInterstitial {

	// インタースティシャル　イライラAd(Android用)
	InterstitialAd interstitialAd;
	private String UnitID;
	/**
	 * In a debug build, the Unit argument is ignored and the fixed interstitial test ID below is
	 * used. Requests also mark the emulator and that ID as test devices.
	 */
	private boolean EmulatorTest = BuildConfig.DEBUG; // エミュレータテスト起動のフラグ
	private String EmulatorTestID = "ca-app-pub-3940256099942544/1033173712";

	private View viewAd = null;
	private int interval = 5;

	public AdInterstitial(Context activity, String Unit) {
		if (EmulatorTest) {
			UnitID = EmulatorTestID;
		} else {
			UnitID = Unit;
		}
		Log.d("debug", UnitID);
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(UnitID);

		// The constructor's request is final, so the anonymous listener can reuse it for each
		// reload in onAdClosed.
		final AdRequest request;
		if (EmulatorTest) {
			request = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice(EmulatorTestID).build();
		} else {
			request = new AdRequest.Builder().build();
		}

		// 広告の読み込みが完了した場合などの処理
		interstitialAd.setAdListener(new AdListener() {

			// インタースティシャルの閉じるボタンを押したときの処理
			@Override
			public void onAdClosed() {
				Log.d("debug", "onAdClosed()");
				// 次の広告の読み込み
				interstitialAd.loadAd(request);
			}

			// インタースティシャルの読み込みがエラーの場合の処理
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// A failed load is only logged; no retry happens until the next showInterstitial
				// call finds no loaded ad.
				Log.d("debug",
						String.format("onAdFailedToLoad (%s)",
								getErrorReason(errorCode)));
			}

			// インタースティシャルの読み込みが終了した場合の処理
			@Override
			public void onAdLoaded() {
				Log.d("debug", "onAdLoaded()");
			}
		});

		// 広告の読み込み
		interstitialAd.loadAd(request);

	}

	// 広告の例外処理用
	final String getErrorReason(int errorCode) {
		// Codes outside the four cases return this empty string, so the log shows
		// "onAdFailedToLoad ()".
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "ERROR_CODE_INTERNAL_ERROR";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "ERROR_CODE_INVALID_REQUEST";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "ERROR_CODE_NETWORK_ERROR";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "ERROR_CODE_NO_FILL";
			break;
		}
		return errorReason;
	}

	// インタースティシャル　イライラAd(Android用)　広告表示メソッド
	public void showInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			// The isLoading check stops a second loadAd while one is running, so a call made
			// during loading does nothing.
			if (!interstitialAd.isLoading()) {
				// 広告の読み込み開始
				AdRequest request;
				// A fresh request is built with the same test-device rules as the constructor.
				if (EmulatorTest) {
					request = new AdRequest.Builder()
							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
							.addTestDevice(EmulatorTestID).build();
				} else {
					request = new AdRequest.Builder().build();
				}
				interstitialAd.loadAd(request);
			}
		}
	}

}
