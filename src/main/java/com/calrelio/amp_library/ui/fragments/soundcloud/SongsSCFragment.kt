/*
 * Lists online tracks from one of three sources, chosen by the arguments each newInstance stores:
 * an artist, a genre or a mood playlist. The root view is inflated once and cached, and load()
 * runs only then. load() checks connectivity and subscribes to tracks() on the io scheduler, with
 * results delivered on the main thread, where they are appended to songs and the inner adapter is
 * notified. The subscription is kept so onDestroy can cancel it. Tapping a row passes the whole
 * songs list and that row's position to MainActivity.playOnline.
 */
package com.calrelio.amp_library.ui.fragments.soundcloud

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.data.SCData
import com.calrelio.amp_library.glide.utils.GlideUtils
import com.calrelio.amp_library.http.HttpClient
import com.calrelio.amp_library.model.MGenre
import com.calrelio.amp_library.model.Moods.MoodsData
import com.calrelio.amp_library.model.Singers.SingersInfo
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.fragments.app.BaseFragment
import com.calrelio.amp_library.ui.recyclerview.SimpleDividerItemDecoration
import com.calrelio.amp_library.utils.WrapContentLinearLayoutManager
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.calrelio.amp_library.utils.handlers.ThemeUtils
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The tracks of an artist (the most played, or all of them newest first), of a genre (the most
 * played, or the newest) or of a mood playlist, in its own order. A tap plays the list from that
 * track.
 */
class SongsSCFragment : BaseFragment() {

    /**
     * Appended to by load() and read by SongsAdapter and play(); it is never cleared, which holds
     * because load() runs once per instance.
     */
    private val songs = ArrayList<SongOnline>()
    private var rootView: View? = null
    private var subscription: Subscription? = null

