// Stand-in for Play Games (Games) under its obfuscated name com.google.android.gms.games.a_2: k achievements,
// n leaderboards, m events. Each call needs a connected client; the results are kept in the stand-in's maps.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.f;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class a_2 {
    public static final Map<String, Integer> ACHIEVEMENT_STEPS = new HashMap<String, Integer>();
    public static final Set<String> UNLOCKED_ACHIEVEMENTS = new HashSet<String>();
    public static final Map<String, Long> LEADERBOARD_SCORES = new HashMap<String, Long>();
    public static final Map<String, Long> EVENTS = new HashMap<String, Long>();

    private static void checkConnected(f client) {
        if (client == null || !client.h()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    /** Achievements */
    public static class k {
        /** increment */
        public static synchronized void a(f client, String id, int numSteps) {
            checkConnected(client);
            Integer steps = ACHIEVEMENT_STEPS.get(id);
            ACHIEVEMENT_STEPS.put(id, (steps == null ? 0 : steps) + numSteps);
        }

        /** unlock */
        public static synchronized void a(f client, String id) {
            checkConnected(client);
            UNLOCKED_ACHIEVEMENTS.add(id);
        }

        /** getAchievementsIntent */
        public static Intent a(f client) {
            checkConnected(client);
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    /** Leaderboards */
    public static class n {
        /** submitScore: the leaderboard keeps the best score. */
        public static synchronized void a(f client, String leaderboardId, long score) {
            checkConnected(client);
            Long best = LEADERBOARD_SCORES.get(leaderboardId);
            if (best == null || score > best) LEADERBOARD_SCORES.put(leaderboardId, score);
        }

        /** getLeaderboardIntent */
        public static Intent a(f client, String leaderboardId) {
            checkConnected(client);
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboard_id", leaderboardId);
        }
    }

    /** Events */
    public static class m {
        /** increment */
        public static synchronized void a(f client, String eventId, int incrementAmount) {
            checkConnected(client);
            Long count = EVENTS.get(eventId);
            EVENTS.put(eventId, (count == null ? 0 : count) + incrementAmount);
        }
    }
}
