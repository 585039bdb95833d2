/*
 * Routes app messages to per-network social connectors, one per SocialNetId, kept in an EnumMap.
 * Lifecycle and activity-result messages go straight to every registered connector on the calling
 * thread. Each SocialHelperMessage request is wrapped in a Runnable and posted to the parent
 * activity's UI thread. There the private helpers turn the raw int id into a SocialNetId, look up
 * the connector and, for most requests, skip it unless it is logged in. onCreate is public and
 * called directly rather than through a message, so connectors must be added with addConnector
 * before it runs or they miss initialization and the first state report to native code.
 */
package ru.pelraro.games.BattleCore.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.EnumMap;

import ru.pelraro.games.BattleCore.JniBridge;
import ru.pelraro.games.BattleCore.messages.CoreMessageType;
import ru.pelraro.games.BattleCore.messages.IMessage;
import ru.pelraro.games.BattleCore.messages.IMessageReceiver;
import ru.pelraro.games.BattleCore.messages.OnActivityResultMessage;
import ru.pelraro.games.BattleCore.messages.SaveInstanceStateMessage;
import ru.pelraro.games.BattleCore.messages.SocialHelperMessage;

public class SocialHelper implements IMessageReceiver {
    /**
     * Used as the activity for activity results and to post request tasks onto the UI thread.
     */
    private Activity parentActivity;
    /**
     * Holds at most one connector per network; EnumMap iterates in enum declaration order
     * (UNKNOWN, TWITTER, FACEBOOK, OK, VK, GOOGLEPLUS), not in numeric id order.
     */
    private EnumMap<SocialNetId, ISocialConnector> connectors;

    public SocialHelper(Activity parentActivity) {
        this.parentActivity = parentActivity;
        this.connectors = new EnumMap<SocialNetId, ISocialConnector>(SocialNetId.class);
    }

    /**
     * The key comes from the connector itself, so adding a second connector for the same network
     * replaces the first.
     */
    public void addConnector(ISocialConnector connector) {
        connectors.put(connector.getSocialNetId(), connector);
    }

    /**
     * Silently does nothing when the network has no connector or is not logged in; the same holds
     * for every helper built on getLoggedInSocialConnector.
     */
    protected void checkFriendsPermissions(int _netId) {
        ISocialConnector connector = getLoggedInSocialConnector(_netId);
        if (connector == null) return;

        connector.checkFriendsPermissions();
    }

    private void checkLikePost(int _netId, String _postId) {
        ISocialConnector connector = getLoggedInSocialConnector(_netId);
        if (connector == null) return;

        connector.checkLikeForPost(_postId);
    }

    private void checkShareForPost(int _netId, String _postId) {
        ISocialConnector connector = getLoggedInSocialConnector(_netId);
        if (connector == null) return;

        connector.checkShareForPost(_postId);
    }

    private ISocialConnector getConnectorById(SocialNetId id) {
        return connectors.get(id);
    }

    /**
     * Performs the same registered-and-logged-in check as getLoggedInSocialConnector, written
     * inline.
     */
    private void getFriendsIds(int _netId) {
        ISocialConnector connector = getConnectorById(SocialNetId.getByInt(_netId));
        if ((connector == null) || (!connector.isLoggedIn()))
            return;

        connector.getFriendsIds();
    }

    /**
     * An unknown int maps to UNKNOWN, e.g. 5 gives UNKNOWN, which finds a connector only if one
     * was registered under UNKNOWN; otherwise null is returned.
     */
    private ISocialConnector getLoggedInSocialConnector(int _netId) {
        SocialNetId socialNetId = SocialNetId.getByInt(_netId);

        ISocialConnector connector = getConnectorById(socialNetId);
        if ((connector == null) || (!connector.isLoggedIn())) return null;

        return connector;
    }

    private void getUserId(int _netId) {
        ISocialConnector connector = getConnectorById(SocialNetId.getByInt(_netId));
        if ((connector == null) || (!connector.isLoggedIn()))
            return;

        connector.getUserId();
    }

    private void inviteFriends(int _netId, String _idsSeparatedBySemicolon) {
        ISocialConnector connector = getConnectorById(SocialNetId.getByInt(_netId));
        if ((connector == null) || (!connector.isLoggedIn())) return;

        connector.inviteFriends(_idsSeparatedBySemicolon);
    }

    private void likePost(int _netId, String _postId) {
        ISocialConnector connector = getLoggedInSocialConnector(_netId);
        if (connector == null) return;

        connector.likePost(_postId);
    }

