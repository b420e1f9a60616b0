package com.nordelin.ads;

import a.a.a.b.f;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nordelin.common.Log;

/**
 * AdManagerBroadcastReceiver listens for local Broadcast messages from the
 * AdManager.
 * When it receives an intent, it calls the corresponding method on its associated
 * AdManager.
 *
 */
public class AdManagerBroadcastReceiver extends BroadcastReceiver {


    public static final String ACTION_CLICK = "com.nordelin.action.click";
    public static final String ACTION_FINISH = "com.nordelin.action.finish";
    public static final String ACTION_FIRST_QUARTILE = "com.nordelin.action.firstquartile";
    public static final String ACTION_CLOSE = "com.nordelin.action.close";
    public static final String ACTION_COMPLETION = "com.nordelin.action.completion";
    public static final String ACTION_FAILED_TO_PLAY = "com.nordelin.action.failedtoplay";
    public static final String ACTION_CLICK_THROUGH = "com.nordelin.action.clickthrough";
    public static final String ACTION_MIDPOINT = "com.nordelin.action.midpoint";
    public static final String ACTION_MUTE = "com.nordelin.action.mute";
    public static final String ACTION_PLAYING = "com.nordelin.action.playing";
    public static final String ACTION_READY_TO_PLAY = "com.nordelin.action.readytoplay";
    public static final String ACTION_REPLAY = "com.nordelin.action.replay";
    public static final String ACTION_START = "com.nordelin.action.start";
    public static final String ACTION_THIRD_QUARTILE = "com.nordelin.action.thirdquartile";
    public static final String ACTION_UNMUTE = "com.nordelin.action.unmute";

    private static IntentFilter sIntentFilter;
    private final AdManager mAdManager;
    // Overcome Broadcast Bleeding
    private final long mBroadcastIdentifier;
    private Context mContext;

    /**
     * Instantiates a new AdManagerBroadcastReceiver object for a given
     * AdManager with an associated
     * broadcastIdentifier.
     *
     * @param adManager
     *            The AdManager Instance
     * @param broadcastIdentifier
     *            the AdManager's broadcast identifier
     */
    public AdManagerBroadcastReceiver(final AdManager adManager, final long broadcastIdentifier) {
        mAdManager = adManager;
        mBroadcastIdentifier = broadcastIdentifier;
        // Ensures the shared static filter exists before register() passes it. Every instance uses
        // that one filter.
        sIntentFilter = getIntentFilter();
    }

    /**
     * Broadcast a given action locally.
     *
     * @param context
     *            The current application context
     * @param broadcastIdentifier
     *            The broadcast identifier
     * @param action
     *            The desired action
     */
    static void broadcastAction(final Context context, final long broadcastIdentifier, final String action) {
        final Intent intent = new Intent(action);
        // This key must match the one read in onReceive, or every broadcast is ignored by the
        // identifier check.
        intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", broadcastIdentifier);
        f.a(context.getApplicationContext()).a(intent);
    }

    /**
     * Get the IntentFilter used by this AdManagerBroadcastReceiver.
     *
     * @return the AdManagerBroadcastReceiver's IntentFilter
     */
    public static IntentFilter getIntentFilter() {
        // Built on first use and reused afterwards. A new ACTION constant also needs an addAction
        // call here, or onReceive never receives it.
        if (sIntentFilter == null) {
            sIntentFilter = new IntentFilter();

            sIntentFilter.addAction(ACTION_READY_TO_PLAY);
            sIntentFilter.addAction(ACTION_PLAYING);
            sIntentFilter.addAction(ACTION_START);
            sIntentFilter.addAction(ACTION_FIRST_QUARTILE);
            sIntentFilter.addAction(ACTION_MIDPOINT);
            sIntentFilter.addAction(ACTION_THIRD_QUARTILE);
            sIntentFilter.addAction(ACTION_COMPLETION);
            sIntentFilter.addAction(ACTION_CLICK);
            sIntentFilter.addAction(ACTION_CLICK_THROUGH);
            sIntentFilter.addAction(ACTION_UNMUTE);
            sIntentFilter.addAction(ACTION_MUTE);
            sIntentFilter.addAction(ACTION_CLOSE);
            sIntentFilter.addAction(ACTION_REPLAY);
            sIntentFilter.addAction(ACTION_FAILED_TO_PLAY);
            sIntentFilter.addAction(ACTION_FINISH);
        }

        return sIntentFilter;
    }

