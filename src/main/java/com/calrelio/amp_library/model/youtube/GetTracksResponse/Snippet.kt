/*
 * Parcelable forms of a video's snippet, its thumbnails and one thumbnail, so videos can be put in
 * Bundles and Intents. Each level writes the next one through writeParcelable and reads it back
 * with readParcelable and that class's loader, so one Snippet carries its whole tree.
 */
package com.calrelio.amp_library.model.youtube.GetTracksResponse

import android.os.Parcel
import android.os.Parcelable
import com.calrelio.amp_library.model.parcelableCreator

/**
 * The "snippet" of a video: title, channel and thumbnails.
 */
class Snippet(var title: String? = null, var channelTitle: String? = null, var thumbnails: Thumbnails? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(channelTitle)
        // writeParcelable stores the class name before the object; a null thumbnails is written as
        // null and comes back as null.
        dest.writeParcelable(thumbnails, flags)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { Snippet(it.readString(), it.readString(), it.readParcelable(Thumbnails::class.java.classLoader)) }
    }
}

/**
 * The medium and high thumbnails of a video.
 */
class Thumbnails(var medium: Thumbnail? = null, var high: Thumbnail? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(medium, flags)
        dest.writeParcelable(high, flags)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator {
            // Medium is read first, then high, matching writeToParcel.
            Thumbnails(it.readParcelable(Thumbnail::class.java.classLoader), it.readParcelable(Thumbnail::class.java.classLoader))
        }
    }
}

/**
 * One thumbnail image.
 */
class Thumbnail(var url: String? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(url)

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { Thumbnail(it.readString()) }
    }
}
