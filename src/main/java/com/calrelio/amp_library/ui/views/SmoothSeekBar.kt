package com.calrelio.amp_library.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * The video player's seek bar.
 */
class SmoothSeekBar(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs)
