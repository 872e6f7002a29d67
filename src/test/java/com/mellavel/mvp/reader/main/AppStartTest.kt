/*
 * Starts MainActivity on fresh preferences and checks the bottom navigation's five tab titles in
 * order. It also checks the nine exercise names in the training list in order. Selecting a tab
 * must move the view pager to the same index.
 */
package com.mellavel.mvp.reader.main

import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.component.main.MainActivity
import com.mellavel.mvp.reader.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class AppStartTest {

    @Before
    fun setUp() {
        Prefs.instance = null
    }

    @Test
    fun startShowsFiveTabsAndTheTrainingTabListsTheNineExercises() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets posted start-up work run so the training list is populated before it is read.
        shadowOf(Looper.getMainLooper()).idle()

        val tabs = activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation)
        assertEquals(listOf("Training", "Reading", "Course", "Buy", "Profile"),
                (0 until tabs.itemsCount).map { tabs.getItem(it).getTitle(activity) })

        val list = activity.findViewById<RecyclerView>(R.id.trainingMenu)
        // Reads only laid-out children; the h2000dp qualifier makes the screen tall enough for all
        // nine.
        val shown = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvItem).text.toString() }
        assertEquals(listOf("Schulte table", "Remember number", "Pairs of words", "Line of sight", "Speed reading",
                "Even numbers", "Neural accelerator", "Green dot", "Concentration"), shown)

        // a tap on a tab shows its page
        tabs.setCurrentItem(2)
        // Tab index and pager page index are the same, so tab 2 shows page 2.
        assertEquals(2, activity.findViewById<ViewPager>(R.id.view_pager).currentItem)
    }
}
