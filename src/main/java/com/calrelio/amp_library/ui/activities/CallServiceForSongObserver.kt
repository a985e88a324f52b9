/*
 * Handles a one-song lookup stream for MainActivity: every event stops the activity's animation,
 * an error shows a short toast, and a non-null song is played as a one-item list through
 * MusicUtil.playAllOnline.
 */
package com.calrelio.amp_library.ui.activities

import android.os.Handler
import android.widget.Toast
import com.calrelio.amp_library.R
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline
import com.calrelio.amp_library.utils.handlers.MusicUtil
import rx.Observer
import java.util.ArrayList

class CallServiceForSongObserver constructor(val activity: MainActivity) : Observer<SongOnline> {

    override fun onCompleted() {
        activity.stopAnim()
    }

    override fun onError(e: Throwable?) {
        activity.stopAnim()
        Toast.makeText(activity, R.string.no_info_found, Toast.LENGTH_SHORT).show()
    }

    override fun onNext(result: SongOnline?) {
        activity.stopAnim()
        result?.let {
            val songOnlineList = ArrayList<SongOnline>()
            songOnlineList.add(it)

            MusicUtil.playAllOnline(activity, songOnlineList,
                    0, {
                // The callback binds the activity to the service, then repeats the same playback
                // request from index 0 after 2000 ms with an empty callback.
                activity.bindToService()

                Handler().postDelayed({
                    MusicUtil.playAllOnline(activity, songOnlineList,
                            0, { }, false)
                }, 2000)

            }, false)
        }
    }
}
