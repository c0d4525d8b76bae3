/*
 * Stand-in for the ads SDK's ad listener (com.google.android.gms.ads.AdListener), which the
 * interstitial holds. No ad is ever served, so it is never called.
 */
package com.google.android.gms.ads;

public class AdListener {
}
