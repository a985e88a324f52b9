// Stand-in for OneSignal 3's notification (a push service, not rebuilt here).
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    public OSNotificationPayload payload = new OSNotificationPayload();

    OSNotification(JSONObject additionalData) {
        payload.additionalData = additionalData;
    }
}
