package com.calrelio.amp_library.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The CREATOR of a hand-written Parcelable, built from the function that reads one back.
 */
inline fun <reified T> parcelableCreator(crossinline read: (Parcel) -> T): Parcelable.Creator<T> =
        object : Parcelable.Creator<T> {
            override fun createFromParcel(source: Parcel): T = read(source)
            override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
        }