    /**
     * The check is inverted compared with the other helpers: login goes ahead only when the
     * connector exists and is not yet logged in.
     */
    private void login(int _netId) {
        ISocialConnector connector = getConnectorById(SocialNetId.getByInt(_netId));
        if ((connector == null) || (connector.isLoggedIn())) return;

        connector.login();
    }

    /**
     * Logout has no login check, so it reaches the connector whatever its state.
     */
    private void logout(int _netId) {
        ISocialConnector connector = getConnectorById(SocialNetId.getByInt(_netId));
        if (connector == null) return;

        connector.logout();
    }

    /**
     * Every connector receives every result, so each one must filter by requestCode itself.
     */
    private void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ISocialConnector connector : connectors.values()) {
            connector.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Each connector initializes first, so its login state is reported to native code as 1 for
     * logged in or 0 otherwise only after that initialization.
     */
    public void onCreate(Bundle savedInstanceState) {
        for (ISocialConnector connector : connectors.values()) {
            connector.onCreate(savedInstanceState);

            JniBridge.setSocialNetState(connector.getSocialNetId().getId(),
                    connector.isLoggedIn() ? 1 : 0);
        }
    }

    private void onDestroy() {
        for (ISocialConnector connector : connectors.values()) {
            connector.onDestroy();
        }
    }

    private void onPause() {
        for (ISocialConnector connector : connectors.values()) {
            connector.onPause();
        }
    }

    private void onResume() {
        for (ISocialConnector connector : connectors.values()) {
            connector.onResume();
        }
    }

    private void onSaveInstanceState(Bundle state) {
        for (ISocialConnector connector : connectors.values()) {
            connector.onSaveInstanceState(state);
        }
    }

    private void onStart() {
        for (ISocialConnector connector : connectors.values()) {
            connector.onStart();
        }
    }

    private void onStop() {
        for (ISocialConnector connector : connectors.values()) {
            connector.onStop();
        }
    }

    protected void loadPhotosForUsers(int _netId, String _userIds) {
        ISocialConnector connector = getLoggedInSocialConnector(_netId);
        if (connector == null) return;

        connector.loadPhotosForUsers(_userIds);
    }

    /**
     * Like the other logged-in helpers, nothing happens unless the connector is already logged in.
     */
    protected void sendPicture(int _netId, String _picPath, String _text) {
        ISocialConnector connector = getLoggedInSocialConnector(_netId);
        if (connector == null) return;

        connector.sendPicture(_text, _picPath);
    }

    /**
     * Unlike the other requests, this one starts a login when needed and then calls sendPost
     * straight away in the same call, without waiting for the login to finish.
     */
    private void sendPost(int _netId, String _text) {
        ISocialConnector connector = getConnectorById(SocialNetId.getByInt(_netId));
        if (connector == null) return;

        if (!connector.isLoggedIn()) connector.login();

        connector.sendPost(_text);
    }

    private void sharePost(int _netId, String _postUrl) {
        ISocialConnector connector = getLoggedInSocialConnector(_netId);
        if (connector == null) return;

        connector.sharePost(_postUrl);
    }

    @Override
    public boolean handleMessage(final IMessage message) {
        // Message types are compared by text, so a type must match one of these values exactly
        // to be recognised.
        if (message.getType().equals(CoreMessageType.ON_START)) {
            onStart();
        } else if (message.getType().equals(CoreMessageType.ON_STOP)) {
            onStop();
        } else if (message.getType().equals(CoreMessageType.ON_PAUSE)) {
            onPause();
        } else if (message.getType().equals(CoreMessageType.ON_RESUME)) {
            onResume();
        } else if (message.getType().equals(CoreMessageType.ON_DESTROY)) {
            onDestroy();
        } else if (message.getType().equals(SaveInstanceStateMessage.MESSAGE_TYPE)) {
            onSaveInstanceState(((SaveInstanceStateMessage) message).getOutState());
        } else if (message.getType().equals(OnActivityResultMessage.MESSAGE_TYPE)) {
            OnActivityResultMessage msg = (OnActivityResultMessage) message;
            onActivityResult(parentActivity, msg.getRequestCode(), msg.getResultCode(), msg.getData());
        }

        // Lifecycle messages handled above also reach this check; only SocialHelperMessage
        // instances go on to request dispatch.
        if (!(message instanceof SocialHelperMessage)) return false;

        // Declared final so the anonymous Runnables below can capture it and read its id and
        // parameters when they run.
        final SocialHelperMessage socialMessage = (SocialHelperMessage) message;

        // Stays null for an unrecognised request type, in which case nothing is posted.
        Runnable task = null;
        if (socialMessage.getType().equals(SocialHelperMessage.LOGIN_REQUEST_FROM_USER)) {
            task = new Runnable() {
                @Override
                public void run() {
                    login(socialMessage.getRawSocialNetId());
                }
            };

        } else if (socialMessage.getType().equals(SocialHelperMessage.LOGOUT)) {
            task = new Runnable() {
                @Override
                public void run() {
                    logout(socialMessage.getRawSocialNetId());
                }
            };

        } else if (socialMessage.getType().equals(SocialHelperMessage.SEND_POST_REQUEST_FROM_USER)) {
            task = new Runnable() {
                @Override
                public void run() {
                    sendPost(socialMessage.getRawSocialNetId(), socialMessage.getStringParameter());
                }
            };
        } else if (socialMessage.getType().equals(SocialHelperMessage.GET_FRIENDS_IDS_REQUEST_FROM_USER)) {
            task = new Runnable() {
                @Override
                public void run() {
                    getFriendsIds(socialMessage.getRawSocialNetId());
                }
            };

        } else if (socialMessage.getType().equals(SocialHelperMessage.INVITE_FRIEND_REQUEST_FROM_USER)) {
            task = new Runnable() {
                @Override
                public void run() {
                    inviteFriends(socialMessage.getRawSocialNetId(), socialMessage.getStringParameter());
                }
            };

        } else if (socialMessage.getType().equals(SocialHelperMessage.GET_USER_ID_REQUEST_FROM_USER)) {
            task = new Runnable() {
                @Override
                public void run() {
                    getUserId(socialMessage.getRawSocialNetId());
                }
            };

        } else if (socialMessage.getType().equals(SocialHelperMessage.LIKE_POST_REQUEST_FROM_USER)) {
            task = new Runnable() {
                @Override
                public void run() {
                    likePost(socialMessage.getRawSocialNetId(), socialMessage.getStringParameter());
                }
            };

        } else if (socialMessage.getType().equals(SocialHelperMessage.CHECK_LIKE_FOR_POST_REQUEST_FROM_USER)) {
            task = new Runnable() {
                @Override
                public void run() {
                    checkLikePost(socialMessage.getRawSocialNetId(), socialMessage.getStringParameter());
                }
            };
        } else if (socialMessage.getType().equals(SocialHelperMessage.SHARE_POST_REQUEST_FROM_USER)) {
            task = new Runnable() {
                @Override
                public void run() {
                    sharePost(socialMessage.getRawSocialNetId(), socialMessage.getStringParameter());
                }
            };
        } else if (socialMessage.getType().equals(SocialHelperMessage.CHECK_SHARE_FOR_POST_REQUEST_FROM_USER)) {
            task = new Runnable() {
                @Override
                public void run() {
                    checkShareForPost(socialMessage.getRawSocialNetId(), socialMessage.getStringParameter());
                }
            };

        } else if (socialMessage.getType().equals(SocialHelperMessage.LOAD_PHOTOS_FOR_USERS)) {
            task = new Runnable() {
                @Override
                public void run() {
                    loadPhotosForUsers(socialMessage.getRawSocialNetId(), socialMessage.getStringParameter());
                }
            };

        } else if (socialMessage.getType().equals(SocialHelperMessage.SEND_PICTURE)) {
            task = new Runnable() {
                @Override
                public void run() {
                    // The first string parameter is forwarded as the picture path and the second
                    // as the text.
                    sendPicture(socialMessage.getRawSocialNetId(),
                            socialMessage.getStringParameter(),
                            socialMessage.getSecondStringParameter());
                }
            };

        } else if (socialMessage.getType().equals(SocialHelperMessage.CHECK_FRIENDS_PERMISSIONS)) {
            task = new Runnable() {
                @Override
                public void run() {
                    checkFriendsPermissions(socialMessage.getRawSocialNetId());
                }
            };
        }

        if (task != null) {
            // runOnUiThread runs the task at once when already on the UI thread, otherwise it
            // queues it, so the connector calls may happen after this method returns.
            parentActivity.runOnUiThread(task);
        }

        // Returns false in every case, including messages that were handled.
        return false;
    }
}
