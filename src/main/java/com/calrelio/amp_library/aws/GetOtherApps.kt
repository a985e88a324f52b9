/*
 * Reads every row of the more-apps DynamoDB table on a background thread and caches them as local
 * MoreApps objects in Paper under "moreapps". The entry whose appUrl equals this application's
 * package name is left out. queryMoreApps returns immediately, and the cache is replaced only when
 * a scan succeeds. Any exception is dropped, leaving the previous cached list in place.
 */
package com.calrelio.amp_library.aws

import android.content.Context

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedParallelScanList
import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.model.aws.nosql.MoreAppsDO
import com.calrelio.amp_library.model.aws.nosql.local.MoreApps

import io.paperdb.Paper

class GetOtherApps(internal var context: Context?) {

    private var dynamoDBMapper: DynamoDBMapper? = null

    init {
        configuration()
    }

    private fun configuration() {
        dynamoDBMapper = tablesMapper(context)
    }

    private fun saveToDB(scanResult: PaginatedParallelScanList<MoreAppsDO>) {

        val moreApps = mutableListOf<MoreApps>()

        for (i in scanResult.indices) {
            val app = scanResult[i]
            val appsLocal = MoreApps(app.userId, app.appImage, app.appName, app.appUrl)
            // Skip this app itself
            if (!app.appUrl.equals(MusicApplication.instance.packageName, true)) {
                moreApps.add(appsLocal)
            }
        }


        Paper.book().write("moreapps", moreApps)

    }

    fun queryMoreApps() {
        Thread(Runnable {
            try {

                val scanExpression = DynamoDBScanExpression()
                // An expression with no filter reads the whole table in one segment, and every
                // item is loaded because saveToDB iterates over all indices.
                val scanResult = dynamoDBMapper!!.parallelScan(MoreAppsDO::class.java, scanExpression, 1)

                if (scanResult != null) {
                    saveToDB(scanResult)
                }

            } catch (ex: Exception) {
            }
        }).start()

    }
}
