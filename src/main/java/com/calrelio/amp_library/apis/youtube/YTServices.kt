/*
 * Retrofit declarations for YouTube Data API requests, with the fixed parameters such as part,
 * category 10, result count and field filter baked into each path and only the variable values
 * passed as @Query. The two search calls return RxJava Observables. The two video-detail calls
 * return Retrofit Calls, which the caller must execute or enqueue itself.
 */
package com.calrelio.amp_library.apis.youtube

import com.calrelio.amp_library.model.youtube.GetTracksResponse.GetYoutubeTracksResponse
import com.calrelio.amp_library.model.youtube.GetTracksResponse.GetYoutubeTracksStatsResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface YTServices {

    /**
     * Passing the nextPageToken from a previous response as pageToken fetches the following page
     * of up to 50 results.
     */
    @GET("search?part=snippet&videoCategoryId=10&type=video&order=relevance&maxResults=50&fields=items,nextPageToken,etag,prevPageToken&key=YOUR_API_KEY")
    fun searchTracksByQuery(@Query("q") query: String, @Query("pageToken") nextPagetoken: String): Observable<GetYoutubeTracksResponse>

    @GET("search?part=snippet&videoCategoryId=10&type=video&order=relevance&maxResults=40&fields=items,nextPageToken,etag,prevPageToken&key=YOUR_API_KEY")
    fun searchTracksRelated(@Query("relatedToVideoId") relatedToVideoId: String): Observable<GetYoutubeTracksResponse>

    /**
     * The id parameter is sent as given, so several video IDs must already be joined into one
     * string by the caller.
     */
    @GET("videos?part=statistics,contentDetails&fields=items,nextPageToken,etag,prevPageToken&key=YOUR_API_KEY")
    fun getVideosStatistics(@Query("id") id: String): Call<GetYoutubeTracksStatsResponse>

    @GET("videos?part=statistics,contentDetails,snippet&fields=items,nextPageToken,etag,prevPageToken&key=YOUR_API_KEY")
    fun getVideosFullStatistics(@Query("id") id: String): Call<GetYoutubeTracksStatsResponse>
}
