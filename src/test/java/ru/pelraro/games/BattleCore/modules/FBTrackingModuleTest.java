/*
 * Drives FBTrackingModule and JniBridge with a running BattleCoreActivity and checks the exact
 * strings collected in AppEventsLogger.LOGGED, with NativeGame.level supplying the fb_level
 * parameter. The activity is built before NativeGame.reset, so anything sent during startup is
 * cleared before each test.
 */
package ru.pelraro.games.BattleCore.modules;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.facebook.appevents.AppEventsLogger;

import org.cocos2dx.lib.NativeGame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import java.util.Arrays;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.JniBridge;

@RunWith(RobolectricTestRunner.class)
public class FBTrackingModuleTest {
    @Before
    public void setUp() {
        Robolectric.buildActivity(BattleCoreActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        NativeGame.reset();
        NativeGame.level = 7;
        AppEventsLogger.LOGGED.clear();
    }

    @Test
    public void gameEventsReachAppEvents() {
        // logLevel(8) reports 8 as fb_level, while every later event takes the level 7 set in
        // setUp; the tutorial completion event carries no parameters at all.
        FBTrackingModule.logLevel(8);
        FBTrackingModule.logTutorBattle(2);
        FBTrackingModule.firstSquadJoin();
        FBTrackingModule.arenaChestOpened();
        FBTrackingModule.cardDonated();
        FBTrackingModule.squadJoin();
        FBTrackingModule.reachedArena2();
        JniBridge.tutorialCompleted();
        assertEquals(Arrays.asList("fb_mobile_level_achieved {fb_level=8}", "Tutor2Battle {fb_level=7}",
                "FirstSquadJoin {fb_level=7}", "ArenaChestOpened {fb_level=7}", "CardDonated {fb_level=7}",
                "SquadJoin {fb_level=7}", "ReachedArena2 {fb_level=7}", "fb_mobile_tutorial_completion"),
                AppEventsLogger.LOGGED);
    }

    @Test
    public void purchaseLogsTheWindowsSinceRegistration() {
        // Registration three days before now falls inside both the 7-day and the 28-day windows,
        // so one purchase yields PurchasesAll, Purchases28D and Purchases7D besides
        // fb_mobile_purchase; unknown_sku adds nothing to the list.
        NativeGame.registered = (int) (ShadowSystem.currentTimeMillis() / 1000L) - 3 * 24 * 3600;
        FBTrackingModule.logPurchase("gold_pack_2");
        FBTrackingModule.logPurchase("unknown_sku");
        assertEquals(Arrays.asList("fb_mobile_purchase 4.99 {fb_currency=EUR}",
                "PurchasesAll 4.99 {fb_currency=EUR, fb_level=7}", "Purchases28D 4.99 {fb_currency=EUR, fb_level=7}",
                "Purchases7D 4.99 {fb_currency=EUR, fb_level=7}"), AppEventsLogger.LOGGED);
    }
}
