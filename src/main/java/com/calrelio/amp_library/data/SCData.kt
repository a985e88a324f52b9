package com.calrelio.amp_library.data

import com.calrelio.amp_library.model.MGenre

/**
 * The bundled genre catalogue and the favourite-genre settings.
 */
object SCData {

    /**
     * The fewest favourite genres the user may pick.
     */
    const val MINIMUM_FAVOURTE_CATEGROY = 3

    /**
     * Paper key of the user's favourite genres (ArrayList<MGenre>).
     */
    const val FAVOURTE_GENRE_ONLINE_CATEGROY = "favourite_genres_online"

    // The two track lists of a genre page
    const val GENRE_TOP = "top"
    const val GENRE_NEW = "new"

    object Action {
        const val ADD = 1
        const val REMOVE = 2
    }

    /**
     * A new list on every call; icon and image name drawables of the app.
     */
    fun GetGenresList(): List<MGenre> = listOf(
            MGenre("Pop", "ic_genre_pop", "genre_pop", 0xFFE91E63.toInt()),
            MGenre("Rock", "ic_genre_rock", "genre_rock", 0xFFB71C1C.toInt()),
            MGenre("Hip Hop", "ic_genre_hip_hop", "genre_hip_hop", 0xFFFF6F00.toInt()),
            MGenre("Electronic", "ic_genre_electronic", "genre_electronic", 0xFF1565C0.toInt()),
            MGenre("Dance", "ic_genre_dance", "genre_dance", 0xFF6A1B9A.toInt()),
            MGenre("R&B", "ic_genre_rnb", "genre_rnb", 0xFF4E342E.toInt()),
            MGenre("Jazz", "ic_genre_jazz", "genre_jazz", 0xFF00695C.toInt()),
            MGenre("Classical", "ic_genre_classical", "genre_classical", 0xFF37474F.toInt()),
            MGenre("Country", "ic_genre_country", "genre_country", 0xFF9E9D24.toInt()),
            MGenre("Reggae", "ic_genre_reggae", "genre_reggae", 0xFF2E7D32.toInt()),
            MGenre("Latin", "ic_genre_latin", "genre_latin", 0xFFD84315.toInt()),
            MGenre("Metal", "ic_genre_metal", "genre_metal", 0xFF212121.toInt())
    )
}
