package com.calrelio.amp_library.model.youtube.GetTracksResponse

import android.os.Parcel
import android.os.Parcelable
import com.calrelio.amp_library.model.parcelableCreator

/**
 * One item of a "videos" response: a playable video. id is the video id.
 */
class YoutubeSongStatsItem(var id: String? = null, var snippet: Snippet? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(snippet, flags)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { YoutubeSongStatsItem(it.readString(), it.readParcelable(Snippet::class.java.classLoader)) }
    }
}
