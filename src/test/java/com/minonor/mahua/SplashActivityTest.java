/*
 * Checks that the splash screen asks for permissions, and that after a three-second timer it opens
 * the root shop screen with the current location in its URL. AddressBook is a Robolectric shadow
 * for Geocoder that ShopScreenTest also uses. setLocation is the shared helper: it grants location
 * permissions, feeds a GPS location to LocationManager and sets the address the shadow returns.
 * The timer runs on RxJava's computation scheduler, which the test swaps for a TestScheduler and
 * tearDown resets.
 */
package com.minonor.mahua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SplashActivityTest.AddressBook.class)
public class SplashActivityTest {

    /** The device's Geocoder: every Geocoder answers with the address a test set. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Static so setLocation can set it for every Geocoder instance; it stays empty until a
         * test sets it.
         */
        static List<Address> sAddresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored, so every lookup gets the same list.
            return sAddresses;
        }
    }

    @After
    public void tearDown() {
        // Drops the scheduler hook so later tests get the real computation scheduler again.
        RxJavaHooks.reset();
    }

    static void setLocation(double latitude, double longitude, String addressLine) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Given the current time, so the simulated location is a recent one.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, addressLine);
        AddressBook.sAddresses = Collections.singletonList(address);
    }

    @Test
    public void opensTheShopWithTheLocationAfterThreeSeconds() {
        setLocation(31.25, 121.5, "上海市黄浦区");
        TestScheduler timer = new TestScheduler();
        // Every computation scheduler becomes the test scheduler, so the splash delay passes only
        // when the test advances it.
        RxJavaHooks.setOnComputationScheduler(scheduler -> timer);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        Intent permissions = shadow.getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", permissions.getAction());
        assertTrue(List.of(permissions.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .contains(Manifest.permission.RECORD_AUDIO));
        // Nothing else starts before the timer fires.
        assertEquals(null, shadow.getNextStartedActivity());

        timer.advanceTimeBy(3, TimeUnit.SECONDS);
        // Idle the main looper so work the timer posted there runs before the check.
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadow.getNextStartedActivity();
        assertEquals(WebFragmentActivity.class.getName(), intent.getComponent().getClassName());
        // The URL carries the latitude as lx and the longitude as ly.
        assertEquals("http://app.shop.example/mobile.html?from=android&lx=31.25&ly=121.5",
                intent.getStringExtra("AccessUrl"));
        assertTrue(intent.getBooleanExtra("IsRootActivity", false));
        assertEquals(R.anim.slide_in_right, shadow.getPendingTransitionEnterAnimationResourceId());
        assertTrue(splash.isFinishing());
    }
}
