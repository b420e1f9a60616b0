/*
 * Click handler shared by AdView's replay button and full-size play overlay; it calls replay(),
 * which does nothing while the video plays.
 */
package com.nordelin.ads;

import android.view.View;

import com.nordelin.common.Log;

class AdViewOnReplayListener implements View.OnClickListener {

    final AdView adView;

    AdViewOnReplayListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View view) {
        Log.d(this.toString() + ": onClick");
        adView.replay();
    }
}
