/*
 * Fetches a country's artist list from DynamoDB on a background thread and caches it in Paper
 * under "artists". If no rows match the country code, it retries with "GLOBAL". If GLOBAL is also
 * empty or any exception is thrown, it falls back to a bundled "singers" JSON asset. After each
 * attempt it stores the current time in default SharedPreferences under "artists". The mapper is
 * created once in init and shared by every query from this instance.
 */
package com.calrelio.amp_library.aws

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression
import com.amazonaws.services.dynamodbv2.model.AttributeValue
import com.google.gson.Gson
import com.calrelio.amp_library.model.Singers.SingersInfo
import com.calrelio.amp_library.model.Singers.SingersModel
import com.calrelio.amp_library.model.aws.nosql.ArtistDO
import com.calrelio.amp_library.utils.handlers.AppUtils

import io.paperdb.Paper

import java.io.IOException

class GetArtists(internal var context: Context) {

    private val mPrefs: SharedPreferences

    private var dynamoDBMapper: DynamoDBMapper? = null

    init {
        configuration()
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    }

    private fun configuration() {
        dynamoDBMapper = tablesMapper(context)
    }

    /**
     * Writes the asset list inside a lock on this instance, so two fallback threads from the same
     * object do not write at the same time.
     */
    private fun processAssetsData(countryCode: String) {
        val singers = loadFromAssets(context, countryCode)
        if (singers != null) {
            synchronized(this) {
                Paper.book().write("artists", singers)
            }
        }
    }

    /**
     * Each DynamoDB row becomes a SingersInfo with an empty string in its third field, replacing
     * whatever list was cached before.
     */
    private fun saveToDB(scanResult: List<ArtistDO>) {
        val singers = mutableListOf<SingersInfo>()
        for (i in scanResult.indices) {
            val artist = scanResult[i]
            singers.add(SingersInfo(artist.singerId, artist.singerName, "", artist.singerLocation, artist.singerLikes))
        }
        Paper.book().write("artists", singers)
    }

    /**
     * Returns the singersInfo of the entry whose nation matches countryCode ignoring case.
     * Otherwise it returns the last GLOBAL entry, or entry 0 if there is none. For a null code, a
     * null parse or an IOException, it returns an empty list. For example, nations ["US",
     * "GLOBAL"] with code "FR" give index 1.
     */
    fun loadFromAssets(context: Context, countryCode: String?): List<SingersInfo>? {
        val assetManager = context.assets
        try {
            // Read from the file;
            val inputStream = assetManager.open("singers")
            val jsonData = AppUtils.inputStreamToString(inputStream)
            val gson = Gson()

            val singersResponse = gson.fromJson(jsonData, SingersModel::class.java)
            if (singersResponse != null && countryCode != null) {
                var globalSingerIndex = 0
                for (j in 0 until singersResponse.singers.size) {
                    if (countryCode != null && singersResponse.singers[j].nation.equals(countryCode, true)) {
                        return singersResponse.singers[j].singersInfo
                    }
                    if (countryCode == null && singersResponse.singers[j].nation.equals("GLOBAL", true)) {
                        return singersResponse.singers[j].singersInfo
                    }
                    if (singersResponse.singers[j].nation.equals("GLOBAL", true)) {
                        globalSingerIndex = j
                    }
                }
                // The loop has already finished, so this is the fallback for a code that matched
                // no nation.
                return singersResponse.singers[globalSingerIndex].singersInfo
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return ArrayList()
    }

    /**
     * Blank or null codes become "GLOBAL", and codes are upper-cased before filtering, so "us" and
     * "US" query the same rows.
     */
    fun queryArtistsAWS(countryCode: String?) {
        var code = countryCode
        if (code == null || "".equals(code, ignoreCase = true)) {
            code = "GLOBAL"
        }

        code = code.toUpperCase()
        val finalCountryCode = code
        Thread(Runnable {
            try {

                val eav = HashMap<String, AttributeValue>()
                eav[":val1"] = AttributeValue().withS(finalCountryCode)
                val scanExpression = DynamoDBScanExpression()
                        .withFilterExpression("singerLocation = :val1").withExpressionAttributeValues(eav)
                // parallelScan splits the scan into 5 segments, and the filter is applied after
                // items are read, so the whole table is still scanned.
                val scanResult = dynamoDBMapper!!.parallelScan(ArtistDO::class.java, scanExpression, 5)

                if (scanResult.size > 0) {
                    saveToDB(scanResult)
                } else if (!finalCountryCode.equals("GLOBAL", true)) {
                    // This retry starts a second thread, so this thread continues to the timestamp
                    // write without waiting for it.
                    queryArtistsAWS("GLOBAL")

                } else {
                    processAssetsData(finalCountryCode)
                }


            } catch (ex: Exception) {
                processAssetsData(finalCountryCode)
            }
            // commit() writes synchronously, which is acceptable here because this runs on the
            // worker thread; the value is the time in milliseconds as a string.
            mPrefs.edit().putString("artists", "" + System.currentTimeMillis()).commit()
        }).start()

    }
}
