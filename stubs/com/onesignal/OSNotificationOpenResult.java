// Stand-in for OneSignal 3's result of opening a notification (a push service, not rebuilt here).
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;

    OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
