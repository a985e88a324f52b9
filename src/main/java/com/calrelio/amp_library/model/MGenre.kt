package com.calrelio.amp_library.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A genre of the bundled catalogue. icon and image are drawable resource names.
 */
data class MGenre(var name: String = "", var icon: String = "", var image: String = "", var color: Int = 0) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(icon)
        dest.writeString(image)
        dest.writeInt(color)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { MGenre(it.readString()!!, it.readString()!!, it.readString()!!, it.readInt()) }
    }
}
