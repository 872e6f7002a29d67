/*
 * Serves the main screen's pages from fragments built up front with addFragment, in tab order. The
 * pager reads them through getCount and getItem and reports the visible page through
 * setPrimaryItem, which the adapter keeps as currentFragment. notifyCourse locates the course
 * fragment to refresh.
 */
package com.mellavel.mvp.reader.ui.component.main.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.ViewGroup
import com.mellavel.mvp.reader.ui.component.course.MainCourseFragment

class MenuPagerAdapter(private val manager: FragmentManager) : FragmentStatePagerAdapter(manager) {

    /**
     * Parallel to mFragmentTitleList; addFragment appends to both, so index i holds a page and its
     * title.
     */
    private var mFragmentList: ArrayList<Fragment> = ArrayList()
    private val mFragmentTitleList = ArrayList<String>()

    var currentFragment: Fragment? = null
        private set

    override fun getCount(): Int {
        return mFragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        // Returns the prebuilt instance instead of creating one; a position past the list throws
        // IndexOutOfBoundsException.
        return mFragmentList[position]
    }

    fun addFragment(fragment: Fragment, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (currentFragment != obj) {
            currentFragment = obj as Fragment
        }
        super.setPrimaryItem(container, position, obj)
    }

    /**
     * Refreshes the course fragment the pager shows: after the activity is recreated that is the
     * one the fragment manager restored, not the new instance at index 2.
     */
    fun notifyCourse() {
        ((manager.fragments.firstOrNull { it is MainCourseFragment } ?: mFragmentList[2]) as MainCourseFragment).notifyList()
    }
}
