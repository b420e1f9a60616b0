/* Stand-in for the Google Mobile Ads SDK (see MobileAds): the request settings, kept as given. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    private final List<String> testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static class Builder {
        private List<String> testDeviceIds = new ArrayList<String>();

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = new ArrayList<String>(testDeviceIds);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
