/*
 * Exercises the Facebook and VK paths of JniBridge, network 4 checked against AccessToken and
 * GraphRequest edges and network 3 against VKRequest edges, and what the game is told back through
 * NativeGame.told. The static helpers resetStandIns, start, idle and answerLogin are shared with
 * GooglePlusConnectorTest, and are used in that order: reset, start an activity, then answer each
 * login screen it opens. GraphRequest.edge and VKRequest.edge are seeded with data before requests
 * and read afterwards to see what was posted.
 */
package ru.pelraro.games.BattleCore.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKRequest;

import org.cocos2dx.lib.NativeGame;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.JniBridge;

@RunWith(RobolectricTestRunner.class)
public class SocialHelperTest {
    private BattleCoreActivity activity;

    /**
     * Clears the Facebook token, the stored Graph and VK data and NativeGame's record, so each
     * test begins logged out with nothing told.
     */
    static void resetStandIns() {
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.GRAPH.clear();
        VKSdk.logout();
        VKRequest.STORE.clear();
        NativeGame.reset();
    }

    static BattleCoreActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume; idle then runs the work it
        // posted to the main looper.
        BattleCoreActivity a = Robolectric.buildActivity(BattleCoreActivity.class, intent).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the last login screen the activity opened, as the user completing (userId) or cancelling (null) it. */
    static void answerLogin(Activity a, String userId) {
        // Taking the pending request off the queue means each login screen is answered only once;
        // on cancel the result carries no data.
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        Intent data = userId == null ? null : new Intent().putExtra("user_id", userId).putExtra("authAccount", userId);
        shadowOf(a).receiveResult(login.intent, userId == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        // idle lets any work posted by the result run before the caller checks.
        idle();
    }

    @Before
    public void setUp() throws Exception {
        resetStandIns();
        activity = start(new Intent(Intent.ACTION_MAIN));
        // Reset after start so messages sent during startup do not appear in the tests' lists.
        NativeGame.reset();
    }

    @Test
    public void facebookLoginIsCancelledOrCompletedAndLogoutEndsIt() {
        JniBridge.login(4);
        answerLogin(activity, null);
        assertEquals(Arrays.asList("JniBridge.setSocialNetState(4, 0)"), NativeGame.told("JniBridge"));

        // There is no reset between the two attempts, so the list below keeps the earlier state 0
        // ahead of state 1.
        JniBridge.login(4);
        answerLogin(activity, "42");
        assertEquals(Arrays.asList("JniBridge.setSocialNetState(4, 0)", "JniBridge.setSocialNetState(4, 1)"), NativeGame.told("JniBridge"));
        assertEquals("42", AccessToken.getCurrentAccessToken().getUserId());

        JniBridge.logout(4);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void facebookRequestsReachTheGame() throws Exception {
        loginFacebookWithPublish("42");
        // Friends 7 and 8 come back as 7;8; with a trailing separator, unlike the VK list in
        // vkLoginAndRequestsReachTheGame.
        GraphRequest.edge("42/friends").put(new JSONObject().put("id", "7")).put(new JSONObject().put("id", "8"));

        JniBridge.getUserId(4);
        JniBridge.getFriendsIds(4);
        // The post id 42_99 is liked through the 99/likes edge with 42 as from.
        JniBridge.likePost(4, "42_99");
        JniBridge.sharePost(4, "https://example.org/post");
        // Inviting "7;8" adds a single entry to 42/app_invites.
        JniBridge.inviteFriends(4, "7;8");
        idle();
        assertEquals(Arrays.asList("JniBridge.setSocialNetUserId(4, 42, 42)", "JniBridge.setFriendsIds(4, 7;8;)",
                "JniBridge.setPostLiked(4, 42_99, true)", "JniBridge.setPostShared(4, https://example.org/post, true)"),
                NativeGame.told("JniBridge"));
        assertEquals("42", GraphRequest.edge("99/likes").getJSONObject(0).getString("from"));
        assertEquals(1, GraphRequest.edge("42/app_invites").length());

        JniBridge.sendPost(4, "{\"type\":\"feed\",\"title\":\"T\",\"caption\":\"C\",\"description\":\"D\",\"icon\":\"I\",\"link\":\"L\"}");
        File picture = new File(activity.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{1, 2, 3});
        out.close();
        JniBridge.sendPictureToSocialNet(4, picture.getPath(), "my squad");
        idle();
        JSONArray feed = GraphRequest.edge("42/feed");
        // The post is read at index 2, behind the entry left by loginFacebookWithPublish and one
        // more.
        assertEquals("T", feed.getJSONObject(2).getString("name"));
        assertEquals("L", feed.getJSONObject(2).getString("link"));
        JSONObject photo = GraphRequest.edge("42/photos").getJSONObject(0);
        assertEquals("my squad", photo.getString("message"));
        // The three bytes written to shot.png come back as picture 3.
        assertEquals(3, photo.getInt("picture"));
    }

    @Test
    public void facebookPostWhileLoggedOutGoesOutAfterLogin() throws Exception {
        JniBridge.sendPost(4, "{\"type\":\"feed\",\"title\":\"T\",\"caption\":\"C\",\"description\":\"D\",\"icon\":\"I\"}");
        idle();
        assertEquals(0, GraphRequest.edge("42/feed").length());
        // answerLogin answers the login screen that the held post opened; completing it as 42
        // sends the post.
        answerLogin(activity, "42");
        idle();
        assertEquals("T", GraphRequest.edge("42/feed").getJSONObject(0).getString("name"));
    }

    @Test
    public void facebookPostMissingAKeyIsDropped() throws Exception {
        loginFacebookWithPublish("42");
        // the game calls from its own thread; the post runs on the UI thread, where a throw would end the app
        Thread game = new Thread(() -> JniBridge.sendPost(4, "{\"type\":\"feed\",\"title\":\"T\"}"));
        game.start();
        game.join();
        idle();
        // Only the post from loginFacebookWithPublish is there; the one missing caption,
        // description and icon was dropped.
        assertEquals(1, GraphRequest.edge("42/feed").length());
    }

    @Test
    public void facebookDeepLinkReachesTheGame() {
        // The deep link's host, open_chest, reaches the game; its query is not passed on.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("battlecore://open_chest?ref=invite")));
        assertEquals(Arrays.asList("FacebookConnector.setActionFromFacebook(open_chest)"), NativeGame.told("FacebookConnector"));
    }

    @Test
    public void vkLoginAndRequestsReachTheGame() throws Exception {
        JniBridge.login(3);
        // Unlike Facebook, a cancelled VK login tells the game nothing.
        answerLogin(activity, null);
        assertTrue(NativeGame.told("JniBridge").isEmpty());
        JniBridge.login(3);
        answerLogin(activity, "77");
        assertTrue(NativeGame.told("JniBridge").contains("JniBridge.setSocialNetState(3, 1)"));

        // friends/77 holds ids 5 and 6, and users maps each to a photo_100 url, which
        // loadPhotosForUsers returns as id,url pairs joined by semicolons.
        VKRequest.edge("friends/77").put(5).put(6);
        VKRequest.edge("users").put(new JSONObject().put("id", 5).put("photo_100", "http://p/5"))
                .put(new JSONObject().put("id", 6).put("photo_100", "http://p/6"));
        NativeGame.reset();
        JniBridge.getUserId(3);
        JniBridge.getFriendsIds(3);
        JniBridge.loadPhotosForUsers(3, "5,6");
        JniBridge.likePost(3, "-1_2");
        JniBridge.sharePost(3, "https://vk.com/wall-1_2");
        idle();
        // VK reports the user id with an empty last part, where Facebook repeats the id.
        assertEquals(Arrays.asList("JniBridge.setSocialNetUserId(3, 77, )", "JniBridge.setFriendsIds(3, 5;6)",
                "JniBridge.loadUsersPhotosByUrls(3, 5,http://p/5;6,http://p/6)", "JniBridge.setPostLiked(3, -1_2, true)",
                "JniBridge.setPostShared(3, https://vk.com/wall-1_2, true)"),
                NativeGame.told("JniBridge"));
    }

    @Test
    public void unknownNetworkIsIgnored() {
        // Networks 5 and 0 start no screen and tell the game nothing.
        JniBridge.login(5);
        JniBridge.getUserId(0);
        JniBridge.sendPost(5, "{}");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(NativeGame.told("JniBridge").isEmpty());
    }

    private void loginFacebookWithPublish(String userId) throws Exception {
        JniBridge.login(4);
        answerLogin(activity, userId);
        // a first publish action asks for the publish permission
        JniBridge.sendPost(4, "{\"type\":\"feed\",\"title\":\"first\",\"caption\":\"C\",\"description\":\"D\",\"icon\":\"I\"}");
        // This second answer completes the publish permission request; the reset then drops the
        // login messages, so tests see only their own.
        answerLogin(activity, userId);
        NativeGame.reset();
    }
}
