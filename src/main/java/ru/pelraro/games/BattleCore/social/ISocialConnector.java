package ru.pelraro.games.BattleCore.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Common interface that each social network connector implements. The activity forwards its
 * lifecycle callbacks through it, and most requests report results asynchronously instead of
 * returning them.
 */
public interface ISocialConnector 
{
	// Return true if logged in
	boolean isLoggedIn();
	// Identifier of the social net
	SocialNetId getSocialNetId();
	
	// Log in, if not logged
	void login();
	void logout();
	
	// Send post/picture to the social net
	void sendPost(String message);
	void sendPicture(String message, String photoPath);
	
	// Open invite friends interface, if can
	void inviteFriends(String message);
	
	// Request internal social net id of the current user
	void getUserId();
	
	// Request friends names, ids and any other available info
	void getFriendsIds();
	
	// Check if all the required permissions were granted previously
	void checkFriendsPermissions();
	
	// Send like request to page
	void likePost(String address);
	// Check the last request result
	void checkLikeForPost(String address);
	
	// Send share request to page
	void sharePost(String address);
	// Check the last request result
	void checkShareForPost(String address);
	
	// Request the list of photo urls for the specified user(s)
	void loadPhotosForUsers(final String ids);
	
	// Callbacks for activity
	void onCreate(Bundle savedInstanceState);
	void onResume();
	void onPause();
	void onDestroy();
	void onSaveInstanceState(Bundle outState);
	/**
	 * The connector receives every result and can ignore request codes it did not start.
	 */
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	void onStart();
	void onStop();
}
