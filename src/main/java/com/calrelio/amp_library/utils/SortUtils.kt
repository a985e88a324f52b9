/*
 * Moves one element of a mutable list to a new index in place and returns that same list.
 */
package com.calrelio.amp_library.utils

class SortUtils {
    companion object {
        fun moveItem(
            list: MutableList<Any>,
            fromPos: Int,
            toPos: Int
        ): MutableList<Any>? {
            // Removing first shifts later indices, so toPos refers to positions after removal:
            // moving [a,b,c] from 0 to 2 gives [b,c,a].
            val item = list.removeAt(fromPos)
            list.add(toPos, item)
            return list
        }
    }
}
