/*
 * Stand-in for the ads SDK's obfuscated internal interstitial (internal.ads.btg), which the
 * interstitial (InterstitialAd) drives: it holds the request it is asked to load and the listeners it is given.
 * No ad is ever served, so it loads nothing, shows nothing and calls no listener.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.reward.AdMetadataListener;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class btg {

    private final Context context;
    private btb request;
    private AdListener adListener;
    private bpz clickListener;
    private String adUnitId;
    private boolean firstFlag;
    private boolean secondFlag;
    private RewardedVideoAdListener rewardedVideoListener;
    private AdMetadataListener metadataListener;

    public btg(Context context) {
        this.context = context;
    }

    /**
     * The metadata of the loaded ad: none, as no ad is served.
     */
    public final Bundle a() {
        return new Bundle();
    }

    public final void a(btb request) {
        this.request = request;
    }

    public final void a(AdListener listener) {
        adListener = listener;
    }

    public final void a(bpz listener) {
        clickListener = listener;
    }

    public final void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public final void a(boolean enabled) {
        firstFlag = enabled;
    }

    public final void b(boolean enabled) {
        secondFlag = enabled;
    }

    public final void a(RewardedVideoAdListener listener) {
        rewardedVideoListener = listener;
    }

    public final void a(AdMetadataListener listener) {
        metadataListener = listener;
    }

    /**
     * Shows the loaded ad: none, as no ad is served.
     */
    public final void b() {
    }

    public Context getContext() {
        return context;
    }

    /** The request last given to a(btb). */
    public btb getRequest() {
        return request;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public bpz getClickListener() {
        return clickListener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** The value given to a(boolean). */
    public boolean getFirstFlag() {
        return firstFlag;
    }

    /** The value given to b(boolean). */
    public boolean getSecondFlag() {
        return secondFlag;
    }

    public RewardedVideoAdListener getRewardedVideoListener() {
        return rewardedVideoListener;
    }

    public AdMetadataListener getMetadataListener() {
        return metadataListener;
    }
}
