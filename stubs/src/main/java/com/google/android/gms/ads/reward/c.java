/*
 * Stand-in for the ads SDK's obfuscated rewarded video listener (com.google.android.gms.ads.reward.c),
 * which the interstitial (g) holds. No ad is ever served, so it is never called.
 */
package com.google.android.gms.ads.reward;

public interface c {
}
