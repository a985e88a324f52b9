package com.calrelio.amp_library.ui.activities

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView

/**
 * A widget's configure screen: shows each of its layouts; the one tapped is kept for the widget,
 * which is then redrawn.
 */
abstract class BaseAppWidgetConfigure : BaseActivity() {

    abstract val widgetLayouts: IntArray

    /**
     * The preference key of the chosen layout, before the widget id.
     */
    abstract val layoutIdString: String

    /**
     * The broadcast that makes the widgets of this size redraw.
     */
    abstract val updateCommandString: String

    abstract val rootViewId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        setResult(RESULT_CANCELED)
        val list = LinearLayout(this)
        list.orientation = LinearLayout.VERTICAL
        for (layout in widgetLayouts) {
            val preview = layoutInflater.inflate(layout, list, false)
            preview.findViewById<View>(rootViewId)?.setOnClickListener {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(layoutIdString + widgetId, layout).apply()
                sendBroadcast(Intent(updateCommandString).setPackage(packageName))
                setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
                finish()
            }
            list.addView(preview)
        }
        setContentView(ScrollView(this).apply { addView(list) })
    }
}
