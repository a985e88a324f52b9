// Small working replacement of Firebase Dynamic Links (the Firebase service can't be had here). Long
// links are built from their parts (DynamicLink.Builder); the link shortener at <dynamic.links.url>
// (a system property) makes them short: POST {base}shortLinks with {"longDynamicLink": ...} answers
// {"shortLink": ...}. getDynamicLink reads the deep link back from an intent's data: from a long link's
// "link" parameter, or from the long link that a short one redirects to.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public class FirebaseDynamicLinks {
    public static final String URL_PROPERTY = "dynamic.links.url";
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();
    private final Executor executor = Executors.newSingleThreadExecutor();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /** The intent's link, or null data when the intent carries no dynamic link. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || !data.isHierarchical()) {
            return Tasks.forResult(null);
        }
        return Tasks.call(executor, () -> {
            Uri longLink = data;
            if (data.getQueryParameter("link") == null && data.getScheme() != null && data.getScheme().startsWith("http")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(data.toString()).openConnection();
                connection.setInstanceFollowRedirects(false);
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                longLink = location == null ? data : Uri.parse(location);
            }
            String link = longLink.getQueryParameter("link");
            return link == null ? null : new PendingDynamicLinkData(Uri.parse(link));
        });
    }

    Task<ShortDynamicLink> shorten(Uri longLink) {
        return Tasks.call(executor, () -> {
            String base = System.getProperty(URL_PROPERTY);
            if (base == null) {
                throw new IOException("no link shortener set (" + URL_PROPERTY + ")");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "shortLinks").openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONObject().put("longDynamicLink", longLink.toString()).toString()
                            .getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = connection.getInputStream()) {
                    Uri shortLink = Uri.parse(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                            .getString("shortLink"));
                    return () -> shortLink;
                }
            } finally {
                connection.disconnect();
            }
        });
    }
}
