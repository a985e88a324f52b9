// A small working replacement of the DynamoDB mapper's scan expression: a filter and its values.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import java.util.Map;

/**
 * Holds only a filter and its values; the AWS SDK class also takes a limit and attribute names.
 */
public class DynamoDBScanExpression {

    private String filterExpression;
    private Map<String, AttributeValue> expressionAttributeValues;

    public DynamoDBScanExpression withFilterExpression(String filterExpression) {
        this.filterExpression = filterExpression;
        return this;
    }

    public DynamoDBScanExpression withExpressionAttributeValues(Map<String, AttributeValue> expressionAttributeValues) {
        this.expressionAttributeValues = expressionAttributeValues;
        return this;
    }

    public String getFilterExpression() {
        return filterExpression;
    }

    public Map<String, AttributeValue> getExpressionAttributeValues() {
        return expressionAttributeValues;
    }
}
