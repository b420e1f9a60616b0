/*
 * Click handler for AdView's link text; it passes taps on as onClickThrough while the listener is
 * ready, and otherwise ignores them.
 */
package com.nordelin.ads;

import android.view.View;

import com.nordelin.common.Log;

class AdViewOnClickThroughAdListener implements View.OnClickListener {

    final AdView adView;

    AdViewOnClickThroughAdListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View view) {
        Log.d(this.toString() + ": onClick");

        if (adView.adListener.isReady()) {
            adView.adListener.onClickThrough();
        }
    }
}
