/*
 * Reads a string value from Firebase Remote Config by key.
 */
package com.calrelio.amp_library.firebase

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

fun getStringFB(id:String): String {
    return  FirebaseRemoteConfig.getInstance().getString(id)

}
