/*
 * Custom-event banner adapter around NendAdView. requestBannerAd parses the server parameter and
 * creates the view inside an inflated R.layout.ad_area container. It starts loading and forwards
 * receive, failure and click events to the mediation listener. The container, not the NendAdView,
 * is what onReceivedAd gets. destroy only clears references.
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

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class AdNend implements CustomEventBanner {
	private NendAdView adView = null;

	ViewGroup adParentView = null;

	@Override
	public void destroy() {
		adView = null;
		this.adParentView = null;
	}

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,
			Activity activity, String label, String serverParameter,
			AdSize size, MediationAdRequest mediationAdRequest,
			Object customEventExtra) {
		Log.i("Ads", "CustomEventAdapter:AdNend");
		try {
			// Two comma-separated parts are expected: [0] is passed as the string argument and [1]
			// must parse as an int, so "abc,123" gives 123. A non-numeric [1] throws
			// NumberFormatException and a missing [1] throws an index error; both reach the catch
			// below as a failed ad.
			String[] splStr = serverParameter.split(",");

			LayoutInflater inflater = activity
					.getLayoutInflater();
			adParentView = (ViewGroup) inflater.inflate(R.layout.ad_area, null);

			adView = null;
			adView = new NendAdView(activity, Integer.parseInt(splStr[1]),
					splStr[0]);

			adParentView.addView(adView);
			adView.loadAd();

			adView.setListener(new NendAdListener() {
				@Override
				public void onReceiveAd(NendAdView arg0) {
					listener.onReceivedAd(adParentView);
				}

				@Override
				public void onFailedToReceiveAd(NendAdView arg0) {
					listener.onFailedToReceiveAd();
				}

				// The dismiss event is not forwarded to mediation.
				@Override
				public void onDismissScreen(NendAdView arg0) {
				}

				@Override
				public void onClick(NendAdView arg0) {
					listener.onClick();
				}
			});
		} catch (Exception e) {
			listener.onFailedToReceiveAd();
		}
	}

}
