package com.calrelio.amp_library.aws

import android.content.Context

import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient

/**
 * The mapper of the app's tables, with the mobile client's credentials and configuration.
 */
fun tablesMapper(context: Context?): DynamoDBMapper {
    AWSMobileClient.getInstance().initialize(context).execute()
    return DynamoDBMapper.builder()
            .dynamoDBClient(AmazonDynamoDBClient(AWSMobileClient.getInstance().credentialsProvider))
            .awsConfiguration(AWSMobileClient.getInstance().configuration)
            .build()
}