    /*
     * BroadcastReceiver Implementation
     */

    /**
     * Receive a broadcast intent and execute the appropriate callback on this
     * AdManagerBroadcastReceiver's associated AdManager.
     *
     * @param context
     *            the current application context
     * @param intent
     *            the intent to be processed
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d("[AdManagerBroadcastReceiver] onReceive");

        // With no manager there is nothing to call back, so the broadcast is dropped.
        if (mAdManager == null) {
            return;
        }

        // Every receiver is registered with the same shared filter, so the identifier is what ties
        // a broadcast to one AdManager.
        final long incomingIdentifier = intent.getLongExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", -1);
        // Overcome Broadcast Bleeding
        if (mBroadcastIdentifier != incomingIdentifier) {
            return;
        }

        final String action = intent.getAction();

        // Actions not listed here are ignored.
        if (ACTION_READY_TO_PLAY.equals(action)) {
            mAdManager.onReadyToPlayAd();
        } else if (ACTION_PLAYING.equals(action)) {
            // Playback-progress actions mark the manager full screen before calling it. Click,
            // mute and close leave that flag unchanged.
            mAdManager.setIsFullScreen(true);
            mAdManager.onPlaying();
        } else if (ACTION_START.equals(action)) {
            mAdManager.setIsFullScreen(true);
            mAdManager.onStart();
        } else if (ACTION_FIRST_QUARTILE.equals(action)) {
            mAdManager.setIsFullScreen(true);
            mAdManager.onFirstQuartile();
        } else if (ACTION_MIDPOINT.equals(action)) {
            mAdManager.setIsFullScreen(true);
            mAdManager.onMidpoint();
        } else if (ACTION_THIRD_QUARTILE.equals(action)) {
            mAdManager.setIsFullScreen(true);
            mAdManager.onThirdQuartile();
        } else if (ACTION_COMPLETION.equals(action)) {
            mAdManager.setIsFullScreen(true);
            mAdManager.onCompletion();
        } else if (ACTION_CLICK.equals(action)) {
            mAdManager.onClick();
        } else if (ACTION_CLICK_THROUGH.equals(action)) {
            mAdManager.onClickThrough();
        } else if (ACTION_MUTE.equals(action)) {
            mAdManager.onMute();
        } else if (ACTION_UNMUTE.equals(action)) {
            mAdManager.onUnmute();
        } else if (ACTION_CLOSE.equals(action)) {
            mAdManager.onClose();
            // onClose runs before unregistering. Broadcasts after a close are not delivered to
            // this receiver.
            unregister();
        } else if (ACTION_REPLAY.equals(action)) {
            mAdManager.onReplay();
        } else if (ACTION_FAILED_TO_PLAY.equals(action)) {
            // The failure broadcast carries no error detail, so the reported code is always
            // UNSPECIFIED.
            mAdManager.onFailedToPlayAd(ErrorCode.UNSPECIFIED);
        }
    }

    /**
     * Register this AdManagerBroadcastReceiver to listen for
     * local broadcast intents.
     *
     * @param context
     *            the current application context
     */
    public void register(final Context context) {
        // Kept so unregister() has a context. It stays set even if registration throws, because
        // the failure is only logged.
        mContext = context;
        try {
            f.a(mContext.getApplicationContext()).a(this, sIntentFilter);
        } catch (final Exception e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
    }

    /**
     * Unregister this AdManagerBroadcastReceiver from listening
     * to local broadcast intents.
     *
     */
    public void unregister() {
        // Does nothing if the receiver was never registered or was already unregistered, so a
        // second call has no effect.
        if (mContext != null) {
            try {
                f.a(mContext.getApplicationContext()).a(this);
            } catch (final Exception e) {
            }

            // Cleared even when the unregister call throws.
            mContext = null;
        }
    }
}
