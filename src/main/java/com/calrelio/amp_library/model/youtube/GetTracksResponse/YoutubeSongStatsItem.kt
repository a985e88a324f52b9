package com.calrelio.amp_library.model.youtube.GetTracksResponse

import android.os.Parcel
import android.os.Parcelable
import com.calrelio.amp_library.model.parcelableCreator

/**
 * One item of a "videos" response: a playable video. id is the video id.
 */
class YoutubeSongStatsItem(
        var id: String? = null,
        var snippet: Snippet? = null,
        var statistics: Statistics? = null,
        var contentDetails: ContentDetails? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(snippet, flags)
        dest.writeParcelable(statistics, flags)
        dest.writeParcelable(contentDetails, flags)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator {
            YoutubeSongStatsItem(it.readString(), it.readParcelable(Snippet::class.java.classLoader),
                    it.readParcelable(Statistics::class.java.classLoader), it.readParcelable(ContentDetails::class.java.classLoader))
        }
    }
}

/**
 * The "statistics" of a video; the API sends the counts as strings.
 */
class Statistics(var viewCount: String? = null, var likeCount: String? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(viewCount)
        dest.writeString(likeCount)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { Statistics(it.readString(), it.readString()) }
    }
}

/**
 * The "contentDetails" of a video: its length as an ISO 8601 duration, e.g. "PT3M34S".
 */
class ContentDetails(var duration: String? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(duration)

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { ContentDetails(it.readString()) }
    }
}
