// A small working replacement of the DynamoDB mapper's scan result: every item, already loaded.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import java.util.ArrayList;

public class PaginatedParallelScanList<T> extends ArrayList<T> {
}
