/*
 * Maps one item of the DynamoDB "Artists" table for the DynamoDB mapper, which reads the
 * annotations from the generated getters; every attribute is a nullable String.
 */
package com.calrelio.amp_library.model.aws.nosql

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable

/**
 * One row of the artists table. singerLocation is an upper-case country code or GLOBAL.
 */
@DynamoDBTable(tableName = "Artists")
class ArtistDO {
    /**
     * This is the only key, so rows with the same singerId are one item.
     */
    @get:DynamoDBHashKey(attributeName = "singerId")
    var singerId: String? = null
    @get:DynamoDBAttribute(attributeName = "singerName")
    var singerName: String? = null
    @get:DynamoDBAttribute(attributeName = "singerLocation")
    var singerLocation: String? = null
    @get:DynamoDBAttribute(attributeName = "singerLikes")
    var singerLikes: String? = null
}
