package com.calrelio.amp_library.model.Firebase

/**
 * The parts of a shared link's path /<type>/<id>[/<name>].
 */
class FirebaseDeepLinkModel(var type: String, var id: String, var name: String)
