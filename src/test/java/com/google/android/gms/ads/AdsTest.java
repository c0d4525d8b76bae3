/*
 * Tests the ad classes under Robolectric. The first test checks that AdRequest.Builder settings
 * reach the btb built from the request, and that InterstitialAd passes its ad unit, request and
 * listeners to the btg it holds. The other tests check that VideoController forwards lifecycle
 * callbacks set before a bst delegate is given, how the "_emulatorLiveAds" extra changes the test
 * devices, and that a delegate throwing RemoteException doesn't stop a later one. The inner helper
 * reads the btg by reflection from the field "ad", so renaming that field breaks every test that
 * uses it.
 */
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
import com.google.android.gms.ads.reward.AdMetadataListener;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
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

    /**
     * The test device every built request has unless the AdMob extras turn on "_emulatorLiveAds".
     */
    private static final String EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    /**
     * Being both an AdListener and a bpz makes setAdListener store it in the click listener slot
     * too, as the third test asserts.
     */
    private static class ClickListener extends AdListener implements bpz {
    }

    @Test
    public void interstitialTakesTheBuiltRequestAndItsListeners() throws Exception {
        Bundle extras = new Bundle();
        Location where = new Location("test");
        Date birthday = new Date(0);
        AdRequest request = new AdRequest.Builder().addKeyword("hiking")
                .addNetworkExtrasBundle(AdMobAdapter.class, extras).addTestDevice("PHONE").setLocation(where)
                .setBirthday(birthday).setGender(2).tagForChildDirectedTreatment(true)
                .setIsDesignedForFamilies(true).build();
        btb built = request.a();
        assertEquals(Set.of("hiking"), built.getKeywords());
        // Set equality ignores order: the default emulator entry plus the "PHONE" device added on
        // the builder.
        assertEquals(Set.of(EMULATOR, "PHONE"), built.getTestDevices());
        assertSame(extras, built.getNetworkExtrasBundle(AdMobAdapter.class));
        assertSame(where, built.getLocation());
        assertSame(birthday, built.getBirthday());
        assertEquals(2, built.getGender());
        // Checks only that both flags end up true, not which builder call sets which one.
        assertTrue(built.getFirstFlag() && built.getSecondFlag());

        InterstitialAd interstitial = new InterstitialAd(RuntimeEnvironment.getApplication());
        // Taken before the calls below, so the assertions read the same object the interstitial
        // writes to.
        btg inner = inner(interstitial);
        interstitial.setAdUnitId("ad-unit");
        interstitial.loadAd(request);
        AdListener listener = new AdListener();
        interstitial.setAdListener(listener);
        RewardedVideoAdListener rewarded = new RewardedVideoAdListener() { };
        interstitial.setRewardedVideoAdListener(rewarded);
        AdMetadataListener metadata = new AdMetadataListener();
        interstitial.setAdMetadataListener(metadata);
        interstitial.b(true);
        interstitial.a(true);
        interstitial.a(false);
        interstitial.show();
        assertEquals("ad-unit", inner.getAdUnitId());
        assertSame(built, inner.getRequest());
        assertSame(listener, inner.getAdListener());
        // A plain AdListener is not a bpz, so no click listener is stored.
        assertNull(inner.getClickListener());
        assertSame(rewarded, inner.getRewardedVideoListener());
        assertSame(metadata, inner.getMetadataListener());
        assertTrue(inner.getSecondFlag());
        assertFalse(inner.getFirstFlag());
        // isEmpty would throw on null, so this also shows a non-null result.
        assertTrue(interstitial.getAdMetadata().isEmpty());
    }

    @Test
    public void videoControllerAppliesEarlyCallbacksOnceTheDelegateArrives() {
        List<String> events = new ArrayList<>();
        // Only the two overridden callbacks record events, so the list shows both which of them
        // fired and in what order.
        VideoController.VideoLifecycleCallbacks callbacks = new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void a() {
                events.add("start");
            }

            @Override
            public void a(boolean muted) {
                events.add("muted " + muted);
            }
        };
        VideoController controller = new VideoController();
        controller.setVideoLifecycleCallbacks(callbacks);
        assertNull(controller.a());

        List<bts> received = new ArrayList<>();
        // The lambda stores each bts it is handed, so the test can call that bts directly.
        bst delegate = received::add;
        controller.a(delegate);
        assertSame(delegate, controller.a());
        // The callbacks set before the delegate still reach it, and exactly one bts arrives.
        assertEquals(1, received.size());
        received.get(0).a();
        received.get(0).a(true);
        received.get(0).b();
        // The b() call adds nothing, because these callbacks override only the two recording
        // methods.
        assertEquals(List.of("start", "muted true"), events);
    }

    @Test
    public void adRulesForEmulatorLiveAdsClickListenersAndAFailingDelegate() throws Exception {
        Bundle live = new Bundle();
        live.putBoolean("_emulatorLiveAds", true);
        // With "_emulatorLiveAds" true in the AdMob extras the set is empty. With an empty bundle
        // the emulator entry is added.
        assertEquals(Set.of(), new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, live)
                .build().a().getTestDevices());
        assertEquals(Set.of(EMULATOR), new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, new Bundle()).build().a().getTestDevices());

        InterstitialAd interstitial = new InterstitialAd(RuntimeEnvironment.getApplication());
        btg inner = inner(interstitial);
        ClickListener clicks = new ClickListener();
        interstitial.setAdListener(clicks);
        assertSame(clicks, inner.getAdListener());
        assertSame(clicks, inner.getClickListener());
        // Passing null clears both slots, including the click listener set through the bpz.
        interstitial.setAdListener(null);
        assertNull(inner.getAdListener());
        assertNull(inner.getClickListener());

        VideoController controller = new VideoController();
        // This first delegate throws RemoteException. The later delegate still receiving one bts
        // shows the failure doesn't block it.
        controller.a(callbacks -> {
            throw new RemoteException("gone");
        });
        VideoController.VideoLifecycleCallbacks callbacks = new VideoController.VideoLifecycleCallbacks();
        controller.setVideoLifecycleCallbacks(callbacks);
        List<bts> received = new ArrayList<>();
        controller.a((bst) received::add);
        assertEquals(1, received.size());
    }

    private static btg inner(InterstitialAd interstitial) throws ReflectiveOperationException {
        // getDeclaredField finds the field whatever its access. setAccessible lets field.get read
        // it even when its modifiers would not allow that.
        Field field = InterstitialAd.class.getDeclaredField("ad");
        field.setAccessible(true);
        return (btg) field.get(interstitial);
    }
}
