// Stand-in for the OneSignal 3 push SDK (a push service, not rebuilt here): init() registers the
// handlers, and pushes reach them through deliverPush, called by the host or a test.
package com.onesignal;

import android.content.Context;
import org.json.JSONObject;

public class OneSignal {
    private static NotificationOpenedHandler openedHandler;
    private static NotificationReceivedHandler receivedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * Delivers a push with the given additional data: the received handler hears of it, then, when
     * opened, the opened handler as if the user had tapped it. Runs on the caller's thread.
     */
    public static void deliverPush(JSONObject additionalData, boolean opened) {
        OSNotification notification = new OSNotification(additionalData);
        if (receivedHandler != null) {
            receivedHandler.notificationReceived(notification);
        }
        if (opened && openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenResult(notification));
        }
    }

    public static class Builder {
        private NotificationOpenedHandler opened;
        private NotificationReceivedHandler received;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            received = handler;
            return this;
        }

        public void init() {
            openedHandler = opened;
            receivedHandler = received;
        }
    }
}
