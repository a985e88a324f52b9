// Small working replacement of Firebase Dynamic Links' short link (the Firebase service can't be had here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
