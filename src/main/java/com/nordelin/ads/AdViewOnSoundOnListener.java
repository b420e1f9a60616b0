/*
 * Click handler for the button shown while muted; it calls AdView.unmute(), which swaps the
 * buttons and restores full volume.
 */
package com.nordelin.ads;

import android.view.View;

import com.nordelin.common.Log;

class AdViewOnSoundOnListener implements View.OnClickListener {

    final AdView adView;

    AdViewOnSoundOnListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View view) {
        Log.d(this.toString() + ": onClick");
        adView.unmute();
    }
}
