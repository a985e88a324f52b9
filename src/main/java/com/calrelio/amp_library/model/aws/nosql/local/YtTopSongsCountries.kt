/*
 * Serves both as a DynamoDB item of "YtTopCountries", keyed by key, and as a Parcelable for
 * Bundles and Intents. writeToParcel and CREATOR share one field order.
 */
package com.calrelio.amp_library.model.aws.nosql.local

import android.os.Parcel
import android.os.Parcelable
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable
import com.calrelio.amp_library.model.parcelableCreator

/**
 * A chart country: key (a country code or GLOBAL), display name and picture URL.
 */
@DynamoDBTable(tableName = "YtTopCountries")
class YtTopSongsCountries(
        @get:DynamoDBHashKey(attributeName = "key") var key: String? = null,
        @get:DynamoDBAttribute(attributeName = "name") var name: String? = null,
        @get:DynamoDBAttribute(attributeName = "picture") var picture: String? = null
) : Parcelable {

    override fun describeContents() = 0

    /**
     * The order is key, name, picture, and CREATOR reads the three strings in that order, so a new
     * field must go in at the same place in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(name)
        dest.writeString(picture)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { YtTopSongsCountries(it.readString(), it.readString(), it.readString()) }
    }
}
