/*
 * Receives finish requests aimed at one FullscreenManager and closes its activity. broadcastAction
 * builds an intent that carries an identifier. onReceive acts only when that identifier equals the
 * one given at construction and the action is ACTION_FINISH. register and unregister attach and
 * detach the receiver through the application context, using the shared static filter.
 */
package com.nordelin.ads;

import a.a.a.b.f;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class FullscreenActivityBroadcastReceiver extends BroadcastReceiver {

    public final static String ACTION_FINISH = "com.nordelin.action" + ".activity."
            + "finish";

    private static IntentFilter sIntentFilter;
    private final FullscreenManager mFullscreenManager;
    private final long mBroadcastIdentifier;
    private Context mContext;

    public FullscreenActivityBroadcastReceiver(
            final FullscreenManager      fullscreenManager,
            final long            broadcastIdentifier) {
        this.mFullscreenManager = fullscreenManager;
        this.mBroadcastIdentifier = broadcastIdentifier;

        // The filter is static and shared by every instance; it is created once and then reused.
        sIntentFilter = getHtmlInterstitialIntentFilter();
    }

    static void broadcastAction(final Context context,
                                final long broadcastIdentifier, final String action) {
        final Intent intent = new Intent(action);
        // onReceive reads this extra to decide whether the intent is meant for that receiver.
        intent.putExtra( "com.nordelin.ads.AdActivityBroadcastIdentifier"
                , broadcastIdentifier);
        f.a(context.getApplicationContext())
                .a(intent);
    }

    public static IntentFilter getHtmlInterstitialIntentFilter() {
        if (sIntentFilter == null) {
            sIntentFilter = new IntentFilter();
            sIntentFilter.addAction(ACTION_FINISH);
        }
        return sIntentFilter;
    }

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     *      android.content.Intent)
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (mFullscreenManager != null) {
            // An intent without the extra yields -1, which matches only a receiver built with -1.
            long broadcastId = intent.getLongExtra(
                    "com.nordelin.ads.AdActivityBroadcastIdentifier", -1);
            if (mBroadcastIdentifier == broadcastId) {
                String action = intent.getAction();
                if (ACTION_FINISH.equals(action)) {
                    mFullscreenManager.finish();
                }
            }
        }
    }

    public void register(final Context context) {
        // The context is kept so unregister can reach the same application context later.
        mContext = context;
        f.a(mContext.getApplicationContext()).a(this, sIntentFilter);
    }

    public void unregister() {
        // Clearing the context makes a second unregister call do nothing.
        if (mContext != null) {
            f.a(mContext.getApplicationContext()).a(this);
            mContext = null;
        }
    }
}
