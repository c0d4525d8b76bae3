/*
 * Stand-in for the ads SDK's obfuscated internal ad request builder (internal.ads.btc), which the
 * request builder (AdRequest.Builder) fills. It keeps what it is given; btb copies it. No ad is ever served.
 */
package com.google.android.gms.internal.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class btc {

    final Set<String> keywords = new HashSet<>();
    final Set<String> testDevices = new HashSet<>();
    final Map<Class<? extends MediationExtrasReceiver>, Bundle> networkExtras = new HashMap<>();
    Date birthday;
    int gender;
    Location location;
    boolean firstFlag;
    boolean secondFlag;

    public final void a(String keyword) {
        keywords.add(keyword);
    }

    public final void b(String testDevice) {
        testDevices.add(testDevice);
    }

    /**
     * The device no longer gets test ads.
     */
    public final void c(String testDevice) {
        testDevices.remove(testDevice);
    }

    public final void a(Class<? extends MediationExtrasReceiver> adapterClass, Bundle extras) {
        networkExtras.put(adapterClass, extras);
    }

    public final void a(Date birthday) {
        this.birthday = birthday;
    }

    public final void a(int gender) {
        this.gender = gender;
    }

    public final void a(Location location) {
        this.location = location;
    }

    public final void a(boolean enabled) {
        firstFlag = enabled;
    }

    public final void b(boolean enabled) {
        secondFlag = enabled;
    }
}
