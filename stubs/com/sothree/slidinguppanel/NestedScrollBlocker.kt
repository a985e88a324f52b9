// Stand-in for the sliding-panel fork's NestedScrollBlocker, which no served package holds: a view that
// tells the sliding panel whether it may take over a nested scroll.
package com.sothree.slidinguppanel

interface NestedScrollBlocker {
    var blockScroll: Boolean
}
