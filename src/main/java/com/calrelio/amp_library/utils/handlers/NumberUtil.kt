/*
 * Shortens counts of a thousand or more to one decimal with K, M or B; anything larger stays B.
 */
package com.calrelio.amp_library.utils.handlers

import java.util.Locale

object NumberUtil {

    /**
     * A count in short form: 950, 1.2K, 3.4M, 1.1B.
     */
    fun format(count: Long): String {
        var value = count.toDouble()
        var unit = -1
        while (value >= 1000 && unit < 2) {
            value /= 1000
            unit++
        }
        if (unit < 0) return count.toString()
        // 1234567 becomes 1.2M; 1000000 formats as "1.0", trimmed to 1M.
        return String.format(Locale.US, "%.1f", value).removeSuffix(".0") + "KMB"[unit]
    }
}
