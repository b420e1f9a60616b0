/*
 * Click handler on AdView's video; it forwards taps to the listener as onClick, only while the
 * listener is ready.
 */
package com.nordelin.ads;

import android.view.View;

import com.nordelin.common.Log;

class AdViewOnClickAdListener implements View.OnClickListener {

    final AdView adView;

    AdViewOnClickAdListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View view) {
        Log.d(this.toString() + ": onClick");

        if (adView.adListener.isReady()) {
            adView.adListener.onClick();
        }
    }
}
