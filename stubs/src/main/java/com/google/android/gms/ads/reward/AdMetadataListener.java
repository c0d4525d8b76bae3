/*
 * Stand-in for the ads SDK's ad metadata listener
 * (com.google.android.gms.ads.reward.AdMetadataListener), which the interstitial holds. No ad is ever served, so it is never called.
 */
package com.google.android.gms.ads.reward;

public class AdMetadataListener {
}
