/*
 * Provides home-screen widgets in four sizes that share one base class. The base fills a
 * RemoteViews for each widget id with the song title, the album artist and a play or pause icon,
 * and binds the three buttons to MusicService command intents. Each subclass supplies only its
 * update action, its layout preference key prefix and its fallback layout. Receiving that action,
 * or calling updateAll, redraws every placed widget of the class.
 */
package com.calrelio.amp_library.ui.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.widget.RemoteViews
import com.calrelio.amp_library.R
import com.calrelio.amp_library.playback.MusicService
import com.calrelio.amp_library.utils.handlers.MusicUtil

/**
 * A home-screen widget: the current track with previous, play/pause and next buttons, in the layout
 * its configure screen chose. It redraws on its update command.
 */
abstract class BaseAppWidget(private val updateCommand: String, private val layoutIdString: String,
                             private val defaultLayout: Int) : AppWidgetProvider() {

    override fun onReceive(context: Context, intent: Intent) {
        // The custom action is handled here because AppWidgetProvider's own onReceive dispatches
        // only the system widget actions.
        if (intent.action == updateCommand) update(context) else super.onReceive(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        for (id in appWidgetIds) {
            // The layout key is the prefix plus the widget id; for example, small widget 7 reads
            // "widget_small_layout_id_7". The subclass's default layout is used when nothing is
            // stored.
            val views = RemoteViews(context.packageName, prefs.getInt(layoutIdString + id, defaultLayout))
            // The app name is shown when there is no song title.
            views.setTextViewText(R.id.widget_title, MusicUtil.getSongName() ?: context.getString(R.string.app_name))
            views.setTextViewText(R.id.widget_artist, MusicUtil.getAlbumArtistName())
            views.setImageViewResource(R.id.widget_toggle,
                    if (MusicUtil.isPlaying()) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
            views.setOnClickPendingIntent(R.id.widget_previous, MusicService.command(context, MusicService.ACTION_PREVIOUS))
            views.setOnClickPendingIntent(R.id.widget_toggle, MusicService.command(context, MusicService.ACTION_TOGGLE_PAUSE))
            views.setOnClickPendingIntent(R.id.widget_next, MusicService.command(context, MusicService.ACTION_NEXT))
            appWidgetManager.updateAppWidget(id, views)
        }
    }

    fun update(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        // javaClass is the runtime subclass, so only widgets of that size are fetched and then
        // redrawn through onUpdate.
        onUpdate(context, manager, manager.getAppWidgetIds(ComponentName(context, javaClass)))
    }

    companion object {
        fun updateAll(context: Context) {
            // The fresh provider instances serve only to call update, and each one refreshes its
            // own size.
            listOf(AppWidgetSmall(), AppWidgetMedium(), AppWidgetLarge(), AppWidgetExtraLarge()).forEach { it.update(context) }
        }
    }
}

class AppWidgetSmall : BaseAppWidget("appwidgetupdate_small", "widget_small_layout_id_", R.layout.widget_layout_small)

class AppWidgetMedium : BaseAppWidget("appwidgetupdate_medium", "widget_medium_layout_id_", R.layout.widget_layout_medium)

class AppWidgetLarge : BaseAppWidget("appwidgetupdate_large", "widget_large_layout_id_", R.layout.widget_layout_large)

class AppWidgetExtraLarge : BaseAppWidget("appwidgetupdate_extra_large", "widget_extra_large_layout_id_", R.layout.widget_layout_extra_large)
