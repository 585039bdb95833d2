/*
 * Connects the game's native code to Google Play Games: it runs the GameHelper sign-in flow,
 * reports sign-in state to native code through JniBridge, and forwards scores, achievement unlocks
 * and increments, leaderboard and achievement screens, and quest event increments to the Games
 * API. The static methods are the native-facing entry points and all go through the single
 * `instance` set by the constructor, so they return false or do nothing until a connector exists.
 * onCreate must run first, because it creates gameHelper, and the Games API is only called once
 * the helper reports the user signed in. The activity lifecycle calls onStart, onStop and
 * onActivityResult are passed on to the helper.
 */
package ru.pelraro.games.BattleCore.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.List;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.GameHelper;
import ru.pelraro.games.BattleCore.JniBridge;

/**
 * Registered on the helper's API client in onCreate; sign-in state reaches native code through the
 * GameHelper listener rather than through these connection callbacks.
 */
public class GooglePlusConnector implements ISocialConnector
	, GoogleApiClient.ConnectionCallbacks
{
	/**
	 * Request codes passed to startActivityForResult; onActivityResult only acts on
	 * REQUEST_CODE_QUEST_UI, to refresh quests after that screen closes.
	 */
	final int REQUEST_CODE_ACHIEVEMENTS_UI = 101;
	final int REQUEST_CODE_LEADERBOARD_UI = 102;
	final int REQUEST_CODE_QUEST_UI = 104;
	
	/**
	 * Leaderboard ids given to the constructor; a null or empty id makes the matching submit call
	 * return true without submitting anything.
	 */
	private String LEADERBOARD_ID_EXP ;
	private String LEADERBOARD_ID_RATING ;

	private GameHelper gameHelper = null;
	private BattleCoreActivity activity;
	/**
	 * Set when login() is called while the helper is still connecting; onSignInFailed then retries
	 * sign-in once, and both listener outcomes clear it.
	 */
	private boolean loginRequested;
	
	/**
	 * Last constructed connector; every static entry point below routes through it.
	 */
	private static GooglePlusConnector instance = null;
	
	@Override
	public void getUserId()
	{
	
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Stored before the API level check because isGooglePlayServicesAvailable and onStart use
		// it even when no helper is created.
		activity = BattleCoreActivity.getActivity();
				
		// Below API level 9 gameHelper stays null, so isLoggedIn is false and every guarded
		// operation returns early.
		if (android.os.Build.VERSION.SDK_INT < 9)
			return;

		// Requested clients bitmask
		gameHelper = new GameHelper(this.activity, 7);
		gameHelper.setup(new GameHelper.GameHelperListener() {

			@Override
			public void onSignInSucceeded() {
				loginRequested = false;
				// The native state update and both synchronize calls are posted to the GL thread
				// rather than run on the listener's thread; state 1 means signed in and 0 means
				// not signed in.
				BattleCoreActivity.getActivity().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						Log.d(BattleCoreActivity.TAG, "GPC sign in ok");
						JniBridge.setSocialNetState(SocialNetId.GOOGLEPLUS.getId(), 1);
						Log.d(BattleCoreActivity.TAG, "GPC sign synchronizeRating");
						synchronizeRating();
						Log.d(BattleCoreActivity.TAG, "GPC sign synchronizeAchievements");
						synchronizeAchievements();
					}
				});
			}

			@Override
			public void onSignInFailed() {
				Log.w(BattleCoreActivity.TAG, "GPC sign in failed");
				// A failure of the automatic attempt that was in progress when login() was called
				// leads to one user-initiated sign-in; clearing the flag afterwards means the next
				// failure reports state 0 instead of retrying again.
				if (loginRequested)
				{
					login();
					loginRequested = false;
				}
				else
					JniBridge.setSocialNetState(SocialNetId.GOOGLEPLUS.getId(), 0);
			}

		});
		
		gameHelper.getApiClient().registerConnectionCallbacks(this);
	}

	@Override
	public void onResume() 
	{	
	}

	@Override
	public void onPause() 
	{
	}

	@Override
	public void onDestroy() 
	{
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{	
	}

	@Override
	public void onStart() 
	{
		// The helper is started only when onCreate created it and an activity was found.
		if (gameHelper != null && activity != null)
		{
			gameHelper.onStart(activity);
		}
	}

	@Override
	public void onStop() 
	{
		if (gameHelper != null)
			gameHelper.onStop();
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) 
	{
		if (gameHelper != null)
			gameHelper.onActivityResult(requestCode, resultCode, data);
		
		// The helper sees the result first, so a sign-in it resolves is reflected in isLoggedIn
		// before quests are refreshed quietly after the quest screen closes.
		if (requestCode == REQUEST_CODE_QUEST_UI)
		{
			if (isLoggedIn())
				retrieveQuestsImpl(true);
		}
	}

	@Override
	public SocialNetId getSocialNetId() 
	{
		return SocialNetId.GOOGLEPLUS;
	}

	@Override
	public void sendPost(String message) 
	{
	}

	@Override
	public void sendPicture(String message, String picture) 
	{
	}

	@Override
	public void inviteFriends(String message) 
	{
	}

	@Override
	public void getFriendsIds() 
	{
		if (gameHelper == null)
		{
			Log.e(BattleCoreActivity.TAG, "GPC getFriendsIds no game helper");
			return;
		}
		
		if (!isLoggedIn())
		{
			Log.e(BattleCoreActivity.TAG, "GPC getFriendsIds not logged in");
			return;
		}
	}

	@Override
	public void likePost(String postId) 
	{
	}

	@Override
	public void checkLikeForPost(String postId) 
	{
	}

	@Override
	public void sharePost(String postId) 
	{
	}

	@Override
	public void checkShareForPost(String postId) 
	{
	}

	@Override
	public void loadPhotosForUsers(String userIds) 
	{
	}

	@Override
	public void checkFriendsPermissions() 
	{
	}

	@Override
	public boolean isLoggedIn() 
	{
		// False before onCreate, and always false below API level 9, where no helper exists.
		return gameHelper != null && gameHelper.isSignedIn();
	}

	@Override
	public void onConnected(Bundle connectionHint) 
	{
	}

	@Override
	public void onConnectionSuspended(int cause) 
	{
	}

	@Override
	public void login() 
	{
		// Without a helper, nothing happens and no state is reported to native code.
		Log.e(BattleCoreActivity.TAG, "GPC login");
		if (gameHelper == null)
			return;
		
		// A connection attempt is already running, so sign-in is deferred until that attempt's
		// listener callback.
		if (gameHelper.isConnecting())
		{
			loginRequested = true;
			return;
		}
		
		try
		{
			gameHelper.beginUserInitiatedSignIn();
		}
		catch (Exception e)
		{	
			// A sign-in that throws is reported to native code as not signed in.
			JniBridge.setSocialNetState(SocialNetId.GOOGLEPLUS.getId(), 0);
		}
	}

	@Override
	public void logout() 
	{
	}
	
	// Native function notifying that a list of all quests is ready
	private native void loadGoogleQuests(List<GoogleQuest> quests);
	private native void newQuestsAvailable(long numQuests, boolean began);
	/**
	 * Implemented in native code; questCompleted reaches onQuestCompleted through the static
	 * instance.
	 */
	private native void onQuestCompleted(String questId);
	
	// Native function notifying the list of achievements has been updated
	public static native void synchronizeAchievements();
	/**
	 * Called on the GL thread after each successful sign-in.
	 */
	public static native void synchronizeRating();
	
	/**
	 * Each construction replaces the static instance, so static calls go to the newest connector.
	 */
	public GooglePlusConnector(String GLPLUS_ID_EXP,  String GLPLUS_ID_RATING)
	{
		instance = this;
		this.LEADERBOARD_ID_EXP = GLPLUS_ID_EXP;
		this.LEADERBOARD_ID_RATING = GLPLUS_ID_RATING;
		loginRequested = false;
	}
	
	// Static central class interface
	// Submit score to the leaderboard
	public static boolean submitScore(int score)
	{
		// False when no connector exists; otherwise the result of innerSubmitScore, which is true
		// when no experience leaderboard id is set.
		if (instance == null)
			return false;
		
		return instance.innerSubmitScore(score);
	}
	/**
	 * Same contract as submitScore, but targets the rating leaderboard.
	 */
	public static boolean submitRating(int score)
	{
		if (instance == null)
			return false;
		
		return instance.innerSubmitRating(score);
	}
	
	public static void openLeaderboardExp()
	{
		// Returns nothing; if the user is not signed in, the inner call starts sign-in instead of
		// showing the leaderboard.
		if (instance == null)
			return ;
		
		instance.innerOpenLeaderboardExp();
		
		return ;
	}
	public static void openLeaderboardRating()
	{
		if (instance == null)
			return ;
		
		instance.innerOpenLeaderboardRating();
		
		return ;
	}
	
	// Unlock achievement indicated by id
	public static boolean unlockAchievement(String achievementId)
	{
		if (instance == null)
			return false;
		
		return instance.innerUnlockAchievement(achievementId);
	}
	
	/**
	 * numSteps is passed to Games.Achievements.increment, so it is added to the achievement's
	 * current progress.
	 */
	public static boolean setAchievementSteps(String achievementId, int numSteps)
	{
		if (instance == null)
			return false;
		
		return instance.innerSetAchievementSteps(achievementId, numSteps);
	}
	
	public static void openAchievements()
	{
		if (instance == null)
			return ;
		
		instance.innerOpenAchievements();
		
		return ;
	}
	
	
	// Open default Quests UI of Google Play Services
	public static void openQuestUI()
	{
		Log.d(BattleCoreActivity.TAG, "GQ openQuestUI");
	}
	
	// Retrieve quests
	public static boolean retrieveQuests()
	{
		// Non-quiet retrieval, unlike the quiet refresh done in onActivityResult.
		Log.d(BattleCoreActivity.TAG, "GQ retrieveQuests");
		if (instance == null)
			return false;
		
		return instance.retrieveQuestsImpl(false);
	}
	
	// Incremental progress for a set of quest events
	public static void incrementQuestsProgress(List<GoogleQuest> quests)
	{
		Log.d(BattleCoreActivity.TAG, "GQ incrementQuestsProgress");
		if (instance == null)
			return;
		
		instance.incrementQuestsProgressImpl(quests);
	}
	
	// Method called when a quest is completed
	public static void questCompleted(String questId)
	{
		// Exceptions from the native callback are caught and logged, with "null" logged when the
		// exception has no message.
		try
		{
			Log.d(BattleCoreActivity.TAG, "GQ onQuestCompleted");
			if (instance == null)
				return;
			
			instance.onQuestCompleted(questId);
		}catch(Exception e) {
			Log.e(BattleCoreActivity.TAG, e.getMessage() == null ? "null" : e.getMessage());
		}
	}
	
	// Claim reward for a quest
	public static void claimReward(String questId)
	{
		Log.d(BattleCoreActivity.TAG, "GQ claimReward");
	}
	
	
    // Class implementation
    private boolean innerSetAchievementSteps(String achievementId, int numSteps)
    {
    	// Returns false only when the helper is missing or the client is not signed in and
    	// connected; otherwise it returns true, even if the increment throws, since that exception
    	// is only logged.
    	Log.d(BattleCoreActivity.TAG, "GPC innerSetAchievementSteps");
		if (gameHelper == null)
			return false;
		else if (!(gameHelper.isSignedIn() && gameHelper.getApiClient().isConnected()))
			return false;
		
		// Zero or negative steps count as success without an API call, e.g. numSteps 0 returns
		// true.
		if (numSteps <= 0)
			return true;
		
		try
		{
			// Fire-and-forget: the pending result of the increment is not awaited.
			Games.Achievements.increment(gameHelper.getApiClient(), achievementId, numSteps);
		}catch(Exception e) {
			Log.e(BattleCoreActivity.TAG, e.getMessage() == null ? "null" : e.getMessage());
		}	
		return true;
    }
    
    private boolean innerUnlockAchievement(String achievementId)
    {
    	// Same guard and return rules as innerSetAchievementSteps, with no step count to check.
    	Log.d(BattleCoreActivity.TAG, "GPC innerUnlockAchievement");
		if (gameHelper == null)
			return false;
		else if (!(gameHelper.isSignedIn() && gameHelper.getApiClient().isConnected()))
			return false;
		
		try
		{
			Games.Achievements.unlock(gameHelper.getApiClient(), achievementId);
		}catch(Exception e) {
			Log.e(BattleCoreActivity.TAG, e.getMessage() == null ? "null" : e.getMessage());
		}	
		return true;
    }
    
    private boolean innerSubmitScore(int score)
    {
    	// A missing leaderboard id returns true before any helper check, so the caller sees
    	// success with no submission.
    	if (LEADERBOARD_ID_EXP == null || LEADERBOARD_ID_EXP.isEmpty())
    		return true;
    	
    	Log.d(BattleCoreActivity.TAG, "GPC innerSubmitScore");
		if (gameHelper == null)
			return false;
		else if (!(gameHelper.isSignedIn() && gameHelper.getApiClient().isConnected()))
			return false;
		
		try
		{
			Games.Leaderboards.submitScore(gameHelper.getApiClient(), LEADERBOARD_ID_EXP, score);
		}catch(Exception e) {
			Log.e(BattleCoreActivity.TAG, e.getMessage() == null ? "null" : e.getMessage());
		}	
		return true;
    }
    private boolean innerSubmitRating(int score)
    {
    	if (LEADERBOARD_ID_RATING == null || LEADERBOARD_ID_RATING.isEmpty())
    		return true;
    	
    	Log.d(BattleCoreActivity.TAG, "GPC innerSubmitScore");
		if (gameHelper == null)
			return false;
		else if (!(gameHelper.isSignedIn() && gameHelper.getApiClient().isConnected()))
			return false;
		
		try
		{
			Games.Leaderboards.submitScore(gameHelper.getApiClient(), LEADERBOARD_ID_RATING, score);
		}catch(Exception e) {
			Log.e(BattleCoreActivity.TAG, e.getMessage() == null ? "null" : e.getMessage());
		}	
		return true;
    }

    private void innerOpenLeaderboardExp()
    {
        // Both leaderboards share one request code, and onActivityResult takes no action for it.
        innerOpenLeaderboard(LEADERBOARD_ID_EXP, REQUEST_CODE_LEADERBOARD_UI);
    }
    private void innerOpenLeaderboardRating()
    {
        innerOpenLeaderboard(LEADERBOARD_ID_RATING, REQUEST_CODE_LEADERBOARD_UI);
    }


    private void innerOpenAchievements()
    {
    	try
    	{
	    	// If services are unavailable, the check may post an error dialog. A user who is not
	    	// signed in gets sign-in started, and a signed-in but disconnected client gets a
	    	// reconnect; in both cases the screen is not shown, so it must be opened again once
	    	// connected.
	    	if (gameHelper == null || !isGooglePlayServicesAvailable(true))
	    	 {
	    		 return;
	    	 }
	    	else if (!gameHelper.isSignedIn())
	    	{
	    		gameHelper.beginUserInitiatedSignIn();
	    	}
	    	else if (!gameHelper.getApiClient().isConnected())
	    	{
	            gameHelper.getApiClient().connect();
	        }
	    	else
	    		activity.startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), REQUEST_CODE_ACHIEVEMENTS_UI);
    	}catch(Exception e) {
    		Log.e(BattleCoreActivity.TAG, e.getMessage() == null ? "null" : e.getMessage());
    	}
    }
    
    private void innerOpenLeaderboard(String listName, int requestCode)
    {
    	try
    	{
	    	// Same order of checks as innerOpenAchievements: sign-in or reconnect comes before the
	    	// leaderboard screen is shown.
	    	if (gameHelper == null || !isGooglePlayServicesAvailable(true))
	    	 {
	    		 return;
	    	 }
	    	else if (!gameHelper.isSignedIn())
	    	{
	    		gameHelper.beginUserInitiatedSignIn();
	    	}
	    	else if (!gameHelper.getApiClient().isConnected())
	    	{
	            gameHelper.getApiClient().connect();
	        }
	    	else
	    	{
		    	activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(),
		                listName), requestCode);
	    	}
    	}catch(Exception e) {
    		Log.e(BattleCoreActivity.TAG, e.getMessage() == null ? "null" : e.getMessage());
    	}
    }
    
    // Return true if Google Play services is available and up-to-date on this device;
    //     false otherwise.
    // If showDialog is true, a dialog will be displayed to the user so that if the Google Play
    //     services are not installed or not up to date, an update or install can be initiated.
    private boolean isGooglePlayServicesAvailable(boolean showDialog)
    {
        // Below API level 9 this returns false without showing a dialog.
        if  (android.os.Build.VERSION.SDK_INT < 9)
        	return false;
        try
        {
	        final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.getApplicationContext());
	        Log.d(BattleCoreActivity.TAG, "isGooglePlayServicesAvailable = " + result);

	        // 0 is the Play services success code, ConnectionResult.SUCCESS.
	        if (result == 0)
	        {
	            // Yes, can connect to Games!
	            return true;
	        }
	        else  if (showDialog)
	        {
	            // No, can't connect... attempt to resolve the problem
	        	// getErrorDialog creates dialog that must run on UI thread
	        	BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
					
        			@Override
					public void run() {
			            // Creates a dialog for the user to interact with to fix the problem
				        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result, activity,
				                1);
				        // getErrorDialog may return null, in which case nothing is shown.
				        Log.d(BattleCoreActivity.TAG, "isGooglePlayServicesAvailable dialog is " + (errorDialog != null));
				        if (errorDialog != null)
					        errorDialog.show();
					}
				});

	        }
	        // Returns false at once; the dialog, when requested, appears later on the UI thread.
	        return false;
        }catch (Exception e)
        {
        	// Any exception, such as activity still being null, counts as unavailable.
        	return false;
        }
    }
    
    // Quests retrieval check
    public boolean retrieveQuestsImpl(boolean quiet)
    {
    	try
    	{
	    	Log.d(BattleCoreActivity.TAG, "GQ retrieveQuestsImpl");
			// Returns false only when not signed in or services are unavailable; after a caught
			// exception it still returns true.
			if (!isLoggedIn() || !isGooglePlayServicesAvailable(false))
			{
				Log.e(BattleCoreActivity.TAG, "GQ retrieveQuestsImpl not logged in or no GPS");
				return false;
			}
    	} catch(Exception e) {
    		Log.e(BattleCoreActivity.TAG, e.getMessage() == null ? "null" : e.getMessage());
		}
		return true;
    }
    
    private void incrementQuestsProgressImpl(List<GoogleQuest> quests)
    {
    	try
    	{
	    	Log.d(BattleCoreActivity.TAG, "GQ incrementQuestsProgressImpl");
			// The availability check passes false so that progress updates never pop up a dialog.
			if (!isLoggedIn() || !isGooglePlayServicesAvailable(false))
			{
				Log.e(BattleCoreActivity.TAG, "GQ incrementQuestsProgressImpl not logged in or no GPS");
				return;
			}
			// Each quest's event is incremented by its googleProgress; if an exception stops the
			// loop, increments already sent stay sent, and a null list ends up in the log.
			for(GoogleQuest quest : quests)
			{
				Log.d(BattleCoreActivity.TAG, "GQ increment event : " + quest.getEventId() + " by " + quest.getGoogleProgress());
				Games.Events.increment(gameHelper.getApiClient(), quest.getEventId(), quest.getGoogleProgress() );
			}
    	}catch(Exception e) {
    		Log.e(BattleCoreActivity.TAG, e.getMessage() == null ? "null" : e.getMessage());
    	}
    }
}
