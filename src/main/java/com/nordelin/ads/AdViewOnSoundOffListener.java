/*
 * Click handler for the button shown while sound is on; it calls AdView.mute(), which swaps the
 * buttons and silences the video.
 */
package com.nordelin.ads;

import android.view.View;

import com.nordelin.common.Log;

class AdViewOnSoundOffListener implements View.OnClickListener {

    final AdView adView;

    AdViewOnSoundOffListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View view) {
        Log.d(this.toString() + ": onClick");
        adView.mute();
    }
}
