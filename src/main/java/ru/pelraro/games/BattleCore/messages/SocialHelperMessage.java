/*
 * Message for requests aimed at a social network helper. The type is one of the constants below,
 * the int identifies the target network in raw form, and up to two string parameters carry
 * request-specific data. Receivers match the type, then read the fields through the getters; the
 * class does not check that the type is one of its own constants.
 */
package ru.pelraro.games.BattleCore.messages;

public class SocialHelperMessage extends GameMessage{
    public final static String LOGIN_REQUEST_FROM_USER = "SocialHelperMessage.LOGIN_REQUEST_FROM_USER";
    public final static String GET_USER_ID_REQUEST_FROM_USER = "SocialHelperMessage.GET_USER_ID_REQUEST_FROM_USER";
    public final static String LOAD_PHOTOS_FOR_USERS = "SocialHelperMessage.LOAD_PHOTOS_FOR_USERS";
    public final static String CHECK_FRIENDS_PERMISSIONS = "SocialHelperMessage.CHECK_FRIENDS_PERMISSIONS";
    public final static String GET_FRIENDS_IDS_REQUEST_FROM_USER = "SocialHelperMessage.GET_FRIENDS_IDS_REQUEST_FROM_USER";
    public final static String INVITE_FRIEND_REQUEST_FROM_USER = "SocialHelperMessage.INVITE_FRIEND_REQUEST_FROM_USER";
    public final static String CHECK_LIKE_FOR_POST_REQUEST_FROM_USER = "SocialHelperMessage.CHECK_LIKE_FOR_POST_REQUEST_FROM_USER";
    public final static String LIKE_POST_REQUEST_FROM_USER = "SocialHelperMessage.LIKE_POST_REQUEST_FROM_USER";

    public final static String CHECK_SHARE_FOR_POST_REQUEST_FROM_USER = "SocialHelperMessage.CHECK_SHARE_FOR_POST_REQUEST_FROM_USER";
    public final static String SEND_POST_REQUEST_FROM_USER = "SocialHelperMessage.SEND_POST_REQUEST_FROM_USER";
    public final static String SHARE_POST_REQUEST_FROM_USER = "SocialHelperMessage.SHARE_POST_REQUEST_FROM_USER";
    public final static String SEND_PICTURE = "SocialHelperMessage.SEND_PICTURE";

    public final static String LOGOUT = "SocialHelperMessage.LOGOUT";
    
    /**
     * First request argument; its meaning depends on the message type, and it may be null.
     */
    private String stringParameter;
    /**
     * Optional second argument, left null by the three-argument constructor.
     */
    private String secondStringParameter;

    /**
     * Network id exactly as the sender passed it; no conversion or range check happens here.
     */
    private int rawSocialNetId;

    /**
     * Shorthand for requests that need one string argument; it delegates with a null second
     * parameter.
     */
    public SocialHelperMessage(String type, int rawSocialNetId, String stringParameter) {
        this(type, rawSocialNetId, stringParameter, null);
    }

    public int getRawSocialNetId() {
        return rawSocialNetId;
    }

    public String getSecondStringParameter() {
        return secondStringParameter;
    }

    public String getStringParameter(){
        return stringParameter;
    }

    public SocialHelperMessage(String type, int rawSocialNetId, String stringParameter, String secondStringParameter){
        super(type);
        this.rawSocialNetId = rawSocialNetId;
        this.stringParameter = stringParameter;
        this.secondStringParameter = secondStringParameter;
    }
}
