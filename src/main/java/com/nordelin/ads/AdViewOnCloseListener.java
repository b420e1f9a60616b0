/*
 * Click handler for AdView's close button; it calls close(), which stops playback, detaches the
 * view and notifies the listener.
 */
package com.nordelin.ads;

import android.view.View;

import com.nordelin.common.Log;

class AdViewOnCloseListener implements View.OnClickListener {

    final AdView adView;

    AdViewOnCloseListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View view) {
        Log.d(this.toString() + ": onClick");
        adView.close();
    }
}
