/*
 * Mutable record of one ad's click state, provider and timestamp.
 */
package com.calrelio.amp_library.model

data class AdInfo(
    var adClicked: Boolean,
    var adProvider: String,
    var timestamp: Long
)
