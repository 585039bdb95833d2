package ru.pelraro.games.BattleCore.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vk.sdk.a.a_2;
import com.vk.sdk.a.c_2;
import com.vk.sdk.a.d;
import com.vk.sdk.a.j;
import com.vk.sdk.a.k;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.f;
import com.vk.sdk.g;
import com.vk.sdk.h;
import com.vk.sdk.l;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.JniBridge;

/**
 * VK connector; many requests are no-ops, and results are reported to native code through
 * JniBridge callbacks.
 */
public class VkConnector implements ISocialConnector {
    private static final String TAG = "VkConnector";

    private int appId = 0;

    /**
     * Set once the login activity is launched and cleared on any activity result, so a second
     * login request cannot open a second login screen.
     */
    private boolean loginActivityStarted = false;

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
     * loginActivityStarted is set only if the launch call returns without throwing; a failed
     * launch leaves it false so login can be retried.
     */
    private void forceLogin() {
        try {
            l.a(BattleCoreActivity.getActivity(), VK_SCOPE);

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
        // Reports friend ids joined with ';', e.g. ids 5, 7, 9 become "5;7;9". Errors are not
        // reported back.
        a_2.a().a(null).a(new j.b_2() {
            @Override
            public void onComplete(k response) {
                // A missing "response" array makes data null and the loop below throws.
                JSONArray data = response.b.optJSONArray("response");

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
            public void attemptFailed(final j request, int attemptNumber, int totalAttempts) {
            }

            @Override
            public void onError(c_2 vkError) {
            }
        });
    }

    @Override
    public SocialNetId getSocialNetId() {
        return SocialNetId.VK;
    }

    @Override
    public void getUserId() {
        JniBridge.setSocialNetUserId(getSocialNetId().getId(), l.b().d, "");
    }

    @Override
    public void inviteFriends(String _idsSeparatedBySemicolon) {
    }

    @Override
    public boolean isLoggedIn() {
        return l.f();
    }

    @Override
    public void likePost(final String _postId) {
        // Expects "owner_item", e.g. "-12_34" gives owner -12 and item 34; without '_' or with
        // non-numeric parts this throws before any request is sent.
        String[] ids = _postId.split("_");

        Long ownerId = Long.parseLong(ids[0]);
        Long itemId = Long.parseLong(ids[1]);

        j request = new j(
                "likes.add",
                d.a("owner_id", ownerId.toString(),
                        "item_id", itemId.toString(),
                        "type", "post")
        );

        // Native code is told the result on both success and error, so it never waits on a like
        // that failed.
        request.a(new j.b_2() {
            @Override
            public void onComplete(k response) {
                JniBridge.setPostLiked(getSocialNetId().getId(),
                        _postId,
                        true);
            }

            @Override
            public void onError(c_2 vkError) {
                JniBridge.setPostLiked(getSocialNetId().getId(),
                        _postId,
                        false);
            }

            @Override
            public void attemptFailed(final j request, int attemptNumber, int totalAttempts) {
            }
        });
    }

    @Override
    public void loadPhotosForUsers(String _userIds) {
        // Requests the 100-pixel photo field for the given user ids.
        d params = d.a("user_ids", _userIds, "fields", "photo_100");
        a_2.c().a(params).a(new j.b_2() {
            @Override
            public void onComplete(k response) {
                final VKList<VKApiUser> lst = (VKList<VKApiUser>) response.d;

                StringBuilder result = new StringBuilder();
                for (int i = 0; i < lst.size(); ++i) {
                    VKApiUser usr = lst.get(i);

                    // Each user becomes "c,k" and users are separated by ';', e.g.
                    // "1,url1;2,url2", so neither field may contain those separators.
                    result.append(usr.c).append(",").append(usr.k);

                    if (i < (lst.size() - 1)) {
                        result.append(";");
                    }
                }

                JniBridge.loadUsersPhotosByUrls(getSocialNetId().getId(), result.toString());
            }

            @Override
            public void attemptFailed(final j request, final int attemptNumber, final int totalAttempts) {
            }

            @Override
            public void onError(c_2 vkError) {
            }
        });
    }

    @Override
    public void login() {
        // Ignores login while a login activity is already open.
        if (loginActivityStarted) return;

        // Already logged in: just confirm state 1 to native code instead of reopening login.
        if (isLoggedIn()) {
            JniBridge.setSocialNetState(getSocialNetId().getId(), 1);
        } else {
            forceLogin();
        }
    }

    @Override
    public void logout() {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Both outcomes clear the flag so a later login request is accepted.
        l.a(requestCode, resultCode, data, new h<f>() {
            @Override
            public void onError(c_2 error) {
                loginActivityStarted = false;
            }

            @Override
            public void onResult(f res) {
                loginActivityStarted = false;
            }
        });
    }

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        // Tracking starts before SDK initialisation so token changes made during initialisation
        // are reported.
        vkAccessTokenTracker.startTracking();

        l.a(Cocos2dxActivity.getContext(), appId, null);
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
     * Any token change, including logout or expiry, re-sends the current login state to native
     * code.
     */
    private g vkAccessTokenTracker = new g() {
        @Override
        public void onVKAccessTokenChanged(f _oldToken, f _newToken) {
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
        // Uses the last '/'-separated segment of the URL as the object id, e.g. ".../wall-1_2"
        // gives "wall-1_2"; a trailing '/' yields an empty id.
        String[] ids = _postUrl.split("/");
        String id = ids[ids.length - 1];

        a_2.d().b(d.a("object", id))
                .a(new j.b_2() {
                    @Override
                    public void onComplete(k response) {
                        JniBridge.setPostShared(getSocialNetId().getId(),
                                _postUrl, true);
                    }

                    @Override
                    public void onError(c_2 vkError) {
                        JniBridge.setPostShared(getSocialNetId().getId(),
                                _postUrl,
                                false);
                    }

                    @Override
                    public void attemptFailed(j request, int attemptNumber, int totalAttempts) {
                    }
                });
    }
}
