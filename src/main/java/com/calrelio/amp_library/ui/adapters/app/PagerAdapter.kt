/*
 * Keeps an ordered list of fragments that the pager shows by position. addFragment appends and
 * clear empties the list, and each then notifies the pager so it counts the pages again.
 */
package com.calrelio.amp_library.ui.adapters.app

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The pages of a tabbed screen; each page's title is its "page_title" argument.
 */
class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragments = ArrayList<Fragment>()

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
        notifyDataSetChanged()
    }

    fun clear() {
        fragments.clear()
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount() = fragments.size

    /**
     * A page with no arguments, or with no "page_title" key, gets a null title.
     */
    override fun getPageTitle(position: Int): CharSequence? = fragments[position].arguments?.getString("page_title")
}
