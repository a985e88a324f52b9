/*
 * Routes an opened Firebase dynamic link into MainActivity. The link is parsed by
 * FirebaseServices.parseDeepLink, and its numeric type selects one action: fetch and play a song,
 * open an artist or playlist screen, show the store, look up YouTube stats, or offer to save a
 * shared playlist. Most branches log an analytics event first. An unparseable link or an unmatched
 * type does nothing.
 */
package com.calrelio.amp_library.ui.activities

import android.net.Uri
import android.os.Handler
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.constants.SCConstants
import com.calrelio.amp_library.firebase.FirebaseServices
import com.calrelio.amp_library.model.Moods.MoodsData
import com.calrelio.amp_library.model.Singers.SingersInfo
import com.calrelio.amp_library.ui.fragments.app.MarketFragment
import com.calrelio.amp_library.utils.AnalyticsManagerIns
import com.calrelio.amp_library.utils.handlers.PlaylistUtil

class HandleInviteLinksListener constructor(val activity: MainActivity) : OnSuccessListener<PendingDynamicLinkData> {

    override fun onSuccess(pendingDynamicLinkData: PendingDynamicLinkData?) {
        // Nothing to handle without dynamic link data
        if (pendingDynamicLinkData == null) return
        // Throws if the data carries no link, because the !! assertion runs before parsing.
        val deepLink: Uri = pendingDynamicLinkData.link!!

        val shareLinkModel = FirebaseServices.parseDeepLink(deepLink)
        shareLinkModel?.let {

            if (shareLinkModel.type.toInt() == CONSTANTS.SHARE_TYPE.SONG) {
                AnalyticsManagerIns.logDynamicAnswer(SCConstants.EVENT_DYNAMIC_LINK_CLICKED, "Song",
                        SCConstants.EVENT_SOUNDCLOUD)
                // Requests the shared song through callServiceForSong after a one-second delay
                // rather than immediately.
                Handler().postDelayed({
                    activity.callServiceForSong(it.id)
                }, 1000)
            } else if (shareLinkModel.type.toInt() == CONSTANTS.SHARE_TYPE.ARTIST) {
                AnalyticsManagerIns.logDynamicAnswer(SCConstants.EVENT_DYNAMIC_LINK_CLICKED, "Artist",
                        SCConstants.EVENT_SOUNDCLOUD)
                // Builds a SingersInfo that carries only the link's id and name.
                val singersInfo = SingersInfo().also {
                    it.singerId = shareLinkModel.id
                    it.singerName = shareLinkModel.name
                }
                activity.onItemClicked(singersInfo, false)
            } else if (shareLinkModel.type.toInt() == CONSTANTS.SHARE_TYPE.PLAYLIST) {
                AnalyticsManagerIns.logDynamicAnswer(SCConstants.EVENT_DYNAMIC_LINK_CLICKED, "Playlist",
                        SCConstants.EVENT_SOUNDCLOUD)
                val playlistData = MoodsData().also {
                    it.playlistId = shareLinkModel.id
                    it.playlistName = shareLinkModel.name
                }
                activity.onItemClicked(playlistData)
            } else if (shareLinkModel.type.toInt() == CONSTANTS.SHARE_TYPE.UPGRADE) {

                // The store opens only when the id is "upgrade" in any letter case and the app is
                // not already upgraded. Otherwise this branch does nothing.
                if (shareLinkModel.id.equals("upgrade", ignoreCase = true)) {
                    //if user is not upgraded yet then only present the store page
                    if (!MusicApplication.isUpgraded()) {
                        val storeTitle = activity.getString(R.string.store)
                        activity.swapFragmentsAdd(MarketFragment.newInstance(storeTitle), true, MarketFragment.TAG)
                    }
                }

            } else if (shareLinkModel.type.toInt() == CONSTANTS.SHARE_TYPE.YOUTUBE_SONG) {
                AnalyticsManagerIns.logDynamicAnswer(SCConstants.EVENT_DYNAMIC_LINK_CLICKED, "Song",
                        "Youtube")

                // Unlike the song case, the YouTube id is passed on at once, with no delay.
                activity.callServiceYouTubeStats(it.id)

            } else if (shareLinkModel.type.toInt() == CONSTANTS.SHARE_TYPE.LOCAL_PLAYLIST) {
                AnalyticsManagerIns.logDynamicAnswer(SCConstants.EVENT_DYNAMIC_LINK_CLICKED,
                        "Local Playlist Shared",
                        "SoundCloud")
                // Hands the shared playlist's name and id to
                // PlaylistUtil.createPlaylistDialogOnline, with the activity as context.
                PlaylistUtil.createPlaylistDialogOnline(activity, shareLinkModel.name, shareLinkModel.id)
            }
        }
    }
}
