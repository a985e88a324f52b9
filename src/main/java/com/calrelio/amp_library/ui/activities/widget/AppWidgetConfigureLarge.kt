/*
 * Fills in the large widget's values for BaseAppWidgetConfigure: its layouts, layout-id string,
 * update command and root view id, with screenName returning the companion TAG.
 */
package com.calrelio.amp_library.ui.activities.widget

import com.calrelio.amp_library.R
import com.calrelio.amp_library.ui.activities.BaseAppWidgetConfigure

class AppWidgetConfigureLarge : BaseAppWidgetConfigure() {

    override fun screenName(): String {
        return TAG
    }

    /**
     * Two layouts, the standard one and its alt variant, while the small and extra-large variants
     * offer only one.
     */
    override val widgetLayouts: IntArray
        get() {
            return intArrayOf(R.layout.widget_layout_large, R.layout.widget_layout_large_alt)
        }

    override val layoutIdString: String
        get() {
            return "widget_large_layout_id_"
        }

    override val updateCommandString: String
        get() {
            return "appwidgetupdate_large"
        }

    override val rootViewId: Int
        get() {
            return R.id.widget_layout_large
        }

    companion object {
        private var TAG = "AppWidgetConfigureLarge"
    }
}
