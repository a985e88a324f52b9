/*
 * Maps one item of the DynamoDB "YtTopTracks" table, one per countryKey, for the DynamoDB mapper,
 * which reads the annotations from the generated getters.
 */
package com.calrelio.amp_library.model.aws.nosql

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable

/**
 * One country's chart in the top-tracks table: its video ids, comma-joined.
 */
@DynamoDBTable(tableName = "YtTopTracks")
class YtTopTracksDO {
    @get:DynamoDBHashKey(attributeName = "countryKey")
    var countryKey: String? = null
    /**
     * This is one String rather than a list, so the mapper stores it as a single attribute.
     */
    @get:DynamoDBAttribute(attributeName = "videoIds")
    var videoIds: String? = null
}
