/*
 * Connects the game's social layer to Facebook through the Facebook SDK. It covers login and
 * logout, Graph API lookups of the user id and friend ids, feed posts, Open Graph actions, likes,
 * shares, photo uploads, app invites and deep-link parsing. Results go back to native code through
 * JniBridge calls keyed by this network's numeric id. onCreate must run first: it initializes the
 * SDK, creates the callback manager that onActivityResult feeds, and registers mainLoginCallback,
 * which fans every login outcome out to the queued login callbacks. Each publishing call goes
 * through executeWithPublishPermissions, which runs the work at once when the token already grants
 * publish_actions and otherwise queues it behind a publish-permission login.
 */
package ru.pelraro.games.BattleCore.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequest.Callback;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.JniBridge;
import ru.pelraro.mrgservice.MRGSUsers;

public class FacebookConnector implements ISocialConnector {
	private static final String facebookTag = "facebook";

	private static final boolean ASK_FOR_PERMISSIONS = false;

	private static final List<String> PUBLISH_PERMISSIONS =  Arrays.asList("publish_actions");
	private static final List<String> READ_PERMISSIONS  =  Arrays.asList("user_friends");


	/**
	 * Static, so every instance shares them. Each public lookup resets its counter to zero and
	 * each error response adds one. Retrying stops once the count passes 3, so the initial request
	 * plus at most three retries are sent: errors 1 to 3 retry, and error 4 is logged.
	 */
	static int GET_FRIENDS_IDS_FAILURE_COUNT = 0;
	static int GET_USER_ID_FAILURE_COUNT = 0;
	/**
	 * Blocks a second read-permission login while one is pending. Each branch of mainLoginCallback
	 * clears it, and so does logout.
	 */
	boolean isLoggingIn = false;
	boolean requestFriendsAfterLoggedIn = false;

	private String applicationName;
	private CallbackManager callbackManager;

	/**
	 * One-shot queue. mainLoginCallback passes each outcome to every entry and then clears the
	 * list, so an entry runs at most once and only for the next login result.
	 */
	private ArrayList<FacebookCallback<LoginResult>> loginCallbacks = new ArrayList<FacebookCallback<LoginResult>>();

	public FacebookConnector(String applicationName) {
		this.applicationName = applicationName;
	}


