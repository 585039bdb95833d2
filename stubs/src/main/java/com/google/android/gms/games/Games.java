// Stand-in for Play Games' Games: its Achievements, Leaderboards and Events. Each call needs a connected client; the
// results are kept in the stand-in's maps.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Games {
    public static final Map<String, Integer> ACHIEVEMENT_STEPS = new HashMap<String, Integer>();
    public static final Set<String> UNLOCKED_ACHIEVEMENTS = new HashSet<String>();
    public static final Map<String, Long> LEADERBOARD_SCORES = new HashMap<String, Long>();
    public static final Map<String, Long> EVENTS = new HashMap<String, Long>();

    private static void checkConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    public static class Achievements {
        public static synchronized void increment(GoogleApiClient client, String id, int numSteps) {
            checkConnected(client);
            Integer steps = ACHIEVEMENT_STEPS.get(id);
            // Steps add up without limit and never unlock the achievement, whereas in Play Games
            // reaching the achievement's total steps unlocks it.
            ACHIEVEMENT_STEPS.put(id, (steps == null ? 0 : steps) + numSteps);
        }

        public static synchronized void unlock(GoogleApiClient client, String id) {
            checkConnected(client);
            UNLOCKED_ACHIEVEMENTS.add(id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static class Leaderboards {
        /** The leaderboard keeps the best score. */
        public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            checkConnected(client);
            Long best = LEADERBOARD_SCORES.get(leaderboardId);
            // A higher score always counts as better here, whereas a Play Games leaderboard may be
            // set so that lower scores rank first.
            if (best == null || score > best) LEADERBOARD_SCORES.put(leaderboardId, score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            checkConnected(client);
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboard_id", leaderboardId);
        }
    }

    public static class Events {
        public static synchronized void increment(GoogleApiClient client, String eventId, int incrementAmount) {
            checkConnected(client);
            Long count = EVENTS.get(eventId);
            EVENTS.put(eventId, (count == null ? 0 : count) + incrementAmount);
        }
    }
}
