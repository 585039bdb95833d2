package ru.pelraro.games.BattleCore.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.common.api.f;
import com.google.android.gms.games.a_2;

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
        f.deviceAccount = null;
        a_2.ACHIEVEMENT_STEPS.clear();
        a_2.UNLOCKED_ACHIEVEMENTS.clear();
        a_2.LEADERBOARD_SCORES.clear();
        a_2.EVENTS.clear();
        activity = SocialHelperTest.start(new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void signInIsCancelledOrCompleted() {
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
        assertFalse(GooglePlusConnector.submitScore(10));
        assertFalse(GooglePlusConnector.unlockAchievement("ach"));
        assertFalse(GooglePlusConnector.setAchievementSteps("ach", 2));
        GooglePlusConnector.openAchievements();
        SocialHelperTest.idle();
        assertEquals(f.SIGN_IN_ACTION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(a_2.LEADERBOARD_SCORES.isEmpty());
    }

    @Test
    public void gamesCallsSignedInReachPlayGames() {
        f.deviceAccount = "player@example.org";
        SocialHelperTest.start(new Intent(Intent.ACTION_MAIN));
        assertTrue(GooglePlusConnector.submitScore(10));
        assertTrue(GooglePlusConnector.submitRating(1500));
        assertTrue(GooglePlusConnector.unlockAchievement("first_win"));
        assertTrue(GooglePlusConnector.setAchievementSteps("hundred_wins", 3));
        GoogleQuest quest = new GoogleQuest();
        quest.setEventId("battles");
        quest.setGoogleProgress(2);
        GooglePlusConnector.incrementQuestsProgress(Arrays.asList(quest, quest));
        assertEquals(Long.valueOf(10), a_2.LEADERBOARD_SCORES.get("leaderboard-exp"));
        assertEquals(Long.valueOf(1500), a_2.LEADERBOARD_SCORES.get("leaderboard-rating"));
        assertTrue(a_2.UNLOCKED_ACHIEVEMENTS.contains("first_win"));
        assertEquals(Integer.valueOf(3), a_2.ACHIEVEMENT_STEPS.get("hundred_wins"));
        assertEquals(Long.valueOf(4), a_2.EVENTS.get("battles"));

        BattleCoreActivity current = BattleCoreActivity.getActivity();
        GooglePlusConnector.openAchievements();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(current).getNextStartedActivityForResult().intent.getAction());
        GooglePlusConnector.openLeaderboardRating();
        assertEquals("leaderboard-rating", shadowOf(current).getNextStartedActivityForResult().intent.getStringExtra("leaderboard_id"));
    }
}
