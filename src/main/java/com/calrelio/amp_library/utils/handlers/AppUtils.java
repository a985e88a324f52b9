/*
 * A set of unrelated static helpers with no shared state. openURL and isOnline use
 * MusicApplication.instance rather than a passed context, so they need the application object to
 * exist. The country lookup and the ringtone setter step through fallbacks or permission checks
 * before acting.
 */
package com.calrelio.amp_library.utils.handlers;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.calrelio.amp_library.MusicApplication;
import com.calrelio.amp_library.R;
import com.calrelio.amp_library.constants.CONSTANTS;
import com.calrelio.amp_library.model.Song;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AppUtils {

    public static String inputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads up to 8192 bytes per pass until read returns -1 at the end of the stream.
        for (int n; (n = inputStream.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // The caller's stream is closed once it has been fully read. An IOException from read
        // leaves this method before this line is reached.
        inputStream.close();
        // All the bytes are decoded together, so a multi-byte UTF-8 character split across two
        // reads still decodes whole.
        return out.toString("UTF-8");
    }

    /**
     * Opens the URL in the browser, from the application context.
     */
    public static void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from the application context, which has no task of its own,
        // requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MusicApplication.instance.startActivity(intent);
    }

    /**
     * The country of the SIM or network, else of the locale; null when none is known.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's country is tried first, then the registered network's, then the default
        // locale's. For example, with no SIM and network "fr", the result is "FR".
        String code = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
        if (code == null || code.isEmpty()) {
            code = telephonyManager == null ? null : telephonyManager.getNetworkCountryIso();
        }
        if (code == null || code.isEmpty()) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the device language, such as Turkish
        // dotted i rules.
        return code == null || code.isEmpty() ? null : code.toUpperCase(Locale.US);
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Whether a network is connected; when not and showToast is set, the user is told.
     */
    public static boolean isOnline(boolean showToast) {
        ConnectivityManager manager = (ConnectivityManager) MusicApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing manager or no active network counts as offline.
        boolean online = info != null && info.isConnected();
        if (!online && showToast) {
            Toast.makeText(MusicApplication.instance, R.string.connection_unavailable, Toast.LENGTH_SHORT).show();
        }
        return online;
    }

    /**
     * Whether a track of this monetization model may be streamed: ad-supported or free ones only.
     */
    public static boolean isSongAllowed(String monetizationModel) {
        // The constants are the receivers of equals, so a null model returns false instead of
        // throwing.
        return CONSTANTS.INSTANCE.getSONG_TIER_FILTER_AD_SUPPORTED().equals(monetizationModel)
                || CONSTANTS.INSTANCE.getSONG_TIER_FILTER_NOT_APPLICABLE().equals(monetizationModel);
    }

    /**
     * Runs the task on the thread pool, so tasks don't wait for each other.
     */
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        // Plain execute() runs AsyncTasks one at a time; tasks started here may run concurrently,
        // so they must not depend on each other's order.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static void hideKeyboard(Activity activity) {
        // With no activity or no focused view, there is nothing to hide.
        View view = activity == null ? null : activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Makes the song the phone's ringtone, once the user lets the app change system settings.
     */
    public static void setRingtone(Context context, Song song) {
        // From API 23, writing system settings needs the user's grant. Without it, this package's
        // settings screen opens and the ringtone stays unchanged, so the method must be called
        // again after the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName())));
            return;
        }
        // The ringtone points at the song's MediaStore content uri, built from its id, rather than
        // at a file path.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.id));
    }
}
