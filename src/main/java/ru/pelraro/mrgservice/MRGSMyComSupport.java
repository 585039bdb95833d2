package ru.pelraro.mrgservice;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The support page's options (from the SDK options under getSdkName(): projectId, secret), its
 * request signature, and the notification URL the page gives for each user.
 */
public class MRGSMyComSupport {

    private static final String SDK_NAME = "MRGSMyComSupport";
    private static final String PROJECT_ID = "projectId";
    private static final String SECRET = "secret";
    private static final String PREFS_NAME = "mrgsmycomsupport";
    private static final String NOTIFICATION_URL_KEY = "notificationUrl_";
    private static final String UPLOAD_PATH = "/support/upload/";

    private final Map<String, String> params = new HashMap<>();

    public String getSdkName() {
        return SDK_NAME;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public String getProjectId() {
        return params.get(PROJECT_ID);
    }

    public String getSecret() {
        return params.get(SECRET);
    }

    /**
     * Hex MD5 of the authentication type, project id, user id and secret, in that order.
     */
    public static String getSignature(String authenticationType, String projectId, String userId, String secret) {
        String text = nonNull(authenticationType) + nonNull(projectId) + nonNull(userId) + nonNull(secret);
        try {
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sign.append(String.format("%02x", b & 0xff));
            }
            return sign.toString();
        } catch (Exception e) {
            MRGSLog.error("MRGSMyComSupport can not sign", e);
            return "";
        }
    }

    /**
     * The upload address of the page's files: on the MRGS host.
     */
    static String getUploadUrl() {
        return MRGService.getMRGSHost().getBase() + UPLOAD_PATH;
    }

    public static void saveInfo(Info info) {
        MRGSLog.vp("MRGSMyComSupport notification url for " + info.userId + ": " + info.notificationUrl);
        MRGService.getSharedPreferences(MRGService.getAppContext(), PREFS_NAME).edit()
                .putString(NOTIFICATION_URL_KEY + info.userId, info.notificationUrl)
                .apply();
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    public static class Info {
        final String userId;
        final String notificationUrl;

        public Info(String userId, String notificationUrl) {
            this.userId = userId;
            this.notificationUrl = notificationUrl;
        }
    }
}
