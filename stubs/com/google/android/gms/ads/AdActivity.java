// Stand-in for Google Mobile Ads' full-screen ad screen (an ad service, not rebuilt here): it shows
// no ad and closes at once.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;

public class AdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
