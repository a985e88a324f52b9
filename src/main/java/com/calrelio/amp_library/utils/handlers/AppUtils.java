package com.calrelio.amp_library.utils.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.calrelio.amp_library.MusicApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AppUtils {

    public static String inputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = inputStream.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        inputStream.close();
        return out.toString("UTF-8");
    }

    /**
     * Opens the URL in the browser, from the application context.
     */
    public static void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MusicApplication.instance.startActivity(intent);
    }

    /**
     * The country of the SIM or network, else of the locale; null when none is known.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
        if (code == null || code.isEmpty()) {
            code = telephonyManager == null ? null : telephonyManager.getNetworkCountryIso();
        }
        if (code == null || code.isEmpty()) {
            code = Locale.getDefault().getCountry();
        }
        return code == null || code.isEmpty() ? null : code.toUpperCase(Locale.US);
    }
}
