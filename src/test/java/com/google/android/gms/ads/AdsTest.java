package com.google.android.gms.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.internal.ads.bpz;
import com.google.android.gms.internal.ads.bst;
import com.google.android.gms.internal.ads.btb;
import com.google.android.gms.internal.ads.btg;
import com.google.android.gms.internal.ads.bts;
import com.rallavik.android.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class AdsTest extends AppTest {

    private static final String EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private static class ClickListener extends a_2 implements bpz {
    }

    @Test
    public void interstitialTakesTheBuiltRequestAndItsListeners() throws Exception {
        Bundle extras = new Bundle();
        Location where = new Location("test");
        Date birthday = new Date(0);
        c_2 request = new c_2.a_2().a("hiking").a(AdMobAdapter.class, extras).b("PHONE").a(where)
                .a(birthday).a(2).a(true).b(true).a();
        btb built = request.a();
        assertEquals(Set.of("hiking"), built.getKeywords());
        assertEquals(Set.of(EMULATOR, "PHONE"), built.getTestDevices());
        assertSame(extras, built.getNetworkExtrasBundle(AdMobAdapter.class));
        assertSame(where, built.getLocation());
        assertSame(birthday, built.getBirthday());
        assertEquals(2, built.getGender());
        assertTrue(built.getFirstFlag() && built.getSecondFlag());

        g interstitial = new g(RuntimeEnvironment.getApplication());
        btg inner = inner(interstitial);
        interstitial.a("ad-unit");
        interstitial.a(request);
        a_2 listener = new a_2();
        interstitial.a(listener);
        com.google.android.gms.ads.reward.c rewarded = new com.google.android.gms.ads.reward.c() { };
        interstitial.a(rewarded);
        com.google.android.gms.ads.reward.a_2 metadata = new com.google.android.gms.ads.reward.a_2();
        interstitial.a(metadata);
        interstitial.b(true);
        interstitial.a(true);
        interstitial.a(false);
        interstitial.a();
        assertEquals("ad-unit", inner.getAdUnitId());
        assertSame(built, inner.getRequest());
        assertSame(listener, inner.getAdListener());
        assertNull(inner.getClickListener());
        assertSame(rewarded, inner.getRewardedVideoListener());
        assertSame(metadata, inner.getMetadataListener());
        assertTrue(inner.getSecondFlag());
        assertFalse(inner.getFirstFlag());
        assertTrue(interstitial.b().isEmpty());
    }

    @Test
    public void videoControllerAppliesEarlyCallbacksOnceTheDelegateArrives() {
        List<String> events = new ArrayList<>();
        i.a_2 callbacks = new i.a_2() {
            @Override
            public void a() {
                events.add("start");
            }

            @Override
            public void a(boolean muted) {
                events.add("muted " + muted);
            }
        };
        i controller = new i();
        controller.a(callbacks);
        assertNull(controller.a());

        List<bts> received = new ArrayList<>();
        bst delegate = received::add;
        controller.a(delegate);
        assertSame(delegate, controller.a());
        assertEquals(1, received.size());
        received.get(0).a();
        received.get(0).a(true);
        received.get(0).b();
        assertEquals(List.of("start", "muted true"), events);
    }

    @Test
    public void adRulesForEmulatorLiveAdsClickListenersAndAFailingDelegate() throws Exception {
        Bundle live = new Bundle();
        live.putBoolean("_emulatorLiveAds", true);
        assertEquals(Set.of(), new c_2.a_2().a(AdMobAdapter.class, live).a().a().getTestDevices());
        assertEquals(Set.of(EMULATOR), new c_2.a_2().a(AdMobAdapter.class, new Bundle()).a().a().getTestDevices());

        g interstitial = new g(RuntimeEnvironment.getApplication());
        btg inner = inner(interstitial);
        ClickListener clicks = new ClickListener();
        interstitial.a(clicks);
        assertSame(clicks, inner.getAdListener());
        assertSame(clicks, inner.getClickListener());
        interstitial.a((a_2) null);
        assertNull(inner.getAdListener());
        assertNull(inner.getClickListener());

        i controller = new i();
        controller.a(callbacks -> {
            throw new RemoteException("gone");
        });
        i.a_2 callbacks = new i.a_2();
        controller.a(callbacks);
        List<bts> received = new ArrayList<>();
        controller.a((bst) received::add);
        assertEquals(1, received.size());
    }

    private static btg inner(g interstitial) throws ReflectiveOperationException {
        Field field = g.class.getDeclaredField("a");
        field.setAccessible(true);
        return (btg) field.get(interstitial);
    }
}
