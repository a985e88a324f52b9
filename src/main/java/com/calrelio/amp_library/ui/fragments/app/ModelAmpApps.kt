package com.calrelio.amp_library.ui.fragments.app

import com.calrelio.amp_library.model.aws.nosql.local.MoreApps

/**
 * The "more apps" entries are stored as MoreApps, so this is the same type.
 */
typealias ModelAmpApps = MoreApps
