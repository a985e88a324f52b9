/*
 * Shows three playlist lists on one screen and forwards taps on them to the host activity through
 * PlaylistClickListener. The first list comes from an Rx subscription that joins a built-in
 * favourites entry with the data manager's playlists relay, wraps each playlist in a PlaylistView
 * and hands the result to PlaylistsAdapter on the main thread; onPause drops that subscription and
 * onResume takes it again. The second and third lists, online playlists without the isYoutube flag
 * and the video playlists, are rebuilt from PlaylistUtil by refreshPlaylistAdapter. That runs when
 * the view is first made, when a local broadcast reports a playlist change, and from
 * onMenuItemClicked. Theme preference changes recolour the views, and a whitelist change rebuilds
 * the first list. The host activity must implement PlaylistClickListener, and the views, receiver
 * and first load are set up once, because the root view is cached.
 */
package com.calrelio.amp_library.ui.fragments.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.constants.SCConstants
import com.calrelio.amp_library.model.AdaptableItem
import com.calrelio.amp_library.model.Playlist
import com.calrelio.amp_library.paper.models.playlists.PlaylistObject
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.adapters.app.PlaylistsAdapter
import com.calrelio.amp_library.ui.adapters.soundcloud.PlaylistSCAdapter
import com.calrelio.amp_library.ui.adapters.youtube.PlaylistYoutubeAdapter
import com.calrelio.amp_library.ui.modelviews.local.LocalItemView
import com.calrelio.amp_library.ui.modelviews.local.PlaylistView
import com.calrelio.amp_library.utils.AnalyticsManagerIns
import com.calrelio.amp_library.utils.DataManagerInst
import com.calrelio.amp_library.utils.handlers.ActionBarUtil
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.calrelio.amp_library.utils.handlers.ColorUtil
import com.calrelio.amp_library.utils.handlers.MenuUtil
import com.calrelio.amp_library.utils.handlers.MusicUtil
import com.calrelio.amp_library.utils.handlers.PermissionUtil
import com.calrelio.amp_library.utils.handlers.PlaylistUtil
import com.calrelio.amp_library.utils.handlers.ThemeUtils
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView

import java.util.ArrayList

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func0
import rx.functions.Func1
import rx.functions.Func2
import rx.schedulers.Schedulers

/**
 * 播放列表
 * 网络播放列表
 */
