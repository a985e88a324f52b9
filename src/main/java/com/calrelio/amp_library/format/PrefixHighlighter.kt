package com.calrelio.amp_library.format

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.calrelio.amp_library.utils.handlers.ColorUtil

/**
 * Shows a TextView's text with the typed prefix in the accent colour: the longest start of the
 * (upper-cased) prefix that begins a word of the text, so a near spelling highlights what matches.
 */
class PrefixHighlighter(context: Context?) {

    private val color = ColorUtil.getAccentColor()

    fun setText(view: TextView, prefix: CharArray?) {
        val text = view.text?.toString() ?: return
        if (prefix == null) return
        var start = 0
        var length = 0
        for (i in text.indices) {
            if (i > 0 && text[i - 1].isLetterOrDigit()) continue
            var k = 0
            while (k < prefix.size && i + k < text.length && text[i + k].uppercaseChar() == prefix[k]) k++
            if (k > length) {
                start = i
                length = k
            }
        }
        if (length == 0) return
        view.text = SpannableString(text).apply { setSpan(ForegroundColorSpan(color), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
}
