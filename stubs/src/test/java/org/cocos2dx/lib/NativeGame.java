// Stand-in for the native game behind the cocos2d-x engine: Robolectric shadows answer every `native` method of the
// project; each call is printed and recorded as what the game was told.
package org.cocos2dx.lib;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every shadow method below records its call as text through tell, adding it to the shared list
 * told and printing it, with byte arrays shown as UTF-8 text. The shadows that return a value
 * answer from the static settings onDefaultLocation, level and registered, except
 * editTextContentChanged, which hands back the decoded text it was given. reset() clears told and
 * restores those settings: level comes from game.level (default 1) and registered from
 * game.registered (default the current time in seconds). It runs once when the class loads, so a
 * test that changes the settings or reads told should call it again between runs.
 */
public final class NativeGame {
	public static final List<String> told = new ArrayList<String>();
	// The game's own state, as settings: the player stands on the default location; level and registration time
	// (seconds) come from -Dgame.level / -Dgame.registered.
	public static boolean onDefaultLocation;
	public static int level;
	public static int registered;

	static {
		reset();
	}

	public static synchronized void tell(String cls, String method, Object... args) {
		StringBuilder b = new StringBuilder(cls).append('.').append(method).append('(');
		for (int i = 0; i < args.length; i++) {
			b.append(i == 0 ? "" : ", ").append(args[i] instanceof byte[] ? new String((byte[]) args[i], StandardCharsets.UTF_8) : String.valueOf(args[i]));
		}
		String what = b.append(')').toString();
		told.add(what);
		System.out.println("game told: " + what);
	}

	/** Calls so far whose text starts with the given prefix, e.g. "JniBridge.setSocialNetState(4". */
	public static synchronized List<String> told(String prefix) {
		List<String> r = new ArrayList<String>();
		for (String s : told) {
			if (s.startsWith(prefix)) r.add(s);
		}
		return r;
	}

	public static synchronized void reset() {
		told.clear();
		onDefaultLocation = true;
		level = Integer.getInteger("game.level", 1);
		registered = Integer.getInteger("game.registered", (int) (System.currentTimeMillis() / 1000L));
	}

	@Implements(className = "ru.pelraro.games.BattleCore.JniBridge")
	public static class Jni {
		@Implementation protected static void onApplicationStopped() { tell("JniBridge", "onApplicationStopped"); }
		@Implementation protected static void setSocialNetUserId(int net, String userId, String token) { tell("JniBridge", "setSocialNetUserId", net, userId, token); }
		@Implementation protected static void setSocialNetState(int net, int state) { tell("JniBridge", "setSocialNetState", net, state); }
		@Implementation protected static void setFriendsIds(int net, String result) { tell("JniBridge", "setFriendsIds", net, result); }
		@Implementation protected static void setSocialError(String msg) { tell("JniBridge", "setSocialError", msg); }
		@Implementation protected static void friendsWasInvited(int net) { tell("JniBridge", "friendsWasInvited", net); }
		@Implementation protected static void friendsWasInvitedEx(int net, String result) { tell("JniBridge", "friendsWasInvitedEx", net, result); }
		@Implementation protected static void loadUsersPhotosByUrls(int net, String result) { tell("JniBridge", "loadUsersPhotosByUrls", net, result); }
		@Implementation protected static boolean isPlayerOnDefaultLocation() { tell("JniBridge", "isPlayerOnDefaultLocation"); return onDefaultLocation; }
		@Implementation protected static void setPostLiked(int net, String postId, boolean value) { tell("JniBridge", "setPostLiked", net, postId, value); }
		@Implementation protected static void setPostShared(int net, String postId, boolean value) { tell("JniBridge", "setPostShared", net, postId, value); }
		@Implementation protected static void setCheckingAndroidPermissions(boolean checking) { tell("JniBridge", "setCheckingAndroidPermissions", checking); }
	}

	@Implements(className = "ru.pelraro.games.BattleCore.StatisticsManager")
	public static class Statistics {
		@Implementation protected static void onPaymentEnd() { tell("StatisticsManager", "onPaymentEnd"); }
		@Implementation protected static void onPurchaseFail(String sku) { tell("StatisticsManager", "onPurchaseFail", sku); }
		@Implementation protected static void setFastExchange() { tell("StatisticsManager", "setFastExchange"); }
		@Implementation protected static void enableMyTargetOfferwall(boolean on) { tell("StatisticsManager", "enableMyTargetOfferwall", on); }
		@Implementation protected static void enableMyTargetShowcase(boolean on) { tell("StatisticsManager", "enableMyTargetShowcase", on); }
		@Implementation protected static void updateProducts(String products) { tell("StatisticsManager", "updateProducts", products); }
	}

	@Implements(className = "ru.pelraro.games.BattleCore.modules.FBTrackingModule")
	public static class FBTracking {
		@Implementation protected static int getCharacterLevel() { tell("FBTrackingModule", "getCharacterLevel"); return level; }
		@Implementation protected static int getRegistrationTimestamp() { tell("FBTrackingModule", "getRegistrationTimestamp"); return registered; }
	}

	@Implements(className = "ru.pelraro.games.BattleCore.modules.supersonic.SuperSonicHelper")
	public static class SuperSonic {
		@Implementation protected static void videoViewed() { tell("SuperSonicHelper", "videoViewed"); }
		@Implementation protected static void videoAvailabilityChanged(boolean available) { tell("SuperSonicHelper", "videoAvailabilityChanged", available); }
	}

	@Implements(className = "ru.pelraro.games.BattleCore.social.FacebookConnector")
	public static class Facebook {
		@Implementation protected static void setActionFromFacebook(String action) { tell("FacebookConnector", "setActionFromFacebook", action); }
	}

	@Implements(className = "ru.pelraro.games.BattleCore.social.GooglePlusConnector")
	public static class GooglePlus {
		@Implementation protected void loadGoogleQuests(List<?> quests) { tell("GooglePlusConnector", "loadGoogleQuests", quests == null ? null : quests.size()); }
		@Implementation protected void newQuestsAvailable(long numQuests, boolean began) { tell("GooglePlusConnector", "newQuestsAvailable", numQuests, began); }
		@Implementation protected void onQuestCompleted(String questId) { tell("GooglePlusConnector", "onQuestCompleted", questId); }
		@Implementation protected static void synchronizeAchievements() { tell("GooglePlusConnector", "synchronizeAchievements"); }
		@Implementation protected static void synchronizeRating() { tell("GooglePlusConnector", "synchronizeRating"); }
	}

	@Implements(className = "ru.pelraro.games.BattleCore.GCMService")
	public static class Gcm {
		@Implementation protected static void NativeSendRegistrationID(String id) { tell("GCMService", "NativeSendRegistrationID", id); }
	}

	@Implements(className = "ru.pelraro.games.BattleCore.EditTextHelper")
	public static class EditText {
		@Implementation protected static void editTextFocusChanged(int id, boolean hasFocus) { tell("EditTextHelper", "editTextFocusChanged", id, hasFocus); }
		@Implementation protected static void editTextContentConfirmed(int id) { tell("EditTextHelper", "editTextContentConfirmed", id); }
		// The edit box keeps the text it is handed.
		@Implementation protected static String editTextContentChanged(int id, byte[] utf8) { tell("EditTextHelper", "editTextContentChanged", id, utf8); return new String(utf8, StandardCharsets.UTF_8); }
	}
}
