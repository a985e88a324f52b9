package com.calrelio.amp_library.utils.handlers;

import android.content.Context;
import android.content.res.Resources;

public class ActionBarUtil {

    /**
     * The height of the system status bar in pixels, 0 when the system names none.
     */
    public static float getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
