/*
 * Looks up the device advertising ID and its limit-ad-tracking flag on a background thread and
 * passes the result to a listener. request() answers at once when an ID is already stored and
 * otherwise runs the task. onPostExecute replaces a failed lookup with a random UUID and limited
 * tracking, then posts the listener callback through a Handler.
 */
package com.nordelin.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.nordelin.common.AsyncTasks;
import com.nordelin.common.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class AdvertisingIdInfo extends AsyncTask<String, Void, String> {
    private Context mContext;
    AdvertisingIdInfoListener mCallback;
    private Handler mHandler;

    private String advertisingId;
    private boolean isLAT;

    private static String SUCCESS = "success";
    private static String FAILED = "failed";

    public AdvertisingIdInfo(Context context, AdvertisingIdInfoListener listener) {
        mContext = context;
        mCallback = listener;
        // A Handler made with no Looper argument binds to the constructing thread. The listener
        // therefore runs on that thread, and the object must be built on a thread that has a
        // Looper.
        mHandler = new Handler();
    }

    @Override
    protected String doInBackground(String... uri) {
        String status = SUCCESS;
        try {
            AdvertisingIdClient.Info adInfo =
                    AdvertisingIdClient.getAdvertisingIdInfo(mContext.getApplicationContext());
            advertisingId = adInfo.getId();
            isLAT = adInfo.isLimitAdTrackingEnabled();

        } catch (Exception e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
            // Any exception only changes the returned status to FAILED; the fallback values are
            // filled in later by onPostExecute.
            status = FAILED;
        }
        return status;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean isLAT() {
        return isLAT;
    }

    @Override
    protected void onPostExecute(final String status) {

        Runnable task = new Runnable() {
            public void run() {
                Log.d("advertising id info is ready.");
                mCallback.advertisingIdInfoIsReady(AdvertisingIdInfo.this);
            }
        };

        // fall back to a random id with tracking limited
        if (status.equals(FAILED)) {
            advertisingId = UUID.randomUUID().toString();
            isLAT = true;
        }

        // The listener is called through the handler's queue, not from inside onPostExecute.
        mHandler.post(task);
    }

    public void request() {
        // A stored ID, fetched or the random fallback, means the lookup already finished, so the
        // listener is called synchronously on the caller's thread.
        if (advertisingId != null) {
            mCallback.advertisingIdInfoIsReady(AdvertisingIdInfo.this);
        } else {
            AsyncTasks.safeExecuteOnExecutor(this);
        }
    }

}
