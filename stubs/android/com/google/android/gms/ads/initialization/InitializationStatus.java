/* Stand-in for the Google Mobile Ads SDK (see MobileAds): initialisation with no adapters. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
