// Stand-in for OneSignal 3's notification payload (a push service, not rebuilt here).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
