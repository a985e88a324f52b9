package com.calrelio.amp_library.model.Moods

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable

/**
 * A mood playlist of the SoundCloud-style API, as a row of the moods table.
 */
@DynamoDBTable(tableName = "Moods")
class MoodsData(
        @get:DynamoDBHashKey(attributeName = "playlistId")
        var playlistId: String? = null,
        @get:DynamoDBAttribute(attributeName = "playlistName")
        var playlistName: String? = null,
        @get:DynamoDBAttribute(attributeName = "permalink_url")
        var permalink_url: String? = null,
        @get:DynamoDBAttribute(attributeName = "playlistArtwork")
        var playlistArtwork: String? = null
)
