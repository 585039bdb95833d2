/*
 * Runs the game's JniBridge CCPA calls on BattleCoreActivity after a GDPR start that asks the
 * local server's /geo/ endpoint for country and region. setUp clears the static instance fields of
 * MRGSCCPA and the GDPR factory by reflection, so each test builds fresh ones and looks the region
 * up again. It also resets one ad library's privacy string. A user in California gets the button
 * and a stored preference, which is pushed to four ad libraries. A user in another state gets
 * neither.
 */
package ru.pelraro.mrgservice.ccpa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.FacebookSdk;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.ironsource.mediationsdk.IronSource;
import com.my.target.common.MyTargetPrivacy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import mrgsserver.MRGSServer;
import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.JniBridge;
import ru.pelraro.mrgservice.MRGSGDPR;

/**
 * The game's three CCPA calls (JniBridge), after the program's start has looked the country up.
 */
@RunWith(RobolectricTestRunner.class)
public class MRGSCCPATest {
    private BattleCoreActivity activity;

    @Before
    public void setUp() throws Exception {
        MRGSServer.start();
        MRGSServer.reset();
        // The instance fields are private statics, so reflection is needed. Without this, the
        // first test's instances and region result would carry into the next test.
        for (Class<?> type : new Class<?>[]{MRGSCCPA.class, MRGSGDPR.MRGSGDPRFactory.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Reset so the null check in the second test reflects only that test's run.
        InneractiveAdManager.setUSPrivacyString(null);
        activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
    }

    @Test
    public void userInCaliforniaSetsPreferenceAndSwitchesTheLibraries() throws Exception {
        MRGSServer.setGeo("US", "CA");
        start();
        assertTrue(JniBridge.shouldShowCCPAButton());

        // Each library's own state is checked straight after the call, so the preference must be
        // applied to every library synchronously.
        JniBridge.setUserChangedCCPAPrefrences(false);
        assertFalse(JniBridge.getCurrentCCPAUserPrefrences());
        assertEquals("1YY-", InneractiveAdManager.getUSPrivacyString());
        assertEquals("true", IronSource.getMetaData("do_not_sell"));
        assertEquals(Boolean.FALSE, myTargetConsent());
        assertArrayEquals(new String[]{"LDU"}, FacebookSdk.getDataProcessingOptions());

        // Setting true reverses every library value that false had set.
        JniBridge.setUserChangedCCPAPrefrences(true);
        assertTrue(JniBridge.getCurrentCCPAUserPrefrences());
        assertEquals("1YN-", InneractiveAdManager.getUSPrivacyString());
        assertEquals("false", IronSource.getMetaData("do_not_sell"));
        assertEquals(Boolean.TRUE, myTargetConsent());
        assertArrayEquals(new String[0], FacebookSdk.getDataProcessingOptions());
    }

    @Test
    public void userOutsideCaliforniaKeepsNoPreference() {
        MRGSServer.setGeo("US", "NY");
        start();
        assertFalse(JniBridge.shouldShowCCPAButton());

        JniBridge.setUserChangedCCPAPrefrences(false);
        // Outside California the setter has no effect: the getter stays true, nothing is stored
        // under ccpa_user_preference, and the privacy string stays null.
        assertTrue(JniBridge.getCurrentCCPAUserPrefrences());
        assertFalse(activity.getSharedPreferences("mrgsccpa", 0).contains("ccpa_user_preference"));
        assertNull(InneractiveAdManager.getUSPrivacyString());
    }

    /** The ad SDK's CCPA switch, as the ad SDK holds it. */
    private static Object myTargetConsent() throws Exception {
        // The field is private, so it is read by reflection.
        Field consent = MyTargetPrivacy.class.getDeclaredField("ccpaUserConsent");
        consent.setAccessible(true);
        return consent.get(null);
    }

    /** The program's start (run here again: MRGService starts once a process), until the GEO answer is in. */
    private void start() {
        MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR().start(activity);
        // Polls for up to 5 seconds, idling the main looper, until the region answer has been
        // written as is_under_ccpa in the mrgsccpa preferences.
        long end = System.currentTimeMillis() + 5000;
        while (!activity.getSharedPreferences("mrgsccpa", 0).contains("is_under_ccpa")
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Confirms the answer came from a real /geo/ request and not from state left behind by an
        // earlier test.
        assertTrue(MRGSServer.requests().stream().anyMatch(request -> request.path.equals("/geo/")));
    }
}
