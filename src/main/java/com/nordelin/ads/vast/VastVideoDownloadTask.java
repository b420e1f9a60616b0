/*
 * Downloads one video on a background thread and stores it in the disk cache through CacheService,
 * keyed by its URL string, then reports success or failure to the listener. Cancelling the task
 * also reports failure.
 */
package com.nordelin.ads.vast;

import android.os.AsyncTask;

import com.nordelin.ads.ErrorCode;
import com.nordelin.common.CacheService;
import com.nordelin.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VastVideoDownloadTask extends AsyncTask<String, Void, Boolean> {
    /**
     * 25 × 1024 × 1024 = 26,214,400 bytes.
     */
    private static final int MAX_VIDEO_SIZE = 25 * 1024 * 1024;
    private final VastVideoDownloadTaskListener mVastVideoDownloadTaskListener;

    public VastVideoDownloadTask(final VastVideoDownloadTaskListener vastVideoDownloadTaskListener) {
        mVastVideoDownloadTaskListener = vastVideoDownloadTaskListener;
    }

    @Override
    protected Boolean doInBackground(final String... urls) {
        // Only the first URL is downloaded.
        if (urls == null || urls[0] == null) {
            return false;
        }

        final String videoUrl = urls[0];
        InputStream urlInputStream = null;
        boolean returnValue = true;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(videoUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // The read timeout is 10 seconds, set in milliseconds.
            connection.setReadTimeout(10000);
            connection.connect();

            if (connection.getContent() == null) {
                throw new IOException("Obtained null response from video url: " + videoUrl);
            }

            // Only a length declared by the server is checked. getContentLength returns -1 when no
            // length is declared, so such a response passes this check.
            if (connection.getContentLength() > MAX_VIDEO_SIZE) {
                throw new IOException("Video exceeded max download size");
            }

            urlInputStream = connection.getInputStream();
            // The result comes from the cache write itself.
            returnValue = CacheService.putToDiskCache(videoUrl, urlInputStream);
        } catch (Exception e) {
            Log.d("Failed to download video: " + e.getMessage());
            returnValue = false;
        } finally {
            // The stream and the connection are released on both the success and the failure path.
            if (urlInputStream != null) {
                try {
                    urlInputStream.close();
                } catch (IOException e) {
                    Log.e(ErrorCode.UNSPECIFIED, e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return returnValue;
    }

    @Override
    protected void onCancelled() {
        // Routes cancellation through onPostExecute so the listener always gets onComplete(false).
        this.onPostExecute(false);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        if (mVastVideoDownloadTaskListener != null) {
            mVastVideoDownloadTaskListener.onComplete(result);
        }
    }
}
