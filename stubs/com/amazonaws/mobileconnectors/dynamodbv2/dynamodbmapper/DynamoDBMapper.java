// A small working replacement of the DynamoDB mapper (its library can't be had here): parallel scans
// only, one Scan per segment through the served DynamoDB client, each item mapped to a new object
// through the getters annotated @DynamoDBHashKey/@DynamoDBAttribute and their setters (strings and
// numbers). The system property dynamodb.endpoint, when set, points the client at that endpoint.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Map;

public class DynamoDBMapper {

    private final AmazonDynamoDB client;

    private DynamoDBMapper(AmazonDynamoDB client) {
        this.client = client;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private AmazonDynamoDB client;
        private AWSConfiguration configuration;

        public Builder dynamoDBClient(AmazonDynamoDB client) {
            this.client = client;
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public DynamoDBMapper build() {
            String endpoint = System.getProperty("dynamodb.endpoint");
            if (endpoint != null) {
                client.setEndpoint(endpoint);
            } else if (configuration != null && configuration.optJsonObject("DynamoDBObjectMapper") != null) {
                String region = configuration.optJsonObject("DynamoDBObjectMapper").optString("Region");
                client.setRegion(Region.getRegion(Regions.fromName(region)));
            }
            return new DynamoDBMapper(client);
        }
    }

    public <T> PaginatedParallelScanList<T> parallelScan(Class<T> type, DynamoDBScanExpression expression, int totalSegments) {
        ScanRequest request = new ScanRequest()
                .withTableName(type.getAnnotation(DynamoDBTable.class).tableName())
                .withFilterExpression(expression.getFilterExpression())
                .withExpressionAttributeValues(expression.getExpressionAttributeValues())
                .withTotalSegments(totalSegments);
        PaginatedParallelScanList<T> result = new PaginatedParallelScanList<>();
        // Segments are scanned in turn, one Scan call each, and the list is full before it
        // returns; the real mapper scans them on parallel threads and loads further pages as the
        // list is read, pages this stub never requests.
        for (int segment = 0; segment < totalSegments; segment++) {
            for (Map<String, AttributeValue> item : client.scan(request.withSegment(segment)).getItems()) {
                result.add(toObject(type, item));
            }
        }
        return result;
    }

    private static <T> T toObject(Class<T> type, Map<String, AttributeValue> item) {
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Method getter : type.getMethods()) {
                DynamoDBHashKey key = getter.getAnnotation(DynamoDBHashKey.class);
                DynamoDBAttribute attribute = getter.getAnnotation(DynamoDBAttribute.class);
                AttributeValue value = key != null ? item.get(key.attributeName())
                        : attribute != null ? item.get(attribute.attributeName()) : null;
                String text = value == null ? null : value.getS() != null ? value.getS() : value.getN();
                // Unannotated getters and attributes absent or neither string nor number are
                // skipped, leaving the constructor's value; the real mapper also maps booleans,
                // sets and binary.
                if (text == null) continue;
                Class<?> field = getter.getReturnType();
                Method setter = type.getMethod("set" + getter.getName().substring(3), field);
                setter.invoke(object, field == String.class ? text : toNumber(field, new BigDecimal(text)));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't map an item to " + type.getName(), e);
        }
    }

    private static Object toNumber(Class<?> field, BigDecimal number) {
        if (field == int.class || field == Integer.class) return number.intValue();
        if (field == long.class || field == Long.class) return number.longValue();
        return number.doubleValue();
    }
}
