/*
 * Posted by AdViewRunner's polling loop to its Handler; on that Handler's thread it calls
 * AdView.process() once per post.
 */
package com.nordelin.ads;

class AdViewRunnerTask implements Runnable {

    final AdViewRunner runner;
    final AdView adView;

    AdViewRunnerTask(AdViewRunner runner, AdView adView) {
        this.runner = runner;
        this.adView = adView;
    }

    @Override
    public void run() {
        if (adView != null) {
            adView.process();
        }
    }
}
