/*
 * Interstitial counterpart using AdManager. requestInterstitialAd builds the manager from the full
 * server parameter, maps its events to the interstitial listener and preloads with
 * PreloadType.ALL. showInterstitial displays the ad on the activity stored at request time.
 * destroy releases the manager and clears the reference.
 */
package com.valtadex.highwaynavi;

import android.app.Activity;
import android.util.Log;

import com.nordelin.ads.AdListener;
import com.nordelin.ads.AdManager;
import com.nordelin.ads.AdManager.PreloadType;
import com.nordelin.ads.ErrorCode;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class AdNordelinInt implements CustomEventInterstitial {
	private AdManager adManager = null;

	@Override
	public void destroy() {
		if (adManager != null) {
			adManager.destroy();
			adManager = null;
		}
	}

	/**
	 * Kept from requestInterstitialAd and passed to showInterstitial on the manager.
	 */
	Activity act = null;
	String spotid = null;

	@Override
	public void requestInterstitialAd(
			final CustomEventInterstitialListener adlistener, Activity act,
			String label, String serverParameter,
			MediationAdRequest mediationAdRequest, Object customEventExtra) {

		this.act = act;
		Log.i("AdInterstitial", "NordeLin");
		try {
			adManager = new AdManager(act, serverParameter);
			adManager.setAdListener(new AdListener() {
				@Override
				public void onFailedToPlayAd(ErrorCode errorCode) {
					adlistener.onFailedToReceiveAd();
				}

				@Override
				public void onCompletionAd() {
				}

				@Override
				public void onClickAd() {
					// A click is reported as leaving the application, not as a plain click.
					adlistener.onLeaveApplication();
				}

				@Override
				public void onCloseAd() {
					adlistener.onDismissScreen();
				}

				@Override
				public void onUnmuteAd() {
				}

				@Override
				public void onReadyToPlayAd() {
					adlistener.onReceivedAd();
				}

				@Override
				public void onReplayAd() {
					adlistener.onPresentScreen();
				}

				@Override
				public void onPlayingAd() {
					adlistener.onPresentScreen();
				}

				@Override
				public void onMuteAd() {
				}
			});

			// The preload type is set before load so it applies to this load.
			adManager.setPreloadType(PreloadType.ALL);
			adManager.load();
		} catch (Exception e) {
			adlistener.onFailedToReceiveAd();
			Log.i(getClass().getSimpleName(), "Failed");
		}
	}

	@Override
	public void showInterstitial() {
		try {
			// adManager is null if the constructor threw or destroy already ran; the resulting
			// exception is swallowed and nothing is shown.
			adManager.showInterstitial(act);
		} catch (Exception e) {

		}
	}
}
