package ru.pelraro.mrgservice;

import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * The game's current user: set at login, told to the server, cleared at logout.
 */
public class MRGSUsers {
    private static final MRGSUsers INSTANCE = new MRGSUsers();

    private volatile String currentUserId;

    public static MRGSUsers instance() {
        return INSTANCE;
    }

    /**
     * Sets the current user and tells the server of the login.
     */
    public void setUserId(String userId) {
        if (userId == null || userId.length() == 0) {
            MRGSLog.error("MRGSUsers setUserId with an empty id");
            return;
        }
        currentUserId = userId;
        MRGSIntegrationCheck.getInstance().setUserSet();
        send("UserLogin", userId, new MRGSMap());
    }

    /**
     * Tells the server the current user left; nothing happens without one.
     */
    public void logoutCurrentUser() {
        String userId = currentUserId;
        if (userId == null) {
            return;
        }
        currentUserId = null;
        send("UserLogout", userId, new MRGSMap());
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public Optional<String> getCurrentUserIdOptional() {
        return Optional.ofNullable(currentUserId);
    }

    /**
     * Reports the two values that mark the current user as a cheater.
     */
    public void markUserAsCheater(int wrongValue, int rightValue) {
        MRGSMap post = new MRGSMap();
        post.put("wrongValue", wrongValue);
        post.put("rightValue", rightValue);
        send("UserCheater", currentUserId, post);
    }

    private static void send(String action, String userId, MRGSMap post) {
        MRGSMap request = MRGSTransferManager.request(action, post);
        if (userId != null) {
            ((MRGSMap) request.get("GET")).put("userId", userId);
        }
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