class PlaylistsFragment :
    BaseFragment(),
    MusicUtil.Defs,
    PlaylistsAdapter.PlaylistListener,
    PlaylistYoutubeAdapter.PlaylistYoutubeItemListener,
    PlaylistSCAdapter.PlaylistItemListener,
    RecyclerView.RecyclerListener {

    private var mRecyclerView: FastScrollRecyclerView?=null
    private var mRecyclerViewYoutube: FastScrollRecyclerView?=null
    private var mRecyclerViewOnline: FastScrollRecyclerView?=null
    internal var mPlaylistsAdapter: PlaylistsAdapter?=null
    private var mPlaylistAdapterYoutube: PlaylistYoutubeAdapter?=null
    private var mPlaylistAdapterSC: PlaylistSCAdapter?=null
    private var mDummyToolbar: View?=null
    private var mDummyStatusBar: View?=null
    /**
     * The current playlists subscription, or null before the permission callback has run; onResume
     * checks it to decide whether to subscribe again.
     */
    private var subscription: Subscription? = null

    private var playlistClickListener: PlaylistClickListener?=null

    /**
     * The list object handed to PlaylistSCAdapter, which refreshPlaylistAdapter clears and refills
     * in place.
     */
    private var data: MutableList<PlaylistObject> = ArrayList()
   /**
    * Set on the first onCreateView and returned unchanged on every later call.
    */
   private var rootView:View? = null
    private var onlineText: TextView?=null
    private var localText: TextView?=null
    private var videoText: TextView?=null
    private var onlinePlaylist: LinearLayout?=null
    private var videoPlaylist: LinearLayout?=null
    private var prefs: SharedPreferences?=null
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so a
     * lambda with no other reference could be collected and stop firing.
     */
    private var sharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener?=null

    private fun refreshAdapterItems() {

        PermissionUtil.RequestStoragePermissions(object : PermissionUtil.PermissionCallback {
            override fun onSuccess() {
                // The permission callback may arrive after the fragment has left its activity, so
                // the subscription is only built while it is still added.
                if (activity != null && isAdded) {

                    // The default playlists are built lazily on subscription. combineLatest emits
                    // again whenever the playlists relay emits. Combining and mapping run on the
                    // io scheduler, and results are delivered on the main thread. A subscription
                    // still running is dropped first.
                    subscription?.unsubscribe()
                    // onBackpressureDrop discards combined lists that arrive while downstream has
                    // not asked for more. subscribeOn(io) means the deferred favourites callable
                    // also runs off the main thread.
                    subscription = Observable.combineLatest(Observable.defer(defaultPlaylistsObservable()), DataManagerInst.getInstance().getPlaylistsRelay(), combinePlaylists()).onBackpressureDrop()
                        .subscribeOn(Schedulers.io())
                        .map(mapPlaylists())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(refreshSubscriber(this@PlaylistsFragment))
                }
            }
        })
        // Runs straight after the permission request, without waiting for its result. It needs
        // localText to have been bound by onCreateView.
        localText!!.setTextColor(ColorUtil.getAccentColor())


    }

    /**
     * The built-in playlists, listed first: the favourites, made on first use.
     */
    private fun defaultPlaylistsObservable() = Func0<Observable<List<Playlist>>> {
        // fromCallable inside defer means favoritesPlaylist() is called again on each
        // subscription, not once when the fragment is built.
        Observable.fromCallable { listOf(Playlist.favoritesPlaylist()) }
    }

    /**
     * The built-in playlists, then the device's other playlists.
     */
    private fun combinePlaylists() = Func2<List<Playlist>, List<Playlist>, List<Playlist>> { defaults, playlists ->
        defaults + playlists.filter { playlist -> defaults.none { it.id == playlist.id } }
    }

    /**
     * Keeps the combined order, one PlaylistView per playlist, so the favourites entry stays at
     * position 0.
     */
    private fun mapPlaylists() = Func1<List<Playlist>, List<AdaptableItem>> { playlists -> playlists.map { PlaylistView(it) } }

    /**
     * Takes the fragment explicitly and replaces the adapter's whole item list on each emission.
     */
    private fun refreshSubscriber(fragment: PlaylistsFragment) = Action1<List<AdaptableItem>> { fragment.mPlaylistsAdapter!!.setItems(it) }

    /**
     * Given to the video playlist menu handler; whatever PlaylistObject it reports is forwarded to
     * the host's single-argument onItemClicked.
     */
    private fun onOverflowClickYoutube() = Action1<PlaylistObject> { playlistClickListener!!.onItemClicked(it) }

    private fun onOverflowClickOnline() = Action1<PlaylistObject> {
        // Opens the reported online playlist as position 0, with play counts shown and type
        // PLAYLIST, matching the arguments a row tap uses.
        playlistClickListener!!.onItemClicked(0, it, false, CONSTANTS.Type.PLAYLIST)
    }

    /**
     * Reacts only to the playlist-changed action by rebuilding the online and video lists; any
     * other action is ignored.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getAction()) {
                "io.musistream.playlistchanged" -> refreshPlaylistAdapter()

            }
        }

    }

    /**
     * Title and left menu item are set only when the host is MainActivity; any other listener gets
     * nothing.
     */
    private fun setScreenName() {
        //设置主页的标题名以及左上角的菜单项
        if (playlistClickListener != null && playlistClickListener is MainActivity) {
            (playlistClickListener as MainActivity?)!!.onSectionAttached(
                getString(R.string.playlists_title)
            )
            (playlistClickListener as MainActivity?)!!.setLeftMenuItem(this)
        }
    }

    private fun themeUIComponents() {
        //设置头部布局的背景色
        if (mDummyStatusBar != null) {
            // On Lollipop and later the status bar strip takes the dark primary colour, on older
            // versions the plain primary colour.
            mDummyStatusBar!!.setBackgroundColor(
                if (AppUtils.hasLollipop())
                    ColorUtil.getPrimaryColorDark(context)
                else
                    ColorUtil.getPrimaryColor()
            )
        }
        if (mDummyToolbar != null) {
            mDummyToolbar!!.setBackgroundColor(ColorUtil.getPrimaryColor())
        }

        //它位于recyclerView右侧,简易的标识
        if (mRecyclerView != null) {
            // Fast-scroll thumb and popup use the accent colour, and the popup text colour is
            // picked to contrast with that accent.
            ThemeUtils.themeRecyclerView(mRecyclerView!!)
            mRecyclerView!!.setThumbColor(ColorUtil.getAccentColor())
            mRecyclerView!!.setPopupBgColor(ColorUtil.getAccentColor())
            mRecyclerView!!.setPopupTextColor(ColorUtil.getAccentColorSensitiveTextColor(context))
        }

        // On KitKat and later the dummy status bar is resized to the real status bar height. This
        // step has no null check, so the view must exist there.
        if (AppUtils.hasKitKat()) {
            // Set the height of the dummy view to the same as the status bar
            val height = ActionBarUtil.getStatusBarHeight(activity).toInt()
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            mDummyStatusBar!!.layoutParams = lp
        }
    }

    /**
     * Returns the same TAG that newInstance callers can use to look up the fragment.
     */
    override fun screenName(): String {
        return TAG
    }

    /**
     * Three overloads: position-based for online playlists, one for video playlist objects, and
     * one for Playlist items from the first list.
     */
    interface PlaylistClickListener {
        fun onItemClicked(position: Int, playlistObject: PlaylistObject, hidePlayCounts: Boolean, type: Int)

        fun onItemClicked(playlist: PlaylistObject)

        fun onItemClicked(playlist: Playlist)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A non-null activity that does not implement PlaylistClickListener makes this cast throw
        // ClassCastException.
        playlistClickListener = activity as PlaylistClickListener?

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created in onCreate rather than onCreateView, so the adapter and its items outlive view
        // recreation and the first subscription can fill it.
        mPlaylistsAdapter = PlaylistsAdapter()
        mPlaylistsAdapter!!.setListener(this)

        prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // Three theme keys recolour the views; albumWhitelist rebuilds the first list; any other
        // key is ignored.
        sharedPreferenceChangeListener=
            SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
                when (key) {
                    "pref_theme_highlight_color", "pref_theme_accent_color", "pref_theme_white_accent" -> themeUIComponents()
                    "albumWhitelist" -> refreshAdapterItems()

                }
            }
        // Paired with the unregister call in onDestroy.
        prefs!!.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

         if (rootView==null) {
             rootView = inflater.inflate(R.layout.fragment_playlists, container, false)

             // The root view is cached in rootView, so this whole block, including receiver
             // registration and the first subscription, runs only on the first call; later calls
             // return the same view with its existing adapters and state.
             mRecyclerView = rootView!!.findViewById(R.id.recycler_view) as FastScrollRecyclerView
             mRecyclerViewOnline = rootView!!.findViewById(R.id.recycler_view_online) as FastScrollRecyclerView
             mRecyclerViewYoutube = rootView!!.findViewById(R.id.recycler_youtube) as FastScrollRecyclerView
             onlinePlaylist=rootView!!.findViewById(R.id.online_playlist) as LinearLayout
             onlineText=rootView!!.findViewById(R.id.online) as TextView
             videoPlaylist=rootView!!.findViewById(R.id.video_playlist) as LinearLayout
             videoText=rootView!!.findViewById(R.id.video) as TextView
             localText=rootView!!.findViewById(R.id.local) as TextView

             mDummyToolbar = rootView!!.findViewById(R.id.dummyToolbar)
             mDummyStatusBar = rootView!!.findViewById(R.id.dummyStatusBar)

             mRecyclerView!!.setLayoutManager(LinearLayoutManager(context))//这里用的是context而不是activity
             mRecyclerView!!.setRecyclerListener(this)
             mRecyclerView!!.setAdapter(mPlaylistsAdapter)


             themeUIComponents()
             this.registerReceiver(receiver)
             // The first list is loaded here, after the adapter is attached, so the first emission
             // has a view to show.
             refreshAdapterItems()

             // The same two application flags gate registerReceiver, so the online and video
             // sections load only in those app modes.
             if (MusicApplication.isAppAudioStream() || MusicApplication.isAppOpen()) {
                 refreshPlaylistAdapter()
             }

             return rootView!!
         }
        else{
             return rootView!!
         }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Paired with registerReceiver in onCreateView.
        unregisterReceiver(receiver)
        prefs!!.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)

    }
    override fun onDetach() {
        super.onDetach()

        // Cleared so the fragment holds no reference to the old activity; click handlers that use
        // the listener must not run after this.
        this.playlistClickListener = null
    }

    override fun onItemClick(v: View, position: Int, playlist: Playlist) {
        // A tap in the first list always opens the playlist, even an empty one, unlike the online
        // and video rows.
        playlistClickListener!!.onItemClicked(playlist)
    }

    override fun onOverflowClick(v: View, position: Int, playlist: Playlist) {

        // Needs an attached activity, because the popup is anchored to the tapped row view.
        val popupMenu = PopupMenu(activity!!, v)
        MenuUtil.addPlaylistMenuOptions(popupMenu, playlist)
        MenuUtil.addClickHandler(context, popupMenu, playlist, null, null)
        popupMenu.show()
    }

    override fun onItemClick(playlistObject: PlaylistObject, v: View, pos: Int) {
        // Video playlist rows open only when they hold at least one song. For example, an object
        // with 0 youtubeSongs shows the empty-playlist toast and nothing is forwarded.
        if (playlistObject.youtubeSongs.size > 0) {
            AnalyticsManagerIns.logButtonClick("LocalPlaylistView", SCConstants.EVENT_SOUNDCLOUD_SONG)

            playlistClickListener!!.onItemClicked(playlistObject)
        } else {
            Toast.makeText(activity, getString(R.string.emptyplaylist), Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onOverflowClick(playlistObject: PlaylistObject, v: View, pos: Int) {
        val popupMenu = PopupMenu(activity!!, v)
        // Uses the same online option set as the online rows, but the YouTube click handler, whose
        // callback goes through onOverflowClickYoutube.
        MenuUtil.addPlaylistMenuOptionsOnline(popupMenu, playlistObject)
        MenuUtil.addClickHandlerYoutube(
            context,
            this,
            popupMenu,
            playlistObject,
            null,
            null,
            onOverflowClickYoutube()
        )
        popupMenu.show()
    }

    override fun onItemClick(v: View, position: Int, playlistObject: PlaylistObject) {
        // Online rows follow the same rule, using songOnlines instead of youtubeSongs.
        if (playlistObject.songOnlines.size > 0) {
            AnalyticsManagerIns.logButtonClick("ScPlaylistView", SCConstants.EVENT_SOUNDCLOUD_SONG)
            playlistClickListener!!.onItemClicked(position,playlistObject,false,CONSTANTS.Type.PLAYLIST)

        } else {
            Toast.makeText(activity, getString(R.string.emptyplaylist), Toast.LENGTH_SHORT)
                .show()
        }

    }

    /**
     * Public hook for callers after a menu action, so the online and video lists pick up changes.
     */
    fun onMenuItemClicked() {
        refreshPlaylistAdapter()
    }
    override fun onOverflowClick(v: View, position: Int, playlistObject: PlaylistObject) {
        val popupMenu = PopupMenu(activity!!, v)
        MenuUtil.addPlaylistMenuOptionsOnline(popupMenu, playlistObject)
        MenuUtil.addClickHandlerOnline(
            context,
            this,
            popupMenu,
            playlistObject,
            null,
            null,
            onOverflowClickOnline()
        )
        popupMenu.show()
    }

    override fun onPause() {
        super.onPause()
        // The subscription from refreshAdapterItems is dropped here and taken again in onResume.
        if (subscription != null) {
            subscription!!.unsubscribe()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resubscribes only if a subscription exists and was dropped. If the permission callback
        // has not yet set one, it stays null and nothing is done.
        if (subscription?.isUnsubscribed == true) refreshAdapterItems()
        setScreenName()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // The online list reports its holders here too, so only the local list's holders are taken.
        // The adapter position can be NO_POSITION or past the end after items are removed, so both
        // are checked before indexing into the items list.
        if (holder is LocalItemView.ViewHolder && holder.getAdapterPosition() != RecyclerView.NO_POSITION && holder.getAdapterPosition() < mPlaylistsAdapter!!.items!!.size) {
            val items = mPlaylistsAdapter!!.items
            items!![holder.getAdapterPosition()]!!.recycle(holder)
        }
    }

    /**
     * New PlaylistSCAdapter and PlaylistYoutubeAdapter and layout managers are created on every
     * call, and the online and video sections are made visible with their labels in the accent
     * colour.
     */
    fun refreshPlaylistAdapter() {
        // Example: stored online objects [A(isYoutube), B, C] leave data as [B, C]; video
        // playlists come separately from getPlaylistsYoutube.
        data.clear()
        data.addAll(PlaylistUtil.getPlaylistsOnline()!!.playlistObjects!!.filter { !it.isYoutube })
        // Building a new adapter on each call means setAdapter below already rebinds every row.
        mPlaylistAdapterSC = PlaylistSCAdapter(activity!!,data,this)
        mRecyclerViewOnline!!.setLayoutManager(LinearLayoutManager(context))
        // Only the online list shares the fragment as RecyclerListener; the video list below is
        // given none.
        mRecyclerViewOnline!!.setRecyclerListener(this)
        mRecyclerViewOnline!!.setAdapter(mPlaylistAdapterSC)
        mPlaylistAdapterSC!!.notifyDataSetChanged()

        onlinePlaylist!!.setVisibility(View.VISIBLE)
        onlineText!!.setTextColor(ColorUtil.getAccentColor())

        mPlaylistAdapterYoutube = PlaylistYoutubeAdapter(activity!!, PlaylistUtil.getPlaylistsYoutube(), this)
        mRecyclerViewYoutube!!.setLayoutManager(LinearLayoutManager(context))
        mRecyclerViewYoutube!!.setAdapter(mPlaylistAdapterYoutube)
        videoPlaylist!!.setVisibility(View.VISIBLE)
        videoText!!.setTextColor(ColorUtil.getAccentColor())
    }



    fun registerReceiver(receiver: BroadcastReceiver) {

        // Registration is skipped unless one of the two application flags holds, so in other modes
        // the broadcast never reaches this fragment.
        if (MusicApplication.isAppAudioStream() || MusicApplication.isAppOpen()) {
            val intentFilter = IntentFilter()
            intentFilter.addAction("io.musistream.playlistchanged")
            // LocalBroadcastManager delivers only broadcasts sent inside this app process.
            LocalBroadcastManager.getInstance(activity!!).registerReceiver(receiver, intentFilter)

        }
    }



    companion object {
        /**
         * Also returned as the screen name.
         */
        val TAG = "PlaylistsFragment"

        private val ARG_PAGE_TITLE = "page_title"
        fun newInstance(pageTitle: String?): PlaylistsFragment {

            //newInstance，创建一个当前fragment
            val fragment = PlaylistsFragment()
            val args = Bundle()
            // A null title leaves the key absent, but an arguments bundle is always attached.
            if (pageTitle != null)
                args.putString(ARG_PAGE_TITLE, pageTitle)
            fragment.arguments = args
            return fragment
        }
    }
}
