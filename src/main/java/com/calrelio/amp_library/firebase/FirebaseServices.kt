/*
 * Shares app content as Firebase Dynamic Links and reads such links back into a type, id and name.
 * Each public shareDeepLink overload builds a path of base_domain, type and id (artist, playlist
 * and raw-field shares add an encoded name) plus preview text from its model. It then hands these
 * to the private shareDeepLink. That method builds a long link locally, asks Firebase to shorten
 * it, and opens a share chooser only after shortening succeeds. parseDeepLink reads the same
 * type/id/name layout back out of an incoming link's path.
 */
package com.calrelio.amp_library.firebase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.model.Firebase.FirebaseDeepLinkModel
import com.calrelio.amp_library.model.Moods.MoodsData
import com.calrelio.amp_library.model.Singers.SingersInfo
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem
import com.calrelio.amp_library.utils.handlers.StringUtils

import java.net.URISyntaxException

object FirebaseServices {

    /**
     * The context must be an Activity, because it is cast to one to scope the completion listener;
     * any other Context throws ClassCastException when the listener is added.
     */
    private fun shareDeepLink(
         context: Context,
         sharing_link: String,
         direct_link: String?,
         title: String?,
         desc: String,
         image_url: String?
    ) {
        // A missing image becomes an empty string, so the preview always gets some image Uri.
        val imageUrl = image_url ?: ""
        // First builder makes the long link on the device; the second sends it to Firebase for
        // shortening, which completes later on the Activity's listener.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse(sharing_link))
            .setDomainUriPrefix(context.getString(R.string.firebase_dynamic_link))
            .setIosParameters(DynamicLink.IosParameters.Builder(context.getString(R.string.base_domain)).build())
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder().setMinimumVersion(0).build()
            )
            .setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder().setTitle(title ?: "").setDescription(desc)
                    .setImageUrl(Uri.parse(imageUrl))
                    .build()
            ).buildDynamicLink().uri.let { uri ->
                FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(uri)
                    .buildShortDynamicLink()
                    .addOnCompleteListener(context as Activity) { task ->
                        if (task.isSuccessful) {

                            // Runs only for a successful task, where the short link is the value
                            // shared.
                            task.result!!.shortLink.let {
                                try {
                                    // Plain-text intent whose only content is the short link; the
                                    // preview title, description and image travel inside the link
                                    // itself.
                                    val shareIntent = Intent(Intent.ACTION_SEND)
                                    shareIntent.type = "text/plain"
                                    shareIntent.putExtra(
                                        Intent.EXTRA_TEXT,
                                        "$it"
                                    )
                                    // Wrapping in a chooser shows the share_via title and lets the
                                    // user pick a target on each share.
                                    context.startActivity(
                                        Intent.createChooser(
                                            shareIntent,
                                            context.getString(R.string.share_via)
                                        )
                                    )
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
            }
    }

    // Path layout: /<type>/<id>[/<name>]
    fun parseDeepLink(deepLink: Uri): FirebaseDeepLinkModel? {
        // Stays null when the path has fewer than three pieces or the type is no number or matches no case.
        var firebaseDeepLinkModel: FirebaseDeepLinkModel? = null
        // Only URISyntaxException is caught here; any other exception from reading the path
        // reaches the caller.
        try {
            val path = StringUtils.getPath(deepLink)
            // A path such as "/2/x1/Chill" splits to ["", "2", "x1", "Chill"], which puts the type
            // at index 1 and the id at index 2; trailing empty pieces are dropped.
            val pieces =
                path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // At least three pieces means both a type and an id are present.
            if (pieces.size >= 3) {
                when (pieces[1].toIntOrNull()) {
                    // These types are shared without a name segment, so the name is left empty.
                    CONSTANTS.SHARE_TYPE.YOUTUBE_SONG, CONSTANTS.SHARE_TYPE.SONG, CONSTANTS.SHARE_TYPE.UPGRADE -> {
                        firebaseDeepLinkModel = FirebaseDeepLinkModel(
                            pieces[1],
                            pieces[2],
                            ""
                        )
                    }
                    // Artist and playlist links carry a name from index 3 on (a name with a slash
                    // spans several pieces); without one the name is empty.
                    CONSTANTS.SHARE_TYPE.ARTIST, CONSTANTS.SHARE_TYPE.PLAYLIST, CONSTANTS.SHARE_TYPE.LOCAL_PLAYLIST -> {
                        firebaseDeepLinkModel =
                            FirebaseDeepLinkModel(
                                pieces[1],
                                pieces[2],
                                pieces.drop(3).joinToString("/")
                            )
                    }
                }
            }
        } catch (e: URISyntaxException) {
            // The model stays null, so the caller gets null as for an unknown link.
            e.printStackTrace()
        }

        return firebaseDeepLinkModel
    }

    /**
     * For content given as plain fields; the description always uses the checkout_playlist text
     * and a literal hashtag, whatever the type.
     */
    fun shareDeepLink(
        type: Int,
        ids: String,
        title: String,
        imageUrl: String,
        context: Context
    ) {

        // The title goes into the path encoded. Type 2, ids "x1" and title "Chill" give
        // base_domain + "2/x1/Chill".
        shareDeepLink(context,
            sharing_link = context.getString(R.string.base_domain) + type + "/" + ids + "/" + Uri.encode(title),
            direct_link = context.getString(R.string.base_domain),
            title = title,
            desc = context.getString(R.string.checkout_playlist) + " " + title + ". #MusiStream",
            image_url = imageUrl
        )
    }

    /*ShareArtistPlaylistDeepLink*/
    fun shareDeepLink(type: Int, singersInfo: SingersInfo?, context: Activity) {

        // With a null singersInfo, Kotlin string concatenation writes "null" for the id, name and
        // description parts.
        shareDeepLink(context,
            sharing_link = context.getString(R.string.base_domain) + type + "/" + singersInfo?.singerId + "/" + Uri.encode(singersInfo?.singerName),
            direct_link = singersInfo?.permalink_url,
            title = singersInfo?.singerName,
            desc = context.getString(R.string.checkout_artist) + " " + singersInfo?.singerName + context.resources.getString(
                        R.string.hashtag
                    ),
            image_url = singersInfo?.picture
        )
    }

    /*ShareMoodsPlaylistDeepLink*/
    fun shareDeepLink(type: Int, moodsData: MoodsData?, context: Activity) {

        // Same layout as the artist share, with the playlist id and name as path pieces and
        // listen_to_playlist as the description text.
        shareDeepLink(context,
            sharing_link = context.getString(R.string.base_domain) + type + "/" + moodsData?.playlistId + "/" + Uri.encode(moodsData?.playlistName),
            direct_link = moodsData?.permalink_url,
            title = moodsData?.playlistName,
            desc = context.getString(R.string.listen_to_playlist) + " " + moodsData?.playlistName + context.resources.getString(
                R.string.hashtag
            ),
            image_url = moodsData?.playlistArtwork
        )
    }

    fun shareDeepLink(
        type: Int,
        youtubeSong: YoutubeSongStatsItem?,
        context: Activity
    ) {

        // No name piece is added, so parseDeepLink gives this link an empty name; the preview uses
        // the medium thumbnail.
        shareDeepLink(context,
            sharing_link = context.getString(R.string.base_domain) + type + "/" + youtubeSong?.id,
            direct_link = youtubeSong?.snippet?.thumbnails?.high?.url,
            title = youtubeSong?.snippet?.title,
            desc = context.getString(R.string.listen_to) + " " + youtubeSong?.snippet?.title + context.resources.getString(
                R.string.hashtag
            ),
           image_url = youtubeSong?.snippet?.thumbnails?.medium?.url
       )
    }

    fun shareDeepLink(type: Int, songOnline: SongOnline, context: Activity) {
        // The model is non-null here, and the small artwork is used as the preview image.
        shareDeepLink(
            context,
            sharing_link = context.getString(R.string.base_domain) + type + "/" + songOnline.id,
            direct_link = songOnline.permalink_url,
            title = songOnline.title,
            desc = context.getString(R.string.listen_to) + " " + songOnline.title + context.resources.getString(
                R.string.hashtag
            ),
            image_url = songOnline.artwork_urlSmall
        )

    }
}
