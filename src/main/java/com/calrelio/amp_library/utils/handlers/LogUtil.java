package com.calrelio.amp_library.utils.handlers;

import android.util.Log;

import com.calrelio.amp_library.utils.CrashlyticsManager;

public class LogUtil {

    /**
     * Logs the failure and adds it to the next crash report.
     */
    public static void logException(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
        CrashlyticsManager.INSTANCE.reportCrash(tag + ": " + message + ": " + throwable);
    }
}
