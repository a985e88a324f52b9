package com.calrelio.amp_library.model.aws.nosql.local

/**
 * The stored copy of one "more apps" row (ModelAmpApps is the same type).
 */
class MoreApps(
        var userId: String? = null,
        var appImage: String? = null,
        var appName: String? = null,
        var appUrl: String? = null
)
