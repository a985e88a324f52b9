/*
 * Serves both as a DynamoDB item of "YoutubeArtists", keyed by singerName, and as a Parcelable
 * that can travel in Bundles and Intents. writeToParcel and CREATOR must agree on the order of the
 * fields.
 */
package com.calrelio.amp_library.model.aws.nosql.local

import android.os.Parcel
import android.os.Parcelable
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable
import com.calrelio.amp_library.model.parcelableCreator

/**
 * A YouTube artist: the name searched for, and an accent colour (0 for none).
 */
@DynamoDBTable(tableName = "YoutubeArtists")
class YoutubeArtistsData(
        @get:DynamoDBHashKey(attributeName = "singerName") var singerName: String? = null,
        @get:DynamoDBAttribute(attributeName = "color") var color: Int = 0
) : Parcelable {

    override fun describeContents() = 0

    /**
     * The order is singerName, then color, and CREATOR reads them back in that same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(singerName)
        dest.writeInt(color)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { YoutubeArtistsData(it.readString(), it.readInt()) }
    }
}
