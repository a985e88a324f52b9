/*
 * Declares the Retrofit endpoints of the SoundCloud-style API, each returning an RxJava Observable
 * of the parsed response. HttpClient builds the implementation and adds the client id to every
 * request. Paths are relative to the base URL; {id} placeholders are filled from the @Path
 * arguments, and @Query arguments are appended to the query string.
 */
package com.calrelio.amp_library.apis.soundcloud

import com.calrelio.amp_library.model.soundcloud.GetRelatedArtistsCollectionResponse
import com.calrelio.amp_library.model.soundcloud.GetSCArtistsCollectionResponse
import com.calrelio.amp_library.model.soundcloud.GetSCTracksCollectionResponse
import com.calrelio.amp_library.model.soundcloud.GetPlaylistsByArtist.GetPlaylistsByArtist
import com.calrelio.amp_library.model.soundcloud.GetPlaylistsByArtist.GetSCAlbumsCollectionResponse
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

interface SCServices {

    /**
     * The limit is fixed at 10 in the path; offset is passed through as given.
     */
    @GET("search/tracks?limit=10")
    fun searchTracks(@Query("q") query: String, @Query("offset") offset: String): Observable<GetSCTracksCollectionResponse>

    /**
     * Users come 50 a page, with the same offset paging as track search.
     */
    @GET("search/users?limit=50")
    fun searchUsers(@Query("q") query: String, @Query("offset") offset: String): Observable<GetSCArtistsCollectionResponse>

    @GET("users/{id}/related")
    fun relatedUsers(@Path("id") userId: String): Observable<GetRelatedArtistsCollectionResponse>

    @GET("users/{id}/albums")
    fun albums(@Path("id") userId: String, @Query("offset") offset: String, @Query("limit") limit: String): Observable<GetSCAlbumsCollectionResponse>

    /**
     * Returns the same response type as albums, so both lists can be read the same way.
     */
    @GET("users/{id}/playlists_without_albums")
    fun playlists(@Path("id") userId: String, @Query("offset") offset: String, @Query("limit") limit: String): Observable<GetSCAlbumsCollectionResponse>

    @GET("tracks/{id}")
    fun track(@Path("id") trackId: String): Observable<SongOnline>

    @GET("playlists/{id}")
    fun playlist(@Path("id") playlistId: String): Observable<GetPlaylistsByArtist>

    /**
     * Plain text, one search term a line.
     */
    @GET("popular-searches")
    fun popularSearches(@Query("page") page: String): Observable<ResponseBody>
}
