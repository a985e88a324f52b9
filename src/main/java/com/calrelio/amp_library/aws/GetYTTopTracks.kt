package com.calrelio.amp_library.aws

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression
import com.amazonaws.services.dynamodbv2.model.AttributeValue
import com.calrelio.amp_library.model.Moods.MoodsData
import com.calrelio.amp_library.model.aws.nosql.YtTopTracksDO
import com.calrelio.amp_library.model.aws.nosql.local.YoutubeArtistsData
import com.calrelio.amp_library.model.aws.nosql.local.YtTopSongsCountries
import com.calrelio.amp_library.paper.models.YTTopCountryData
import com.calrelio.amp_library.utils.handlers.MusicUtil

import io.paperdb.Paper

/**
 * Loads the video data from the tables: each country's top videos into the chart cache, the chart
 * countries and the video artists; and the online mood playlists. Each load ends by changing the
 * preference its readers listen to.
 */
class GetYTTopTracks(internal var context: Context) {

    private val dynamoDBMapper = tablesMapper(context)
    private val mPrefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Every row of the table, or those whose attribute equals the value.
     */
    fun <T> scanTable(type: Class<T>, attribute: String? = null, value: String? = null): List<T> {
        val scanExpression = DynamoDBScanExpression()
        if (attribute != null) {
            scanExpression.withFilterExpression("$attribute = :val1")
                    .withExpressionAttributeValues(hashMapOf(":val1" to AttributeValue().withS(value)))
        }
        return dynamoDBMapper.parallelScan(type, scanExpression, 1)
    }

    private fun inBackground(preference: String, load: () -> String?) {
        Thread(Runnable {
            val changed = try {
                load()
            } catch (e: Exception) {
                e.toString()
            }
            mPrefs.edit().putString(preference, changed + " " + System.currentTimeMillis()).commit()
        }).start()
    }

    /**
     * With fallbackToGlobal, a country without a chart gets the GLOBAL chart under its own key.
     */
    fun queryTopSongs(country: YtTopSongsCountries, fallbackToGlobal: Boolean) {
        inBackground("yt_top_songs_data") {
            var rows = scanTable(YtTopTracksDO::class.java, "countryKey", country.key)
            if (rows.isEmpty() && fallbackToGlobal && !country.key.equals("GLOBAL", true)) {
                rows = scanTable(YtTopTracksDO::class.java, "countryKey", "GLOBAL")
            }
            if (rows.isNotEmpty()) {
                val ids = rows[0].videoIds!!.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                Paper.book().write(MusicUtil.YT_TOP_SONGS + country.key, YTTopCountryData(ArrayList(ids)))
            }
            country.key
        }
    }

    fun queryTopCountries() {
        inBackground("youtube_data") {
            Paper.book().write("yt_top_countries", ArrayList(scanTable(YtTopSongsCountries::class.java)))
            "yt_top_countries"
        }
    }

    fun queryArtists() {
        inBackground("youtube_artists") {
            Paper.book().write("youtube_artists", ArrayList(scanTable(YoutubeArtistsData::class.java)))
            "youtube_artists"
        }
    }

    fun queryMoods() {
        inBackground("moods") {
            Paper.book().write("moods", ArrayList(scanTable(MoodsData::class.java)))
            "moods"
        }
    }
}
