/*
 * Overrides CardAdapter's title, image and click members for ModelAmpApps rows, taking the card
 * text from appName and the picture from appImage.
 */
package com.calrelio.amp_library.ui.adapters.app

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.calrelio.amp_library.ui.fragments.app.ModelAmpApps
import com.calrelio.amp_library.utils.handlers.AppUtils

/**
 * The other apps; a tap opens the app's page in the store.
 */
class OtherAppsAdapter(activity: FragmentActivity, apps: ArrayList<ModelAmpApps>) : CardAdapter<ModelAmpApps>(activity, apps) {

    override fun title(item: ModelAmpApps) = item.appName

    override fun image(item: ModelAmpApps) = item.appImage

    override fun onClick(view: View, item: ModelAmpApps, position: Int) = AppUtils.openURL("market://details?id=" + item.appUrl)
}
