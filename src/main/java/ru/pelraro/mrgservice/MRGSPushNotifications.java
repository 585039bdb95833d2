/*
 * An eagerly created singleton that hands the game's delegate to MRGSPushNotificationHandler.
 * Passing null clears the stored delegate and skips the start log.
 */
package ru.pelraro.mrgservice;

/**
 * Push notifications: started with the game's delegate.
 */
public class MRGSPushNotifications {
    private static final MRGSPushNotifications INSTANCE = new MRGSPushNotifications();

    public static MRGSPushNotifications getInstance() {
        return INSTANCE;
    }

    public void initPushNotifications(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        MRGSPushNotificationHandler.setDelegate(delegate);
        if (delegate != null) {
            MRGSLog.v("MRGSPushNotifications started");
        }
    }
}
