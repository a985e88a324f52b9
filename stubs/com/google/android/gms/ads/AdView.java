// Stand-in for Google Mobile Ads' banner AdView (an ad service, not rebuilt here): a plain view that
// never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }
}
