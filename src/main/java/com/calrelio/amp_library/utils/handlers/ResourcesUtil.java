/*
 * Converts dp sizes to whole pixels using the system display metrics.
 */
package com.calrelio.amp_library.utils.handlers;

import android.content.res.Resources;
import android.util.TypedValue;

public class ResourcesUtil {

    /**
     * Density-independent pixels to pixels on this screen.
     */
    public static int toPixels(float dp) {
        // The cast truncates, so 10.5 px becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
