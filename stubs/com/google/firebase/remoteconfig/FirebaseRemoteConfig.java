// Replacement for Firebase Remote Config (the Firebase service can't be had here). Defaults come from
// an XML resource of <entry><key/><value/></entry> pairs; fetchAndActivate() reads a JSON object of
// key/value strings from the replacement server, at <remote.config.url> (a system property), and at
// most once per minimum fetch interval. A key that is neither fetched nor a default reads "".
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Unlike Firebase, getInstance here needs no initialised FirebaseApp, and fetchAndActivate reads a
 * flat JSON object from the URL in the remote.config.url system property, failing with an
 * IOException when that property is unset. Activated values are kept only in memory, so they are
 * lost when the process ends.
 */
public class FirebaseRemoteConfig {
    public static final String URL_PROPERTY = "remote.config.url";
    private static FirebaseRemoteConfig instance;

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();
    private long minimumFetchIntervalInSeconds = 12 * 60 * 60;
    private long lastFetchMillis;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalInSeconds = settings.minimumFetchIntervalInSeconds;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        try {
            Map<String, String> read = readDefaults(resourceId);
            synchronized (this) {
                defaults.clear();
                defaults.putAll(read);
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Fetches the server's values and makes them current; the task's result tells whether any changed. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> {
            synchronized (this) {
                if (lastFetchMillis != 0
                        && System.currentTimeMillis() - lastFetchMillis < minimumFetchIntervalInSeconds * 1000) {
                    return false;
                }
            }
            String url = System.getProperty(URL_PROPERTY);
            if (url == null) {
                throw new IOException("no remote config server set (" + URL_PROPERTY + ")");
            }
            JSONObject values = new JSONObject(download(url));
            boolean changed = false;
            synchronized (this) {
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    String value = values.getString(key);
                    // Fetched keys are merged into the activated ones, so a key the server stops
                    // sending keeps its old value. Firebase instead replaces the whole activated
                    // set.
                    changed |= !value.equals(activated.put(key, value));
                }
                lastFetchMillis = System.currentTimeMillis();
            }
            return changed;
        });
    }

    public synchronized String getString(String key) {
        if (activated.containsKey(key)) {
            return activated.get(key);
        }
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> readDefaults(int resourceId) throws Exception {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        read.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        }
        return read;
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