    /**
     * The mood playlist shown, or null for an artist's or a genre's tracks.
     */
    val mood: MoodsData?
        get() = arguments?.getString(ARG_MOOD_ID)?.let {
            // The title and artwork come from the arguments newInstance(mood) stored; a new object
            // is built on every read, and the mood id alone decides whether this is a mood page.
            MoodsData(it, arguments!!.getString(ARG_PAGE_TITLE), playlistArtwork = arguments!!.getString(ARG_MOOD_ARTWORK))
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_songs_sc, container, false)
            val list = rootView!!.findViewById<RecyclerView>(R.id.recycler_view)
            list.layoutManager = WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            list.addItemDecoration(SimpleDividerItemDecoration(activity))
            list.adapter = SongsAdapter()
            ThemeUtils.themeRecyclerView(list)
            // A mood page is shown on its own, under the main toolbar.
            if (mood != null) rootView!!.findViewById<View>(R.id.toolbar_space).visibility = View.VISIBLE
            load()
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Only mood pages set the host's section title, from the playlist name that was stored as
        // the page title.
        if (mood != null) (activity as? MainActivity)?.onSectionAttached(mood!!.playlistName!!)
    }

    override fun onDestroy() {
        // Unsubscribing stops a request that is still running from delivering into the view.
        subscription?.unsubscribe()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached view is detached from its old parent, so the next onCreateView can hand it out again.
        (view?.parent as ViewGroup?)?.removeView(view)
    }

    private fun load() {
        val empty = rootView!!.findViewById<TextView>(R.id.empty_text)
        // Offline, the connection message is shown and no request is made; load() is not called
        // again for this view.
        if (!AppUtils.isOnline(false)) {
            empty.setText(R.string.connection_unavailable)
            empty.visibility = View.VISIBLE
            return
        }
        // The request runs on the io scheduler and the callbacks run on the main thread because
        // they touch views; an error only reveals the empty text.
        subscription = tracks().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    songs.addAll(it)
                    rootView!!.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyDataSetChanged()
                    empty.visibility = if (songs.isEmpty()) View.VISIBLE else View.GONE
                }, { empty.visibility = View.VISIBLE })
    }

    /**
     * Artist and genre lists come from the track search: an artist's own tracks, a genre's tracks.
     * Only tracks that may be streamed are listed.
     */
    private fun tracks(): Observable<List<SongOnline>> {
        val args = arguments!!
        val http = HttpClient.getInstance()
        // True for an artist opened with type POPULAR_TRACKS or a genre opened with kind
        // GENRE_TOP; mood lists ignore it because they keep their own order.
        val mostPlayed = args.getInt(ARG_TYPE) == CONSTANTS.Type.POPULAR_TRACKS || args.getString(ARG_GENRE_KIND) == SCData.GENRE_TOP
        val artist = args.getParcelable<SingersInfo>(ARG_ARTIST)
        val genre = args.getParcelable<MGenre>(ARG_GENRE)
        // An artist wins over a genre, and a genre over a mood; with neither parcelable present,
        // the mood id must be set or the !! throws.
        val found = when {
            // Searches by the artist's name with "0" as the second argument, then keeps only
            // tracks whose uploader id, as text, equals singerId, since a name search can return
            // other users' tracks.
            artist != null -> http.getSoundCloudTracksByQuery(artist.singerName, "0")
                    .map { response -> response.collection.filter { it.user.id.toString() == artist.singerId } }
            genre != null -> http.getSoundCloudTracksByQuery(genre.name, "0").map { it.collection }
            else -> http.getPlaylist(args.getString(ARG_MOOD_ID)!!).map { it.tracks }
        }
        // Example: allowed tracks with playback counts 5, 90 and 12 show as 90, 12, 5 on a
        // most-played page; otherwise artist and genre pages sort by created_at, newest first.
        return found.map { list ->
            val allowed = list.filter { AppUtils.isSongAllowed(it.monetization_model) }
            when {
                artist == null && genre == null -> allowed
                mostPlayed -> allowed.sortedByDescending { it.playback_count }
                else -> allowed.sortedByDescending { it.created_at }
            }
        }
    }

    /**
     * Plays from the tapped index within songs; the safe cast makes this do nothing on any other
     * host.
     */
    private fun play(position: Int) {
        (activity as? MainActivity)?.playOnline(songs, position)
    }

    override fun screenName() = TAG

    /**
     * Reads the fragment's songs directly, so every change to that list must be followed by a
     * notify, as load() does.
     */
    private inner class SongsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = songs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_song_online, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val song = songs[position]
            holder.itemView.findViewById<TextView>(R.id.line_one).text = song.title
            // duration is taken as milliseconds and formatted from whole seconds; for example
            // 215000 becomes 215 and shows as 3:35, and a missing duration shows as 0:00.
            holder.itemView.findViewById<TextView>(R.id.line_two).text =
                    getString(R.string.artist_and_duration, song.user.username, DateUtils.formatElapsedTime((song.duration ?: 0) / 1000))
            Glide.with(this@SongsSCFragment).load(song.artwork_url).placeholder(GlideUtils.getPlaceHolderDrawable(song.title ?: "", false))
                    .into(holder.itemView.findViewById<ImageView>(R.id.image))
            // The position is read at click time, not at bind time, so a moved row plays its
            // current index.
            holder.itemView.setOnClickListener { play(holder.adapterPosition) }
        }
    }

    companion object {
        const val TAG = "SongsSCFragment"
        private const val ARG_PAGE_TITLE = "page_title"
        private const val ARG_ARTIST = "artist"
        private const val ARG_TYPE = "type"
        private const val ARG_GENRE = "genre"
        private const val ARG_GENRE_KIND = "genre_kind"
        private const val ARG_MOOD_ID = "mood_id"
        private const val ARG_MOOD_ARTWORK = "mood_artwork"

        /**
         * Adds the title to the given bundle under page_title; the mood getter later reads it back
         * as the playlist name.
         */
        private fun withArgs(title: String?, args: Bundle) = SongsSCFragment().apply {
            arguments = args.apply { putString(ARG_PAGE_TITLE, title) }
        }

        /**
         * Each entry point stores different keys, and those keys decide which branch tracks()
         * takes.
         */
        fun newInstance(artist: SingersInfo, title: String, type: Int): SongsSCFragment =
                withArgs(title, Bundle().apply { putParcelable(ARG_ARTIST, artist); putInt(ARG_TYPE, type) })

        fun newInstance(genre: MGenre, genreKind: String, title: String): SongsSCFragment =
                withArgs(title, Bundle().apply { putParcelable(ARG_GENRE, genre); putString(ARG_GENRE_KIND, genreKind) })

        fun newInstance(mood: MoodsData): SongsSCFragment =
                withArgs(mood.playlistName, Bundle().apply {
                    putString(ARG_MOOD_ID, mood.playlistId)
                    putString(ARG_MOOD_ARTWORK, mood.playlistArtwork)
                })
    }
}
