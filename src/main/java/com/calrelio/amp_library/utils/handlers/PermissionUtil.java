/*
 * Runs callbacks once the app may read the device's audio, asking for the permission from
 * whichever screen resumes next. While the permission is missing, each request adds its callback
 * to a shared list and registers a single lifecycle listener. On every resume, that listener
 * either runs and clears all waiting callbacks and unregisters itself, or asks for the permission.
 * The asked flag allows one system prompt per request round, and each new request resets it.
 */
package com.calrelio.amp_library.utils.handlers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calrelio.amp_library.MusicApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading the device's music needs the storage (on Android 13 and later, audio) permission.
 */
public class PermissionUtil {

    public interface PermissionCallback {
        void onSuccess();
    }

    /**
     * Callbacks waiting for the grant, in request order; they are cleared once they run.
     */
    private static final List<PermissionCallback> waiting = new ArrayList<>();

    /**
     * Whether this round's prompt has been shown; each new request sets it back to false so the
     * permission is asked again.
     */
    private static boolean asked;

    private static String permission() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private static boolean granted() {
        return ContextCompat.checkSelfPermission(MusicApplication.instance, permission()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Calls back at once when the permission is granted; otherwise asks for it in the next screen
     * that comes to the front, and calls back when a screen comes back with it granted.
     */
    public static void RequestStoragePermissions(PermissionCallback callback) {
        if (granted()) {
            callback.onSuccess();
            return;
        }
        // Unregistering first keeps the listener registered only once, however many requests
        // arrive.
        MusicApplication.instance.unregisterActivityLifecycleCallbacks(resumes);
        MusicApplication.instance.registerActivityLifecycleCallbacks(resumes);
        waiting.add(callback);
        asked = false;
    }

    private static final Application.ActivityLifecycleCallbacks resumes = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            if (granted()) {
                MusicApplication.instance.unregisterActivityLifecycleCallbacks(this);
                // The list is copied and cleared before the calls, so each waiting callback runs
                // once and a callback that requests again cannot change the list being walked.
                List<PermissionCallback> callbacks = new ArrayList<>(waiting);
                waiting.clear();
                for (PermissionCallback callback : callbacks) callback.onSuccess();
            } else if (!asked) {
                asked = true;
                // The system prompt pauses the screen, and when the prompt closes the screen
                // resumes, so this same check sees the answer. The request code is 1.
                ActivityCompat.requestPermissions(activity, new String[]{permission()}, 1);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
