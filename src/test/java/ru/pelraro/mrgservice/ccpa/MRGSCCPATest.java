package ru.pelraro.mrgservice.ccpa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.ironsource.mediationsdk.q;
import com.my.target.common.c_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import mrgsserver.MRGSServer;
import ru.pelraro.mrgservice.MRGSGDPR;
import ru.pelraro.mrgservice.MRGService;

/**
 * The game's three CCPA calls (JniBridge) through MRGSGDPR, after the program's start has looked
 * the country up.
 */
@RunWith(RobolectricTestRunner.class)
public class MRGSCCPATest {
    private Activity activity;
    private MRGSGDPR gdpr;

    @Before
    public void setUp() throws Exception {
        MRGSServer.start();
        MRGSServer.reset();
        for (Class<?> type : new Class<?>[]{MRGSCCPA.class, MRGSGDPR.MRGSGDPRFactory.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        InneractiveAdManager.setUSPrivacyString(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MRGService.instance().onStart(activity);
        gdpr = MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR();
    }

    @Test
    public void userInCaliforniaSetsPreferenceAndSwitchesTheLibraries() {
        MRGSServer.setGeo("US", "CA");
        start();
        assertTrue(gdpr.shouldShowCCPAButton(activity));

        gdpr.setUserChangedCCPAPreferences(activity, MRGSCCPA.USER_PREFERENCE_NOT_SHARING);
        assertEquals(MRGSCCPA.USER_PREFERENCE_NOT_SHARING, gdpr.getCurrentCCPAUserPreference(activity));
        assertEquals("1YY-", InneractiveAdManager.getUSPrivacyString());
        assertEquals("true", q.getMetaData("do_not_sell"));
        assertEquals(Boolean.FALSE, c_2.getCcpaUserConsent());
        assertArrayEquals(new String[]{"LDU"}, FacebookSdk.getDataProcessingOptions());

        gdpr.setUserChangedCCPAPreferences(activity, MRGSCCPA.USER_PREFERENCE_SHARE);
        assertEquals(MRGSCCPA.USER_PREFERENCE_SHARE, gdpr.getCurrentCCPAUserPreference(activity));
        assertEquals("1YN-", InneractiveAdManager.getUSPrivacyString());
        assertEquals("false", q.getMetaData("do_not_sell"));
        assertEquals(Boolean.TRUE, c_2.getCcpaUserConsent());
        assertArrayEquals(new String[0], FacebookSdk.getDataProcessingOptions());
    }

    @Test
    public void userOutsideCaliforniaKeepsNoPreference() {
        MRGSServer.setGeo("US", "NY");
        start();
        assertFalse(gdpr.shouldShowCCPAButton(activity));

        gdpr.setUserChangedCCPAPreferences(activity, MRGSCCPA.USER_PREFERENCE_NOT_SHARING);
        assertEquals(MRGSCCPA.USER_PREFERENCE_SHARE, gdpr.getCurrentCCPAUserPreference(activity));
        assertFalse(activity.getSharedPreferences("mrgsccpa", 0).contains("ccpa_user_preference"));
        assertNull(InneractiveAdManager.getUSPrivacyString());
    }

    /** The program's start, until the GEO answer has reached the UI thread. */
    private void start() {
        gdpr.start(activity);
        long end = System.currentTimeMillis() + 5000;
        while (!activity.getSharedPreferences("mrgsccpa", 0).contains("is_under_ccpa")
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(1, MRGSServer.requests().size());
        assertEquals("/geo/", MRGSServer.requests().get(0).path);
    }
}
