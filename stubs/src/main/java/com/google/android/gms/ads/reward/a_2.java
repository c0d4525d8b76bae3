/*
 * Stand-in for the ads SDK's obfuscated ad metadata listener (com.google.android.gms.ads.reward.a_2),
 * which the interstitial (g) holds. No ad is ever served, so it is never called.
 */
package com.google.android.gms.ads.reward;

public class a_2 {
}
