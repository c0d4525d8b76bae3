/*
 * Stand-in for the ads SDK's rewarded video listener
 * (com.google.android.gms.ads.reward.RewardedVideoAdListener), which the interstitial holds. No ad is ever served, so it is never called.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
}
