/*
 * Adds a standard banner AdView centred in a caller-supplied RelativeLayout and starts loading it.
 * If the load fails, the layout is emptied and the view is released. That cleanup runs through a
 * Handler made when AdBanner is built, so it runs on the constructing thread's looper.
 */
package com.valtadex.highwaynavi;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdBanner {

	Context activity;
	/**
	 * Bound to the looper of the thread that constructs AdBanner; the failure cleanup is posted
	 * here.
	 */
	Handler handler = new Handler();

	AdBanner(Context context) {
		activity = context;
	}

	public void showAdmob(String adunitid, final RelativeLayout layout) {

		final AdView view = new AdView(this.activity);
		try {
			view.setAdUnitId(adunitid);

			view.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
			LayoutParams adParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(view, adParams);

			com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder()
					.build();
			view.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// removeAllViews clears every child of the layout, not only this
							// banner.
							layout.removeAllViews();
							view.setAdListener(null);
							view.destroy();
						}
					});
				}
			});
			view.loadAd(adRequest);
		} catch (Exception e) {
			// Any setup exception, even one thrown after addView, empties the layout so no partial
			// banner stays.
			layout.removeAllViews();
		}

	}

}
