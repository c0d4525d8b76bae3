/*
 * Stand-in for the ads SDK's AdMobAdapter (not served): the class that names AdMob's own network
 * extras in an ad request. No ad is ever served.
 */
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class AdMobAdapter implements MediationExtrasReceiver {
}
