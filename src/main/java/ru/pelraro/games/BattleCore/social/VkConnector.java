/*
 * Connects the game to VK through the VK SDK: it logs in with a fixed permission scope, reads
 * friend ids, likes and reposts posts and fetches users' photo_100 urls, and reports each result
 * to native code through JniBridge. loginActivityStarted blocks further login attempts from the
 * moment forceLogin launches the login until either onActivityResult callback clears it. An access
 * token tracker, started in onCreate, pushes the logged-in state to native code whenever the token
 * changes.
 */
package ru.pelraro.games.BattleCore.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.JniBridge;

public class VkConnector implements ISocialConnector {
    private static final String TAG = "VkConnector";

    /**
     * Passed to VKSdk.customInitialize in onCreate.
     */
    private int appId = 0;

    /**
     * Set once a login has been launched and cleared by either onActivityResult callback, so
     * repeated login calls in between do nothing.
     */
    private boolean loginActivityStarted = false;

    /**
     * Permissions requested on each login.
     */
    private static String[] VK_SCOPE = new String[]{
            "wall",
            "friends",
            "messages",
            "offline"
    };

    public VkConnector(int _appId) {
        appId = _appId;
    }

    /**
     * The flag is set only if VKSdk.login returns without throwing; after an exception it stays
     * false, so the next login call tries again.
     */
    private void forceLogin() {
        try {
            VKSdk.login(BattleCoreActivity.getActivity(), VK_SCOPE);

            loginActivityStarted = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void checkFriendsPermissions() {
    }

    @Override
    public void checkLikeForPost(String _postId) {
    }

    @Override
    public void checkShareForPost(String _postUrl) {
    }

    @Override
    public void getFriendsIds() {
        // A successful response has its "response" array joined with ';', e.g. [10, 20, 30] gives
        // "10;20;30" and an empty array gives ""; on error nothing is reported to native code.
        VKApi.friends().get(null).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                JSONArray data = response.json.optJSONArray("response");

                StringBuilder result = new StringBuilder();

                for (int index = 0; index < data.length(); ++index) {
                    result.append(data.optString(index));

                    if (index < (data.length() - 1)) {
                        result.append(";");
                    }
                }

                JniBridge.setFriendsIds(getSocialNetId().getId(), result.toString());
            }

            @Override
            public void attemptFailed(final VKRequest request, int attemptNumber, int totalAttempts) {
            }

            @Override
            public void onError(VKError vkError) {
            }
        });
    }

    @Override
    public SocialNetId getSocialNetId() {
        return SocialNetId.VK;
    }

    @Override
    public void getUserId() {
        // Reads the user id from the current access token and passes an empty string as the third
        // argument.
        JniBridge.setSocialNetUserId(getSocialNetId().getId(), VKSdk.getAccessToken().userId, "");
    }

    @Override
    public void inviteFriends(String _idsSeparatedBySemicolon) {
    }

    @Override
    public boolean isLoggedIn() {
        return VKSdk.isLoggedIn();
    }

    @Override
    public void likePost(final String _postId) {
        // The post id must have the form "owner_item": e.g. "-123_456" gives owner_id -123 and
        // item_id 456. An id without '_' or with non-numeric parts throws before any request is
        // sent.
        String[] ids = _postId.split("_");

        Long ownerId = Long.parseLong(ids[0]);
        Long itemId = Long.parseLong(ids[1]);

        VKRequest request = new VKRequest(
                "likes.add",
                VKParameters.from("owner_id", ownerId.toString(),
                        "item_id", itemId.toString(),
                        "type", "post")
        );

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // Native code gets the original post id with true on success and false on error.
                JniBridge.setPostLiked(getSocialNetId().getId(),
                        _postId,
                        true);
            }

            @Override
            public void onError(VKError vkError) {
                JniBridge.setPostLiked(getSocialNetId().getId(),
                        _postId,
                        false);
            }

            @Override
            public void attemptFailed(final VKRequest request, int attemptNumber, int totalAttempts) {
            }
        });
    }

    @Override
    public void loadPhotosForUsers(String _userIds) {
        // The id string is passed through unchanged as user_ids, and only the photo_100 field is
        // requested.
        VKParameters params = VKParameters.from("user_ids", _userIds, "fields", "photo_100");
        VKApi.users().get(params).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                final VKList<VKApiUser> lst = (VKList<VKApiUser>) response.parsedModel;

                StringBuilder result = new StringBuilder();
                for (int i = 0; i < lst.size(); ++i) {
                    VKApiUser usr = lst.get(i);

                    // Each user becomes "id,photo_100" and users are separated by ';', e.g.
                    // "1,url1;2,url2", so neither field may contain those separators.
                    result.append(usr.id).append(",").append(usr.photo_100);

                    if (i < (lst.size() - 1)) {
                        result.append(";");
                    }
                }

                JniBridge.loadUsersPhotosByUrls(getSocialNetId().getId(), result.toString());
            }

            @Override
            public void attemptFailed(final VKRequest request, final int attemptNumber, final int totalAttempts) {
            }

            @Override
            public void onError(VKError vkError) {
            }
        });
    }

    /**
     * There are three cases: a login already in progress does nothing, an existing session just
     * re-reports state 1, and otherwise a new login is launched.
     */
    @Override
    public void login() {
        if (loginActivityStarted) return;

        if (isLoggedIn()) {
            JniBridge.setSocialNetState(getSocialNetId().getId(), 1);
        } else {
            forceLogin();
        }
    }

    @Override
    public void logout() {
    }

    /**
     * Both callbacks only clear the in-progress flag; reporting the new login state is left to the
     * token tracker.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onError(VKError error) {
                loginActivityStarted = false;
            }

            @Override
            public void onResult(VKAccessToken res) {
                loginActivityStarted = false;
            }
        });
    }

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        // Tracking starts before the SDK is initialized, so the tracker is already active during
        // initialization.
        vkAccessTokenTracker.startTracking();

        VKSdk.customInitialize(Cocos2dxActivity.getContext(), appId, null);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSaveInstanceState(Bundle _outState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Reports state from isLoggedIn() as 1 or 0 rather than from the tokens passed in.
     */
    private VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken _oldToken, VKAccessToken _newToken) {
            JniBridge.setSocialNetState(getSocialNetId().getId(),
                    isLoggedIn() ? 1 : 0);
        }
    };

    @Override
    public void sendPicture(final String _picPath, String _text) {
    }

    @Override
    public void sendPost(String _text) {
    }

    @Override
    public void sharePost(final String _postUrl) {
        String[] ids = _postUrl.split("/");
        String id = ids[ids.length - 1];

        VKApi.wall().repost(VKParameters.from("object", id))
                .executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        // The full original URL, not the extracted segment, is reported back with
                        // the result.
                        JniBridge.setPostShared(getSocialNetId().getId(),
                                _postUrl, true);
                    }

                    @Override
                    public void onError(VKError vkError) {
                        JniBridge.setPostShared(getSocialNetId().getId(),
                                _postUrl,
                                false);
                    }

                    @Override
                    public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                    }
                });
    }
}
