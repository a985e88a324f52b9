/*
 * Holds one Retrofit service for each API, built over a shared OkHttpClient, and passes calls
 * through thin wrappers. The SoundCloud-style client is a copy of the shared client with an
 * interceptor that appends the remote-config client id to each request URL. The search calls
 * return Observables, while the YouTube statistics calls return Retrofit Calls that the caller
 * executes or enqueues. getInstance creates the single instance lazily under the companion's lock.
 */
package com.calrelio.amp_library.http

import android.os.Handler
import android.os.Looper

import com.calrelio.amp_library.apis.soundcloud.SCServices
import com.calrelio.amp_library.apis.youtube.YTServices
import com.calrelio.amp_library.firebase.RemoteConfig.RemoteConfigIds
import com.calrelio.amp_library.firebase.getStringFB
import com.calrelio.amp_library.model.soundcloud.GetRelatedArtistsCollectionResponse
import com.calrelio.amp_library.model.soundcloud.GetSCArtistsCollectionResponse
import com.calrelio.amp_library.model.soundcloud.GetSCTracksCollectionResponse
import com.calrelio.amp_library.model.soundcloud.GetPlaylistsByArtist.GetPlaylistsByArtist
import com.calrelio.amp_library.model.soundcloud.GetPlaylistsByArtist.GetSCAlbumsCollectionResponse
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline
import com.calrelio.amp_library.model.youtube.GetTracksResponse.GetYoutubeTracksResponse
import com.calrelio.amp_library.model.youtube.GetTracksResponse.GetYoutubeTracksStatsResponse

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import rx.Observable

/**
 * The app's HTTP calls: the YouTube Data API and the SoundCloud-style API. Their base URLs are the
 * settings "youtube.api.url" and "soundcloud.api.url".
 */
class HttpClient private constructor() {

    /**
     * Both services are built from this client; newBuilder below shares its connection pool and
     * dispatcher.
     */
    val okHttpClient: OkHttpClient = OkHttpClient()

    /**
     * A system property can override the base URL. Retrofit rejects a base URL that does not end
     * in "/", and the relative paths of YTServices are resolved against it.
     */
    private val ytServices: YTServices = retrofit(System.getProperty("youtube.api.url", "https://www.googleapis.com/youtube/v3/"), okHttpClient)
            .create(YTServices::class.java)

    // Every SoundCloud-style request carries the client id of remote config.
    private val scServices: SCServices = retrofit(soundCloudApiUrl(),
            okHttpClient.newBuilder().addInterceptor { chain ->
                val url = chain.request().url().newBuilder()
                        .addQueryParameter("client_id", getStringFB(RemoteConfigIds.SOUNDCLOUD_CLIENT_ID)).build()
                // The id is read on every request, so a value fetched by remote config after
                // startup is used from then on. The request is rebuilt because OkHttp requests are
                // immutable.
                chain.proceed(chain.request().newBuilder().url(url).build())
            }.build())
            .create(SCServices::class.java)

    // Enqueued calls answer on the main thread, as Retrofit's do on Android.
    private fun retrofit(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    /**
     * These wrappers only forward to the service, so the endpoint shape lives in YTServices.
     */
    fun getYoutubeTracksByQuery(query: String, pageToken: String): Observable<GetYoutubeTracksResponse> =
            ytServices.searchTracksByQuery(query, pageToken)

    fun getYoutubeRelatedTracksByVideo(videoId: String): Observable<GetYoutubeTracksResponse> =
            ytServices.searchTracksRelated(videoId)

    /**
     * Nothing is sent until the Call is executed or enqueued; enqueued callbacks run on the main
     * thread through the callback executor set in retrofit.
     */
    fun getYoutubeTracksStatisticsByQuery(ids: String): Call<GetYoutubeTracksStatsResponse> =
            ytServices.getVideosStatistics(ids)

    fun getYoutubeTracksStatisticsFullByQuery(ids: String): Call<GetYoutubeTracksStatsResponse> =
            ytServices.getVideosFullStatistics(ids)

    /**
     * This goes through the SoundCloud client, so it carries client_id like the other SoundCloud
     * calls.
     */
    fun getPopularSearches(page: String): Observable<ResponseBody> = scServices.popularSearches(page)

    fun getSoundCloudTracksByQuery(query: String, offset: String): Observable<GetSCTracksCollectionResponse> =
            scServices.searchTracks(query, offset)

    fun getSoundCloudArtists(query: String, offset: String): Observable<GetSCArtistsCollectionResponse> =
            scServices.searchUsers(query, offset)

    fun getRelatedArtist(userId: String): Observable<GetRelatedArtistsCollectionResponse> =
            scServices.relatedUsers(userId)

    fun getAlbumsByArtist(userId: String, offset: String, limit: String): Observable<GetSCAlbumsCollectionResponse> =
            scServices.albums(userId, offset, limit)

    fun getPlaylistsByArtist(userId: String, offset: String, limit: String): Observable<GetSCAlbumsCollectionResponse> =
            scServices.playlists(userId, offset, limit)

    fun getTrack(trackId: String): Observable<SongOnline> = scServices.track(trackId)

    fun getPlaylist(playlistId: String): Observable<GetPlaylistsByArtist> = scServices.playlist(playlistId)

    companion object {
        // Private and touched only inside the synchronized getInstance, so two threads cannot
        // build two clients.
        private var instance: HttpClient? = null

        // Read on each call; the default applies when the property is unset.
        fun soundCloudApiUrl(): String = System.getProperty("soundcloud.api.url", "https://api-v2.soundcloud.com/")

        @JvmStatic
        @Synchronized
        fun getInstance(): HttpClient {
            if (instance == null) {
                instance = HttpClient()
            }
            // The !! cannot fail, because the branch above has just set the field under the same
            // lock.
            return instance!!
        }
    }
}