	/**
	 * Exceptions thrown by the callable are printed and swallowed on both paths. If the login is
	 * canceled or fails, the work never runs and only a debug log records it.
	 */
	private void executeWithPublishPermissions(final Callable<Void> onSuccess){
		if(hasPublishPermissions()) {
			try{
				onSuccess.call();
			}catch (Exception e){
				e.printStackTrace();
			}
			return;
		}
		// The callback is queued before the login starts so that mainLoginCallback finds it when
		// the result arrives. Any login result reaches it, including one from a read-permission
		// login.
		addLoginCallback(new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
                try{
                    onSuccess.call();
                }catch (Exception e){
                    e.printStackTrace();
                }
			}

			@Override
			public void onCancel() {
				Log.d(facebookTag, "publish permissions request canceled");
			}

			@Override
			public void onError(FacebookException e) {
				Log.d(facebookTag, "publish permissions request failed!");
				e.printStackTrace();
			}
		});
        LoginManager.getInstance().logInWithPublishPermissions(BattleCoreActivity.getActivity(), PUBLISH_PERMISSIONS);
	}

	/**
	 * Without a current access token there are no permissions. Only granted permissions are compared.
	 */
	private boolean hasPublishPermissions() {
        // declined permissions are not checked here
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && token.getPermissions().containsAll(PUBLISH_PERMISSIONS);
	}

	private static boolean isSubsetOf(Collection<String> potentialSubset,
									  Collection<String> actualSubset) {
		for (String string : potentialSubset) {
			if (!actualSubset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A null error returns false. Success callbacks can therefore pass response.getError()
	 * straight in and log nothing.
	 */
	private boolean isUnrecoverableError(FacebookRequestError error){
		// errors caused by EOFException are treated as recoverable and retried
		if (error == null) return false;
		if (error.getException() == null || error.getException().getCause() == null || !(error.getException().getCause() instanceof EOFException)){
			return true;
		}
		return false;
	}

	/**
	 * Sends an asynchronous GET to me/friends with the current token, and retries by calling
	 * itself from the callback. Only the data array of this one response is read; no further pages
	 * are requested.
	 */
	private void retryGetFriendsIds(){
		Callback requestCallback = new Callback() {
			public void onCompleted(GraphResponse response) {
				FacebookRequestError error = response.getError();
				if (error != null) {
					GET_FRIENDS_IDS_FAILURE_COUNT++;
					if (isUnrecoverableError(error) || GET_FRIENDS_IDS_FAILURE_COUNT > 3){
						Log.e(facebookTag, "requesting friends failed: " + error.getErrorMessage());
					} else {
						retryGetFriendsIds();
					}
				} else {
					try {
						JSONArray jsonArray = response.getJSONObject().getJSONArray("data");

						// Joins the "id" of each entry, each followed by a semicolon. Ids 11 and
						// 22 give "11;22;", and an empty array gives an empty string, which is
						// still sent to native code.
						StringBuilder ids = new StringBuilder();
						for(int i = 0; i < jsonArray.length(); ++i) {
							JSONObject arrayElement = jsonArray.getJSONObject(i);
							String id = arrayElement.getString("id");
							ids.append(id);
							ids.append(';');
						}
						String answer = ids.toString();
						JniBridge.setFriendsIds(getSocialNetId().getId(), answer);
						Log.d(facebookTag, "getFriendsIds: " + answer);

					} catch (JSONException e) {
						// A missing data array or id field ends here with no retry and no native
						// callback.
						Log.d(facebookTag, "getFriendsIds: " + "bad response format");
					}
				}
			}
		};

		GraphRequest requestFriends = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/friends", null, HttpMethod.GET, requestCallback);
		requestFriends.executeAsync();
	}

	/**
	 * Requests "me" limited to the id field and retries on recoverable errors in the same way as
	 * the friends lookup.
	 */
	private void retryGetUserId(){
		Callback requestCallback = new Callback() {
			public void onCompleted(GraphResponse response) {
				FacebookRequestError error = response.getError();
				if (error != null) {
					GET_USER_ID_FAILURE_COUNT++;
					if (isUnrecoverableError(error) || GET_USER_ID_FAILURE_COUNT > 3) {
						Log.e(facebookTag, "requesting user profile failed: " + error.getErrorMessage());
					} else {
						retryGetUserId();
					}
				} else {
					try {
						JSONObject json = response.getJSONObject();
						String userId = json.getString("id");
						// Native code receives both the id from the response and the user id held
						// by the current token.
						JniBridge.setSocialNetUserId(getSocialNetId().getId(), userId, AccessToken.getCurrentAccessToken().getUserId());
						Log.d(facebookTag, "getUserId: " + userId);

					} catch (final JSONException e) {
						Log.e(facebookTag, "getUserId: " + "bad response format");
					}
				}
			}
		};
		Bundle params = new Bundle();
		params.putString("fields", "id");
		new GraphRequest(AccessToken.getCurrentAccessToken(), "me", params, HttpMethod.GET, requestCallback).executeAsync();
	}

	/**
	 * A missing key throws JSONException before any request is made, and that exception propagates
	 * to sendPost. The action is posted to me/<applicationName>:<action>, with one parameter named
	 * by objectName whose value is objectUrl. For example, applicationName "game", action "win"
	 * and objectName "level" give path "me/game:win" with parameter level=<objectUrl>.
	 */
	private void sendAction(JSONObject json) throws JSONException {
		Log.d(facebookTag, "(java sendAction) try to send og action");
		final String action = json.getString("action");
		final String objectName = json.getString("objectName");
		final String objectUrl = json.getString("objectUrl");


		executeWithPublishPermissions(new Callable<Void>() {
			@Override
			public Void call() {
				Callback sendActionCallback = new Callback() {
					public void onCompleted(GraphResponse response) {
						Log.d(facebookTag, "(java sendActionCallback) response received:");
						Log.d(facebookTag, response.toString());
					}
				};

				String graphPath = "me/" + applicationName + ":" + action;
				Bundle params = new Bundle();
				params.putString(objectName, objectUrl);
				new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, params, HttpMethod.POST, sendActionCallback).executeAsync();

				Log.d(facebookTag, "(java sendAction) send action.");
				return null;
			}
		});

	}


	void addLoginCallback(FacebookCallback<LoginResult> actionOnLoginCallback) {
		loginCallbacks.add(actionOnLoginCallback);
	}

	@Override
	public void checkFriendsPermissions() {
		requestFriendsAfterLoggedIn = true;
	}

	@Override
	public void getFriendsIds() {
		// The counter is reset before the first request so that each call starts with a fresh
		// retry budget. Because it is static, overlapping calls share and reset the same budget.
		GET_FRIENDS_IDS_FAILURE_COUNT = 0;
		retryGetFriendsIds();
	}

	@Override
	public SocialNetId getSocialNetId() {
		return SocialNetId.FACEBOOK;
	}

	@Override
	public void getUserId() {
		GET_USER_ID_FAILURE_COUNT = 0;
		retryGetUserId();
	}


	@Override
	public void inviteFriends(String message) {
		// When the dialog can't be shown, the method returns without any native callback.
		if(!AppInviteDialog.canShow()){
			Log.e(facebookTag, "can't show app invites dialog");
			return;
		}

		AppInviteContent.Builder builder = new AppInviteContent.Builder();

		// The app link ends with the current MRGS user id, so the link an invitee receives carries
		// the inviter's id.
		String url = "http://203.0.113.10/facebook/jc/deep_link/"+ MRGSUsers.instance().getCurrentUserId();
		builder.setApplinkUrl(url);
		AppInviteContent content = builder.build();
		AppInviteDialog.show(BattleCoreActivity.getActivity(), content);
	}

	@Override
	public boolean isLoggedIn() {
		// Only checks that a current token exists; its expiry is not checked here.
		return AccessToken.getCurrentAccessToken() != null;
	}

	@Override
	public void likePost(final String postId) {
		// Expects an id of two parts joined by an underscore and likes the second part: "123_456"
		// likes object "456". An id without an underscore throws ArrayIndexOutOfBoundsException
		// here, before any request.
		String[] id_parts = postId.split("_");
		final String objectId = id_parts[1];

		executeWithPublishPermissions(new Callable<Void>() {
			@Override
			public Void call() {
				Callback likeCallback = new Callback() {
					public void onCompleted(GraphResponse response) {
						FacebookRequestError error = response.getError();
						if (error == null) {
							// Both outcomes are posted through runOnGLThread, so the native
							// callback runs on the game's GL thread and not on the SDK callback
							// thread.
							BattleCoreActivity.getActivity().runOnGLThread(new Runnable() {

								@Override
								public void run() {
									JniBridge.setPostLiked(getSocialNetId().getId(), postId, true);
								}
							});
						} else {
							Log.e(facebookTag, "liking post failed: " + error.getErrorMessage());
							BattleCoreActivity.getActivity().runOnGLThread(new Runnable() {
								@Override
								public void run() {
									JniBridge.setPostLiked(getSocialNetId().getId(), postId, false);
								}
							});
						}
					}
				};
				new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + objectId + "/likes", null, HttpMethod.POST, likeCallback).executeAsync();
				return null;
			}
		});
	}

	@Override
	public void loadPhotosForUsers(String user_ids) {

	}

	@Override
	public void login() {
		Log.d(facebookTag, "login start");
        // Returns silently when already logged in or when a login is pending, and reports no state
        // to native code in either case. Otherwise the result arrives through mainLoginCallback
        // once onActivityResult forwards it.
        if(isLoggedIn()) {
            return;
        }

        if(isLoggingIn){
            return;
        }
        isLoggingIn = true;

        LoginManager.getInstance().logInWithReadPermissions(BattleCoreActivity.getActivity(), READ_PERMISSIONS);
	}

	@Override
	public void logout() {
		Log.d(facebookTag, "logout start");
		if(!isLoggedIn()) {
			Log.d(facebookTag, "already logout");
			return;
		}
		// Native code is not told about the new state here; onStart reports it later.
		isLoggingIn = false;
		LoginManager.getInstance().logOut();
	}


	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// callbackManager is only created in onCreate, so this must not run before onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle bundle) {

		// The SDK is initialized before the callback manager is created and before LoginManager is
		// used.
		FacebookSdk.sdkInitialize(Cocos2dxActivity.getContext());
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager, mainLoginCallback);
		// call from deep link
		Uri targetUrl = BattleCoreActivity.getActivity().getIntent().getData();
		if (targetUrl != null){
			try{
				String scheme_changed_url = targetUrl.toString();
				String[] scheme = scheme_changed_url.split(Pattern.quote("://"));
				final String actionUrl = scheme[1].split(Pattern.quote("?"))[0];
				Log.d(facebookTag, "url from facebook: "+ actionUrl);
			    setActionFromFacebook(actionUrl);
			}catch (Exception e){
				Log.e(facebookTag, "failed to parse url: " + targetUrl);
			}
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		// Activates app-event logging on every resume.
		AppEventsLogger.activateApp(BattleCoreActivity.getActivity().getApplication());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onStart() {
		// Reports the login state to native code as 1 or 0 each time the activity starts.
		JniBridge.setSocialNetState(getSocialNetId().getId(), isLoggedIn() ? 1 : 0);
	}

	@Override
	public void onStop() {
	}

	@Override
	public void sendPicture(final String message, final String filepath) {
		Log.d(facebookTag, "(java sendPicture) try to send picture");

		executeWithPublishPermissions(new Callable<Void>() {
			@Override
			public Void call() {
				Callback sendPictureCallback = new Callback() {
					public void onCompleted(GraphResponse response) {
						Log.d(facebookTag, "(java sendPictureCallback) response received:");
						Log.d(facebookTag, response.toString());

						FacebookRequestError error = response.getError();
						// Success passes a null error and is not logged. Errors caused by
						// EOFException also count as recoverable, but this upload is never
						// retried.
						if (isUnrecoverableError(error)) {
							Log.e(facebookTag, "uploading photo failed: " + error.getErrorMessage());
						}
					}
				};

				Bundle params = new Bundle();
				params.putString("message", message);

				File file = new File(filepath);
				// The buffer is sized from the file length, cast to int, and filled with a single
				// read. A missing file or an I/O error prints the trace and returns without
				// sending a request or notifying native code.
				byte[] bytes = new byte[(int) file.length()];
				BufferedInputStream buf;
				try {
					buf = new BufferedInputStream(new FileInputStream(file));
					buf.read(bytes, 0, bytes.length);
					buf.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

				params.putByteArray("picture", bytes);

				new GraphRequest(AccessToken.getCurrentAccessToken(), "me/photos", params, HttpMethod.POST, sendPictureCallback).executeAsync();

				return null;
			}
		});

	}

	@Override
	public void sendPost(String message) {

		// Invalid JSON or a missing required key is logged together with the raw message; nothing
		// is posted.
		try {
			sendPostUnsafe(message);
		} catch (JSONException e) {
			Log.d(facebookTag, "failed sending post: " + message);
			e.printStackTrace();
		}
	}

	/**
	 * The message must be a JSON object with a "type". "og_action" is delegated to sendAction. Any
	 * other type requires title, caption, description and icon, while link is optional. All fields
	 * are read before executeWithPublishPermissions runs, so format errors surface synchronously
	 * to the caller.
	 */
	public void sendPostUnsafe(String message) throws JSONException {
		final JSONObject json = new JSONObject(message);

		String post_type = json.getString("type");
		if(post_type.equals("og_action")) {
			Log.d(facebookTag, "(java sendPost) post is og action");
			sendAction(json);
			return;
		}

		final String title = json.getString("title");
		final String caption = json.getString("caption");
		final String description = json.getString("description");
		final String icon = json.getString("icon");
		final String link = json.has("link") ? json.getString("link") : null;

		executeWithPublishPermissions(new Callable<Void>() {
			@Override
			public Void call() {
				Callback sendPostCallback = new Callback() {
					public void onCompleted(GraphResponse response) {
						Log.d(facebookTag, "(java sendPostCallback) response received:");
						Log.d(facebookTag, response.toString());

						FacebookRequestError error = response.getError();
						if (isUnrecoverableError(error)) {
							Log.e(facebookTag, "sending post failed: " + error.getErrorMessage());
						}
					}
				};

				Bundle params = new Bundle();
				params.putString("name", title);
				params.putString("caption", caption);
				params.putString("description", description);
				params.putString("picture", icon);
				// The link parameter is sent only when it is present and not empty.
				if(link != null && link.length() > 0) {
					params.putString("link", link);
				}

				new GraphRequest(AccessToken.getCurrentAccessToken(), "me/feed", params, HttpMethod.POST, sendPostCallback).executeAsync();
				return null;
			}
		});

	}

	@Override
	public void sharePost(final String postUrl) {

		// Posts the URL to the feed as a link and reports success or failure to native code on the
		// GL thread, as likePost does.
		executeWithPublishPermissions(new Callable<Void>() {
			@Override
			public Void call() {
				Callback shareCallback = new Callback() {
					public void onCompleted(GraphResponse response) {
						FacebookRequestError error = response.getError();
						if (error == null) {
							BattleCoreActivity.getActivity().runOnGLThread(new Runnable() {

								@Override
								public void run() {
									JniBridge.setPostShared(getSocialNetId().getId(), postUrl, true);
								}
							});
						} else {
							Log.e(facebookTag, "sharing post failed: " + error.getErrorMessage());
							BattleCoreActivity.getActivity().runOnGLThread(new Runnable() {

								@Override
								public void run() {
									JniBridge.setPostShared(getSocialNetId().getId(), postUrl, false);
								}
							});
						}
					}
				};

				Bundle params = new Bundle();
				params.putString("link", postUrl);
				new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/feed", params, HttpMethod.POST, shareCallback).executeAsync();

				return null;
			}
		});
	}

	/**
	 * Each outcome clears isLoggingIn, reports the current token state (so a cancel after an
	 * earlier login still reports 1), forwards the outcome to the queued callbacks and then
	 * empties the queue.
	 */
	private FacebookCallback<LoginResult> mainLoginCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {
            isLoggingIn = false;
			JniBridge.setSocialNetState(getSocialNetId().getId(), isLoggedIn()?1:0);
			for(FacebookCallback<LoginResult> callback : loginCallbacks) {
				callback.onSuccess(loginResult);
			}
			loginCallbacks.clear();
		}

		@Override
		public void onCancel() {
            isLoggingIn = false;
			JniBridge.setSocialNetState(getSocialNetId().getId(), isLoggedIn()?1:0);
			for(FacebookCallback<LoginResult> callback : loginCallbacks) {
				callback.onCancel();
			}
			loginCallbacks.clear();
		}

		@Override
		public void onError(FacebookException exception) {
            isLoggingIn = false;
			JniBridge.setSocialNetState(getSocialNetId().getId(), isLoggedIn()?1:0);
			for(FacebookCallback<LoginResult> callback : loginCallbacks) {
				callback.onError(exception);
			}
			loginCallbacks.clear();
		}

	};

	private LinkedList<String> delayedPosts = new LinkedList<String>();

	@Override
	public void checkLikeForPost(String url) {
	}

	@Override
	public void checkShareForPost(String url) {
	}

	/**
	 * Implemented in native code; receives the deep-link path parsed in onCreate.
	 */
	private static native void setActionFromFacebook(String action);
}
