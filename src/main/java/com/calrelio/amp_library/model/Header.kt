package com.calrelio.amp_library.model

/**
 * The title row of a list section.
 */
data class Header(val title: String)
