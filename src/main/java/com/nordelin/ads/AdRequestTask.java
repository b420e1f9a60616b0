package com.nordelin.ads;

import android.os.AsyncTask;

import com.nordelin.common.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * AdRequestTask fetches AD Configuration data from the ad server.
 */
public class AdRequestTask extends AsyncTask<URL, String, String> {

    // Constants for the task's result status.
    public static final String SUCCESS = "success";
    public static final String FAILED = "failed";

    // Callback.
    private AdRequestTaskListener listener;

    /**
     * An interface for listeners to handle the event when a particular AdRequestTask is finished
     * sending a GET request to the ad server, receiving the response header and body.
     */
    public interface AdRequestTaskListener {
        void onCancelled();

        void onPostExecute(Map header, String body);
    }

    private Map responseHeader;
    private String responseBody;

    /**
     * Constructor for this RequestTask.
     *
     * @param listener The listener which will receive the result of the given task. The callback interface
     * is an <b>AdRequestTaskListener</b>.
     */
    public AdRequestTask(final AdRequestTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Sends a GET request to the ad server and returns a String status. On success ("success"), it stores
     * the body of the response and the header of the response.
     * On failure ("failed"), it logs the error.
     *
     * @return a String indicating either "success" or "failed".
     */
    @Override
    protected String doInBackground(final URL... params) {
        InputStream is = null;

        try {
            // Only the first URL is used. An empty array throws here, and the catch turns that
            // into FAILED.
            final HttpURLConnection connection = (HttpURLConnection) params[0].openConnection();
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            // 10000 ms means the read fails if no data arrives for 10 s. The catch below then
            // returns FAILED.
            connection.setReadTimeout(10000);
            connection.connect();

            is = connection.getInputStream();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            final StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so the body is joined without newlines.
                sb.append(line);
            }

            responseBody = sb.toString();
            // Header and body are stored only on success.
            responseHeader = connection.getHeaderFields();

            return SUCCESS;

        } catch (final Exception e) {
            Log.e(ErrorCode.NETWORK_ERROR, e);
            return FAILED;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e) {
                    Log.e(ErrorCode.UNSPECIFIED, e);
                }
            }
        }
    }

    /**
     * Overriding the AsyncTask onCancelled method that is called when the task is cancelled.
     * Calls listener.onCancelled.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        if (listener != null) {
            // The status string is not forwarded. After a failure both arguments are null.
            listener.onPostExecute(responseHeader, responseBody);
        }
    }
}
