/*
 * Full-screen activity that shows the ad described by its launching intent. onCreate reads the
 * serialized AdConfiguration and chooses between interstitial and play-more mode. It then builds a
 * FullscreenManager carrying the sender's broadcast identifier and adds an AdView driven by that
 * manager; onDestroy tears the manager down.
 */
package com.nordelin.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FullscreenActivity extends Activity {
    private FullscreenManager mFullscreenManager;
    private AdView mPlayer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        AdConfiguration adConfiguration =
                (AdConfiguration) intent.getSerializableExtra("AD_CONFIGURATION");
        // The intent must carry AD_CONFIGURATION; without it this value is null and the next call
        // fails.
        adConfiguration.getVastAd().setFullscreenEnabled(false);
        adConfiguration.getPlacementInfo().setSoundEnabled(true);

        boolean isInterstitial = true;
        // PLAY_MORE selects the non-interstitial mode: skip offset 0 and a visible close button
        // instead of the link text.
        if (intent.getBooleanExtra("PLAY_MORE", false)) {
            isInterstitial = false;
            adConfiguration.getPlacementInfo().setSkipOffset(0);
        }

        // -1 is the value used when the sender supplied no identifier.
        long broadcastIdentifier = intent.getLongExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", -1L);

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        setContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));


        mFullscreenManager = new FullscreenManager(this, adConfiguration, broadcastIdentifier, isInterstitial);

        mPlayer = new AdView(mFullscreenManager, this);

        layout.addView(mPlayer);

        if (!isInterstitial) {
            mPlayer.setCloseButtonHidden(false);
            mPlayer.showCloseButton();
        } else {
            mPlayer.setLinkTextHidden(false);
            mPlayer.showLinkText();
        }
    }

    @Override
    protected void onDestroy() {
        // The manager exits fullscreen on the ad and unregisters its receiver before the activity
        // is torn down.
        mFullscreenManager.destroy();
        super.onDestroy();
    }
}
