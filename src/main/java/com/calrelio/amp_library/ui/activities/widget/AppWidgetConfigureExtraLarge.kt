/*
 * Fills in the extra-large widget's values for BaseAppWidgetConfigure: its layouts, layout-id
 * string, update command and root view id, with screenName returning the companion TAG.
 */
package com.calrelio.amp_library.ui.activities.widget

import com.calrelio.amp_library.R
import com.calrelio.amp_library.ui.activities.BaseAppWidgetConfigure

class AppWidgetConfigureExtraLarge : BaseAppWidgetConfigure() {

    override fun screenName(): String {
        return TAG
    }

    /**
     * Only one layout here, whereas the large and medium variants also offer an alt layout.
     */
    override val widgetLayouts: IntArray
        get() {
            return intArrayOf(R.layout.widget_layout_extra_large)
        }

    override val layoutIdString: String
        get() {
            return "widget_extra_large_layout_id_"
        }

    override val updateCommandString: String
        get() {
            return "appwidgetupdate_extra_large"
        }

    override val rootViewId: Int
        get() {
            return R.id.widget_layout_extra_large
        }

    companion object {
        private var TAG = "WidgetConfigureExtraLar"
    }

}
