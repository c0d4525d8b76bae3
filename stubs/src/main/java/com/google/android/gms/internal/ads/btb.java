/*
 * Stand-in for the ads SDK's obfuscated internal ad request (internal.ads.btb): a copy of what its
 * builder (btc) was given when the request was built. No ad is ever served.
 */
package com.google.android.gms.internal.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class btb {

    private final Set<String> keywords;
    private final Set<String> testDevices;
    private final Map<Class<? extends MediationExtrasReceiver>, Bundle> networkExtras;
    private final Date birthday;
    private final int gender;
    private final Location location;
    private final boolean firstFlag;
    private final boolean secondFlag;

    public btb(btc builder) {
        keywords = Collections.unmodifiableSet(new HashSet<>(builder.keywords));
        testDevices = Collections.unmodifiableSet(new HashSet<>(builder.testDevices));
        networkExtras = Collections.unmodifiableMap(new HashMap<>(builder.networkExtras));
        birthday = builder.birthday;
        gender = builder.gender;
        location = builder.location;
        firstFlag = builder.firstFlag;
        secondFlag = builder.secondFlag;
    }

    /** The strings given to btc.a(String). */
    public Set<String> getKeywords() {
        return keywords;
    }

    /** The devices given to btc.b(String) and not taken back by btc.c(String). */
    public Set<String> getTestDevices() {
        return testDevices;
    }

    public Bundle getNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public Date getBirthday() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }

    public Location getLocation() {
        return location;
    }

    /** The value given to btc.a(boolean). */
    public boolean getFirstFlag() {
        return firstFlag;
    }

    /** The value given to btc.b(boolean). */
    public boolean getSecondFlag() {
        return secondFlag;
    }
}
