/*
 * Keeps one delegate in a volatile static, so a delegate set on one thread is seen by getDelegate
 * on any other. A later set replaces it, and null clears it.
 */
package ru.pelraro.mrgservice;

/**
 * Holds the game's push delegate, which the integration check reports.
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
}
