package com.nordelin.ads;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Background loop that posts a process task every 100 ms through a Handler. It reads the view
 * through a weak reference and stops once that returns null.
 */
class AdViewRunner implements Runnable {

    final AdView adView;

    private Thread thread;
    private Handler handler;
    boolean running;

    private WeakReference<AdView> polledViewRef;

    public AdViewRunner(AdView adView, AdView polledView) {
        this.adView = adView;
        thread = null;
        handler = null;
        running = false;

        this.polledViewRef = new WeakReference<>(polledView);
    }

    @Override
    public void run() {
        // running is checked once per pass, so after stop() a pass already under way may still
        // post one more task.
        while (running) {
            AdView adView = polledViewRef.get();

            if (adView != null) {
                handler.post(new AdViewRunnerTask(this, adView));
                try {
                    // This sleep sets the poll interval. An interrupt only cuts one wait short.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            } else {
                stop();

                break;
            }
        }
    }

    /**
     * The Handler is made on the first call and bound to the calling thread's Looper, so that
     * thread must have one. running is set before the thread starts, so its first check sees it. A
     * Thread starts only once: a repeat start throws and is caught while the loop still runs.
     * After stop(), a fresh thread is created.
     */
    public void start() {

        if (thread == null) {
            thread = new Thread(this);
        }

        if (handler == null) {
            handler = new Handler();
        }

        try {
            running = true;
            thread.start();
        } catch (IllegalThreadStateException ex) {
        }
    }

    public void stop() {
        // Stop the loop once a full cycle is finished.
        running = false;
        thread = null;
    }
}
