/*
 * Fills in the small widget's values for BaseAppWidgetConfigure: its layouts, layout-id string,
 * update command and root view id, with screenName returning the companion TAG.
 */
package com.calrelio.amp_library.ui.activities.widget

import com.calrelio.amp_library.R
import com.calrelio.amp_library.ui.activities.BaseAppWidgetConfigure

class AppWidgetConfigureSmall : BaseAppWidgetConfigure() {

    override fun screenName(): String {
        return TAG
    }

    /**
     * Only one layout here, as in the extra-large variant.
     */
    override val widgetLayouts: IntArray
        get() {
            return intArrayOf(R.layout.widget_layout_small)
        }

    override val layoutIdString: String
        get() {
            return "widget_small_layout_id_"
        }

    override val updateCommandString: String
        get() {
            return "appwidgetupdate_small"
        }

    override val rootViewId: Int
        get() {
            return R.id.widget_layout_small
        }

    companion object {
        private var TAG = "AppWidgetConfigureSmall"
    }

}
