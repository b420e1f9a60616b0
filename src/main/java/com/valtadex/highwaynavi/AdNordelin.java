/*
 * Custom-event banner adapter that plays an AdManager ad inside an inflated R.layout.ad_area
 * container. The whole server parameter goes to AdManager without being split. The listener maps
 * ready to onReceivedAd, playing and replay to onPresentScreen, and click, close and failure to
 * their mediation calls; it ignores completion and mute events. requestBannerAd loads the ad and
 * then shows it into the container. destroy releases the manager and the container.
 */
package com.valtadex.highwaynavi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.nordelin.ads.AdListener;
import com.nordelin.ads.AdManager;
import com.nordelin.ads.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class AdNordelin implements CustomEventBanner {
	private AdManager adManager = null;

	ViewGroup adParentView = null;

	@Override
	public void destroy() {
		// The null check covers destroy running before any request or running twice.
		if (adManager != null) {
			adManager.destroy();
		}
		adManager = null;
		this.adParentView = null;
	}

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,
			Activity activity, String label, String serverParameter,
			AdSize size, MediationAdRequest mediationAdRequest,
			Object customEventExtra) {
		try {
			LayoutInflater inflater = activity
					.getLayoutInflater();
			adParentView = (ViewGroup) inflater.inflate(R.layout.ad_area, null);

			adManager = null;
			adManager = new AdManager(activity, serverParameter);

			adManager.setAdListener(new AdListener() {
				@Override
				public void onFailedToPlayAd(ErrorCode errorCode) {
					listener.onFailedToReceiveAd();
				}

				@Override
				public void onCompletionAd() {
				}

				@Override
				public void onClickAd() {
					listener.onClick();
				}

				@Override
				public void onCloseAd() {
					listener.onDismissScreen();
				}

				@Override
				public void onUnmuteAd() {
				}

				@Override
				public void onReadyToPlayAd() {
					listener.onReceivedAd(adParentView);
				}

				@Override
				public void onReplayAd() {
					listener.onPresentScreen();
				}

				@Override
				public void onPlayingAd() {
					listener.onPresentScreen();
				}

				@Override
				public void onMuteAd() {
				}
			});

			// The listener is set before load, so events raised while loading reach the mediation
			// listener; showAd then targets the container passed to onReceivedAd.
			adManager.load();
			adManager.showAd(adParentView);

		} catch (Exception e) {
			// Any exception thrown during inflation, construction, load or show is reported as a
			// failed ad.
			listener.onFailedToReceiveAd();
		}
	}

}
