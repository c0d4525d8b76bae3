/*
 * Stand-in for the ads SDK's mediation adapter type
 * (com.google.android.gms.ads.mediation.MediationExtrasReceiver):
 * the type an ad request's network extras are keyed by. No ad is ever served.
 */
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
