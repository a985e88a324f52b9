package com.calrelio.amp_library.interfaces

/**
 * A trail of the screens above the current one; the genre choice keeps a field of it, unused.
 */
interface Breadcrumb
