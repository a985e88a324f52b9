package com.calrelio.amp_library.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/**
 * The player's next and previous buttons.
 */
class RepeatImageButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs)
