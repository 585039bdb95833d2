/*
 * Exercises GooglePlusConnector through JniBridge.login(6) and its own static calls, with
 * GoogleApiClient.deviceAccount deciding whether a signed-in account exists and the Games
 * collections recording scores, achievements and events. setUp clears those collections and starts
 * a BattleCoreActivity through SocialHelperTest's helpers; the signed-in test starts a second
 * activity after setting the account.
 */
package ru.pelraro.games.BattleCore.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.cocos2dx.lib.NativeGame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.JniBridge;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusConnectorTest {
    private BattleCoreActivity activity;

    @Before
    public void setUp() throws Exception {
        SocialHelperTest.resetStandIns();
        // A null account means no one is signed in when the activity starts.
        GoogleApiClient.deviceAccount = null;
        Games.ACHIEVEMENT_STEPS.clear();
        Games.UNLOCKED_ACHIEVEMENTS.clear();
        Games.LEADERBOARD_SCORES.clear();
        Games.EVENTS.clear();
        activity = SocialHelperTest.start(new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void signInIsCancelledOrCompleted() {
        // NativeGame is reset before each half so told() shows only that half's messages: a
        // cancelled sign-in gives state 0, a completed one gives state 1 plus the rating and
        // achievement sync requests.
        NativeGame.reset();
        JniBridge.login(6);
        SocialHelperTest.idle();
        SocialHelperTest.answerLogin(activity, null);
        assertEquals(Arrays.asList("JniBridge.setSocialNetState(6, 0)"), NativeGame.told("JniBridge"));

        NativeGame.reset();
        JniBridge.login(6);
        SocialHelperTest.idle();
        SocialHelperTest.answerLogin(activity, "player@example.org");
        assertEquals(Arrays.asList("JniBridge.setSocialNetState(6, 1)"), NativeGame.told("JniBridge"));
        assertEquals(Arrays.asList("GooglePlusConnector.synchronizeRating()", "GooglePlusConnector.synchronizeAchievements()"),
                NativeGame.told("GooglePlusConnector"));
    }

    @Test
    public void gamesCallsSignedOutAskForSignIn() {
        // Signed out, each write returns false, and opening achievements starts the sign-in screen
        // instead of the achievements view.
        assertFalse(GooglePlusConnector.submitScore(10));
        assertFalse(GooglePlusConnector.unlockAchievement("ach"));
        assertFalse(GooglePlusConnector.setAchievementSteps("ach", 2));
        GooglePlusConnector.openAchievements();
        SocialHelperTest.idle();
        assertEquals(GoogleApiClient.SIGN_IN_ACTION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(Games.LEADERBOARD_SCORES.isEmpty());
    }

    @Test
    public void gamesCallsSignedInReachPlayGames() {
        GoogleApiClient.deviceAccount = "player@example.org";
        // The account is set before this new activity starts, so the connector starts signed in.
        SocialHelperTest.start(new Intent(Intent.ACTION_MAIN));
        assertTrue(GooglePlusConnector.submitScore(10));
        assertTrue(GooglePlusConnector.submitRating(1500));
        assertTrue(GooglePlusConnector.unlockAchievement("first_win"));
        assertTrue(GooglePlusConnector.setAchievementSteps("hundred_wins", 3));
        GoogleQuest quest = new GoogleQuest();
        quest.setEventId("battles");
        quest.setGoogleProgress(2);
        // The same quest passed twice with progress 2 adds up: the battles event reaches 4.
        GooglePlusConnector.incrementQuestsProgress(Arrays.asList(quest, quest));
        // Scores land under leaderboard-exp and ratings under leaderboard-rating.
        assertEquals(Long.valueOf(10), Games.LEADERBOARD_SCORES.get("leaderboard-exp"));
        assertEquals(Long.valueOf(1500), Games.LEADERBOARD_SCORES.get("leaderboard-rating"));
        assertTrue(Games.UNLOCKED_ACHIEVEMENTS.contains("first_win"));
        assertEquals(Integer.valueOf(3), Games.ACHIEVEMENT_STEPS.get("hundred_wins"));
        assertEquals(Long.valueOf(4), Games.EVENTS.get("battles"));

        // Two activities have been started in this test, so the started intents are read from
        // whichever one getActivity reports.
        BattleCoreActivity current = BattleCoreActivity.getActivity();
        GooglePlusConnector.openAchievements();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(current).getNextStartedActivityForResult().intent.getAction());
        GooglePlusConnector.openLeaderboardRating();
        assertEquals("leaderboard-rating", shadowOf(current).getNextStartedActivityForResult().intent.getStringExtra("leaderboard_id"));
    }
}
