/*
 * Connects the ad view to the rest of the app. It answers the view's configuration queries with
 * fixed values and turns playback events into broadcasts tagged with the ad manager's identifier.
 * The constructor registers a receiver under a persisted identifier so finish requests can close
 * the activity, and destroy exits fullscreen and unregisters it. Close, playback failure and
 * finish requests end the activity.
 */
package com.nordelin.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AndroidRuntimeException;

import com.nordelin.common.Log;

import java.util.Random;

public class FullscreenManager implements AdViewListener {
    private FullscreenActivity mActivity;
    private AdConfiguration mAdConfiguration;
    private long mAdManagerBroadcastIdentifier;
    private boolean mIsInterstitial;

    /**
     * Identifier that finish broadcasts must carry for this manager's receiver to act on them. It
     * is read from shared preferences, so once stored every instance in the app gets the same
     * value.
     */
    private long mAdActivityBroadcastIdentifier;
    private FullscreenActivityBroadcastReceiver mFullscreenActivityBroadcastReceiver;

    public FullscreenManager(FullscreenActivity activity, AdConfiguration adConfiguration, long adManagerBroadcastIdentifier, boolean isInterstitial) {
        mActivity = activity;
        mAdConfiguration = adConfiguration;
        mAdManagerBroadcastIdentifier = adManagerBroadcastIdentifier;
        mIsInterstitial = isInterstitial;
        // Registering here means the activity passed in must not be null, and the receiver stays
        // live from construction until destroy.
        registerBroadcastReceiver();
    }

    // returns a stored positive identifier, creating and persisting one on first use
    private Long generateIdentifier(String key) {
        SharedPreferences preferences = mActivity.getSharedPreferences("apvSharedPreferences", Context.MODE_PRIVATE);
        Long identifier = preferences.getLong(key, -1);
        if (identifier == -1) {
            Random random = new Random();
            // Drawing until the value is positive keeps -1, the missing-value default, and every
            // other non-positive number from being stored, so later calls find the stored value.
            do {
                identifier = random.nextLong();
            } while (identifier <= 0);

            SharedPreferences.Editor edit = preferences.edit();
            edit.putLong(key, identifier);
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // value for the next read.
            edit.apply();
        }
        return identifier;
    }

    private void registerBroadcastReceiver() {
        mAdActivityBroadcastIdentifier = generateIdentifier("com.nordelin.ads.AdActivityBroadcastIdentifier");

        mFullscreenActivityBroadcastReceiver =
                new FullscreenActivityBroadcastReceiver(this, mAdActivityBroadcastIdentifier);
        mFullscreenActivityBroadcastReceiver.register(mActivity);
    }

    private void unregisterBroadcastReceiver() {
        if (mFullscreenActivityBroadcastReceiver != null) {
            mFullscreenActivityBroadcastReceiver.unregister();
        }
    }

    public void destroy() {
        // The ad leaves fullscreen first, then the receiver is detached so no later finish
        // broadcast reaches this manager.
        mAdConfiguration.getVastAd().exitFullscreen();
        unregisterBroadcastReceiver();
    }

    public void finish() {
        // mActivity is never reassigned after construction, so this check only guards against a
        // null passed to the constructor.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public AdConfiguration getAdConfiguration() {
        return mAdConfiguration;
    }

    @Override
    public int getBackgroundColor() {
        // An alpha of 75 out of 255 gives black that is roughly 29 percent opaque.
        return Color.argb(75, 0, 0, 0);
    }

    @Override
    public int getBaseControlSize() {
        return 30;
    }

    @Override
    public boolean isAutoPlayEnabled() {
        return true;
    }

    @Override
    public boolean isClickActionDisabled() {
        return false;
    }

    @Override
    public boolean isCompletionReplayButtonEnabled() {
        return false;
    }

    @Override
    public boolean isEqualizerHidden() {
        return false;
    }

    @Override
    public boolean isPlaybackFromBeginningOnFullscreen() {
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isReplayButtonEnabled() {
        return true;
    }

    @Override
    public boolean isSoundButtonEnabled() {
        return true;
    }

    @Override
    public void load() {
        // Loading is not supported here; the ad arrives already configured through the intent.
        throw new AndroidRuntimeException("this method is deprecated.");
    }

    @Override
    public void onAdViewInvisible() {
        Log.d(toString() + ": onAdViewInvisible");
        // Hiding the view is reported to the ad manager as a close.
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, "com.nordelin.action.close");
    }

    @Override
    public void onAdViewVisible() {
        Log.d(toString() + ": onAdViewVisible");
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onClickThrough() {
        // The broadcast goes out before the click-through is opened.
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, "com.nordelin.action.clickthrough");
        mAdConfiguration.getVastAd().clickThrough(mActivity);
    }

    @Override
    public void onClose() {
        Log.d(toString() + ": onClose");
        // With auto-redirect on, closing still opens the click-through before the activity
        // finishes.
        if (mAdConfiguration.getVastAd().isAutoRedirectEnabled()) {
            mAdConfiguration.getVastAd().clickThrough(mActivity);
        }

        finish();
    }

    @Override
    public void onCompletion() {
        // Only play-more mode redirects on completion, since interstitials redirect only on close.
        // The completion broadcast is sent in both modes.
        if (!mIsInterstitial && mAdConfiguration.getVastAd().isAutoRedirectEnabled()) {
            mAdConfiguration.getVastAd().clickThrough(mActivity);
        }
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, "com.nordelin.action.completion");
    }

    @Override
    public void onFailedToPlayAd(ErrorCode errorCode) {
        Log.d(toString() + ": onFailedToPlayAd");
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, "com.nordelin.action.failedtoplay");
        // A playback failure ends the activity after notifying the ad manager.
        finish();
    }

    @Override
    public void onFirstQuartile() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, "com.nordelin.action.firstquartile");
    }

    @Override
    public void onMidpoint() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, "com.nordelin.action.midpoint");
    }

    @Override
    public void onMute() {
        Log.d(toString() + ": onMute");
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, "com.nordelin.action.mute");
    }

    @Override
    public void onPlaying() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, "com.nordelin.action.playing");
    }

    @Override
    public void onReplay() {
        Log.d(toString() + ": onReplay");
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, "com.nordelin.action.replay");
    }

    @Override
    public void onStart() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, "com.nordelin.action.start");
    }

    @Override
    public void onThirdQuartile() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, "com.nordelin.action.thirdquartile");
    }

    @Override
    public void onThroughSkipOffset() {
    }

    @Override
    public void onUnmute() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, "com.nordelin.action.unmute");
    }
}
