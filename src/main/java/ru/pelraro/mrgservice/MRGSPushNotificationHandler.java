package ru.pelraro.mrgservice;

/**
 * Hands push notifications to the game's delegate.
 */
public class MRGSPushNotificationHandler {

    public interface MRGSPushNotificationDelegate {
        void clickOnNotification(int notificationId, String payload, String serverId, boolean isCold);

        void receivedNotification(int notificationId, String payload, String serverId, boolean isNotification);
    }

    private static volatile MRGSPushNotificationDelegate delegate;

    static void setDelegate(MRGSPushNotificationDelegate pushDelegate) {
        delegate = pushDelegate;
    }

    static MRGSPushNotificationDelegate getDelegate() {
        return delegate;
    }

    /**
     * Tells the delegate of a notification that arrived; false when none listens.
     */
    public static boolean received(int notificationId, String payload, String serverId, boolean isNotification) {
        MRGSPushNotificationDelegate current = delegate;
        if (current == null) {
            return false;
        }
        current.receivedNotification(notificationId, payload, serverId, isNotification);
        return true;
    }

    /**
     * Tells the delegate the user opened a notification; isCold when it started the app.
     */
    public static boolean clicked(int notificationId, String payload, String serverId, boolean isCold) {
        MRGSPushNotificationDelegate current = delegate;
        if (current == null) {
            return false;
        }
        current.clickOnNotification(notificationId, payload, serverId, isCold);
        return true;
    }
}
