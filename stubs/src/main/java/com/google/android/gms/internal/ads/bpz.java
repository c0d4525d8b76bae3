/*
 * Stand-in for the ads SDK's obfuscated internal ad click listener (internal.ads.bpz), which the
 * interstitial hands on when its ad listener is one. No ad is ever served, so it is never called.
 */
package com.google.android.gms.internal.ads;

public interface bpz {
}
