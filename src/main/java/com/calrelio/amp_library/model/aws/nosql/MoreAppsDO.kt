/*
 * Maps one item of the DynamoDB "MoreApps" table for the DynamoDB mapper, which reads the
 * annotations from the generated getters.
 */
package com.calrelio.amp_library.model.aws.nosql

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable

/**
 * One row of the "more apps" table. appUrl is the app's package name.
 */
@DynamoDBTable(tableName = "MoreApps")
class MoreAppsDO {
    /**
     * userId is the hash key, so the table holds at most one app per userId value.
     */
    @get:DynamoDBHashKey(attributeName = "userId")
    var userId: String? = null
    @get:DynamoDBAttribute(attributeName = "appImage")
    var appImage: String? = null
    @get:DynamoDBAttribute(attributeName = "appName")
    var appName: String? = null
    @get:DynamoDBAttribute(attributeName = "appUrl")
    var appUrl: String? = null
}
