/*
 * Links native game code to Java-side services. The native declarations report social-network
 * results, permission-check state and application stop to the native library. The Java methods
 * take requests as integer network ids and strings. Most of them wrap the request in a
 * SocialHelperMessage with a request code, the network id and an optional string payload, then
 * dispatch it through the shared dispatcher to whatever handlers are registered. The rest forward
 * work to the activity on the UI thread, or query the privacy and video helpers synchronously on
 * the caller's thread.
 */
package ru.pelraro.games.BattleCore;

import java.util.List;

import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;
import ru.pelraro.games.BattleCore.messages.SocialHelperMessage;
import ru.pelraro.games.BattleCore.messages.TutorialCompleteMessage;
import ru.pelraro.mrgservice.MRGSGDPR;
import ru.pelraro.mrgservice.MRGService;

public class JniBridge
{
	public static native void onApplicationStopped();

	public static native void setSocialNetUserId(int socialNet, String userId, String token);

	public static native void setSocialNetState(int socialNet, int state);

	public static native void setFriendsIds(int socialNet, String result);

	public static native void setSocialError(String msg);

	public static native void friendsWasInvited(int socialNet);

	public static native void friendsWasInvitedEx(int socialNet, String result);

	public static native void loadUsersPhotosByUrls(int socialNet, String result);

	public static native boolean isPlayerOnDefaultLocation();
	
	public static native void setPostLiked(int socialNet, String postId, boolean value);
	
	public static native void setPostShared(int socialNet, String postId, boolean value);
	
	public static native void setCheckingAndroidPermissions(boolean isChecking);

	public static void tutorialCompleted()
	{
		// Completion is broadcast as a custom message; this method does not act on it itself.
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(new TutorialCompleteMessage());
	}

	public static void sendPictureToGallery(final String filepath)
	{
		// The path is passed unchanged to the activity on the UI thread.
		BattleCoreActivity.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				BattleCoreActivity.getActivity().sendPictureToGallery(filepath);
			}
		});
	}
	
	public static void checkMRGSIntegration()
	{
		MRGService.instance().checkIntegration();
	}

	// Check permissions
	public static void checkPermissions()
	{
		// The list is fetched on the caller's thread. When it is empty, the method returns before
		// the native checking flag is set.
		final List<String> permissionsList = BattleCoreActivity.getActivity().getPermissions();
		if (permissionsList.isEmpty())
		{
			return;
		}

		// The flag is set before the request is posted, so the native side sees a check in
		// progress at once. This method only ever sets it to true.
		setCheckingAndroidPermissions(true);

		BattleCoreActivity.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The two strings are passed to the activity exactly as given.
				BattleCoreActivity.getActivity().checkPermissions(permissionsList, "LID Android permissions descr", "LID Android permissions canceled");
			}
		});
	}

	// Private information protection
	public static void setUserChangedCCPAPrefrences(boolean isAgree)
	{
		// Agreement maps to 0 and refusal to 1. getCurrentCCPAUserPrefrences reverses the same
		// mapping, returning true only for 0.
		MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR().setUserChangedCCPAPreferences(BattleCoreActivity.getActivity(), isAgree ? 0 : 1);
	}

	public static boolean shouldShowCCPAButton()
	{
		// Answered synchronously on the caller's thread, without posting to the UI thread.
		return MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR().shouldShowCCPAButton(BattleCoreActivity.getActivity());
	}

	public static boolean getCurrentCCPAUserPrefrences()
	{
		return MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR().getCurrentCCPAUserPreference(BattleCoreActivity.getActivity()) == 0;
	}

	public static void getFriendsIds(final int socialNet)
	{
		// Requests that need only the network id carry a null payload.
		final SocialHelperMessage message = new SocialHelperMessage(SocialHelperMessage.GET_FRIENDS_IDS_REQUEST_FROM_USER, socialNet, null);
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
	}

	public static void inviteFriends(final int socialNet, final String usersIds)
	{
		// The ids travel as one string, whose format is left to the message handlers.
		final SocialHelperMessage message = new SocialHelperMessage(SocialHelperMessage.INVITE_FRIEND_REQUEST_FROM_USER, socialNet, usersIds);
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
	}

	public static void loadPhotosForUsers(final int socialNet, final String usersUrls)
	{
		final SocialHelperMessage message = new SocialHelperMessage(SocialHelperMessage.LOAD_PHOTOS_FOR_USERS, socialNet, usersUrls);
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
	}

	public static void logout(final int socialNet)
	{
		final SocialHelperMessage message = new SocialHelperMessage(SocialHelperMessage.LOGOUT, socialNet, null);
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
	}

	public static void login(final int socialNet)
	{
		final SocialHelperMessage message = new SocialHelperMessage(SocialHelperMessage.LOGIN_REQUEST_FROM_USER, socialNet, null);
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
	}

	public static void getUserId(final int socialNet)
	{
		final SocialHelperMessage message = new SocialHelperMessage(SocialHelperMessage.GET_USER_ID_REQUEST_FROM_USER, socialNet, null);
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
	}
	
	public static void checkLikeForPost(final int socialNet, final String postId)
	{
		final SocialHelperMessage message = new SocialHelperMessage(SocialHelperMessage.CHECK_LIKE_FOR_POST_REQUEST_FROM_USER, socialNet, postId);
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
	}
	
	public static void likePost(final int socialNet, final String postId)
	{
		final SocialHelperMessage message = new SocialHelperMessage(SocialHelperMessage.LIKE_POST_REQUEST_FROM_USER, socialNet, postId);
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
	}
	
	public static void checkShareForPost(final int socialNet, final String postId)
	{
		final SocialHelperMessage message = new SocialHelperMessage(SocialHelperMessage.CHECK_SHARE_FOR_POST_REQUEST_FROM_USER, socialNet, postId);
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
	}
	
	public static void sharePost(final int socialNet, final String postId)
	{
		final SocialHelperMessage message = new SocialHelperMessage(SocialHelperMessage.SHARE_POST_REQUEST_FROM_USER, socialNet, postId);
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
	}
	
	public static void sendPost(final int socialNet, final String text)
	{
		final SocialHelperMessage message = new SocialHelperMessage(SocialHelperMessage.SEND_POST_REQUEST_FROM_USER, socialNet, text);
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
	}
	
	public static void checkFriendsPermissions(final int socialNet)
	{
		final SocialHelperMessage message = new SocialHelperMessage(SocialHelperMessage.CHECK_FRIENDS_PERMISSIONS, socialNet, null);
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
	}

	public static void sendPictureToSocialNet(final int socialNet, final String picture_path, final String text) {
		// The four-argument constructor carries both the picture path and the accompanying text.
		final SocialHelperMessage message = new SocialHelperMessage(SocialHelperMessage.SEND_PICTURE, socialNet, picture_path, text);
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
	}
	
	public static void showSupersonicVideo(final String placement_name) {
		BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The helper is looked up when the runnable executes on the UI thread.
				BattleCoreActivity.getActivity().getSuperSonicHelper().showRewardedVideo(placement_name);
			}});
	}

	public static boolean isAvailableSupersonicVideo() {
		// Queried synchronously on the caller's thread, unlike showSupersonicVideo, which posts to
		// the UI thread.
		return BattleCoreActivity.getActivity().getSuperSonicHelper().isVideoAvailable();
	}
	
	/**
	 * These three methods have empty bodies, so calling them has no effect.
	 */
	public static void showFyberOffers(){}
	
	public static void showSupersonicOffers(){}

	public static void showFyberVideo(){}
}
