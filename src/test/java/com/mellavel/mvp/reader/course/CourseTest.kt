/*
 * Robolectric tests for the course tab of MainActivity. Each test either lets the tab create a
 * course on an empty database or first inserts a CourseTable row. It then opens the tab through
 * the bottom navigation and clicks a trainer row. It simulates the trainer's outcome by setting
 * the app's isPassed flag, then pauses and resumes or recreates the activity. Finally it checks
 * the stored row's pausedOnPosition, pausedOnId and isPassed. The h2000dp qualifier gives a very
 * tall screen, so the rows the tests read by index are laid out as list children.
 */
package com.mellavel.mvp.reader.course

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.CourseTable
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.main.MainActivity
import com.mellavel.mvp.reader.ui.component.training.lineOfSight.InfoLineOfSightActivity
import com.mellavel.mvp.reader.ui.component.training.pairsOfWords.InfoPairsOfWordsActivity
import com.mellavel.mvp.reader.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CourseTest {

    /**
     * A getter rather than a stored value, so each access reads the application of the current
     * test run.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun setUp() {
        // Clears the cached Prefs singleton so each test starts with preferences built afresh, not
        // the instance left by an earlier test.
        Prefs.instance = null
    }

    @Test
    fun theCourseTabGeneratesACourseAndAPassedTrainerAdvancesIt() {
        val controller = startOnCourseTab()
        // single() fails unless opening the tab on an empty database stored exactly one course.
        val stored = app.dbInstance.select(CourseTable()).single()
        assertFalse(stored.isPassed)
        assertEquals(0, stored.pausedOnPosition)
        // trainersIds is kept as a bracketed, comma-and-space separated string; "[3, 3, 5]"
        // becomes [3, 3, 5]. The list must hold at least two ids for ids[1] below.
        val ids = stored.trainersIds!!.removeSurrounding("[", "]").split(", ").map { it.toInt() }
        assertEquals(ids.size, courseList(controller).adapter!!.itemCount)

        // the first trainer is started from the course, passed, and the user comes back
        courseList(controller).getChildAt(0).performClick()
        // Only checks that the click started some activity; which trainer it is depends on the
        // generated ids.
        assertTrue(shadowOf(controller.get()).nextStartedActivity != null)
        app.isPassed = true
        // Pausing and resuming is what makes the course tab look at isPassed again, as it would
        // when the trainer closes.
        controller.pause().resume()

        val advanced = app.dbInstance.select(CourseTable()).single()
        // Passing the trainer at position 0 moves the course to position 1 and records that
        // position's id.
        assertEquals(1, advanced.pausedOnPosition)
        assertEquals(ids[1], advanced.pausedOnId)
        // Both flags must be cleared, or the next resume would advance the course a second time.
        assertFalse(app.isPassed || app.isCourse)
    }

    @Test
    fun aStoredCourseIsReadBackFromItsIdsAndItsLastTrainerFinishesIt() {
        // A stored course of three trainers, paused on its last one (index 2).
        storeCourse("[3, 3, 5]", position = 2)
        val controller = startOnCourseTab()
        // Rows follow the stored ids in order: id 3 shows as Line of sight and id 5 as Pairs of
        // words, so a repeated id gives a repeated row.
        assertEquals(listOf("Line of sight", "Line of sight", "Pairs of words"), rowNames(controller))

        // Row 2 is the trainer the course is paused on, so passing it finishes the course.
        courseList(controller).getChildAt(2).performClick()
        assertEquals(InfoPairsOfWordsActivity::class.java.name,
                shadowOf(controller.get()).nextStartedActivity.component!!.className)
        app.isPassed = true
        controller.pause().resume()

        val courses = app.dbInstance.select(CourseTable())
        // Finishing keeps the old row and inserts a new course; the test expects the finished one
        // first in the select result.
        assertEquals(2, courses.size)
        assertTrue(courses[0].isPassed)
        // a new course follows the finished one
        assertFalse(courses[1].isPassed)
        assertEquals(0, courses[1].pausedOnPosition)
    }

    @Test
    fun passingAnotherTrainerThanTheCurrentOneDoesNotAdvance() {
        // Paused on index 2, but row 0 is the one clicked below.
        storeCourse("[3, 3, 5]", position = 2)
        val controller = startOnCourseTab()
        courseList(controller).getChildAt(0).performClick()
        assertEquals(InfoLineOfSightActivity::class.java.name,
                shadowOf(controller.get()).nextStartedActivity.component!!.className)
        app.isPassed = true
        controller.pause().resume()

        val course = app.dbInstance.select(CourseTable()).single()
        // Passing a trainer other than the current one leaves the position at 2 and the course
        // unfinished.
        assertEquals(2, course.pausedOnPosition)
        assertFalse(course.isPassed)
    }

    @Test
    fun aTrainerPassedWhileTheScreenIsRecreatedAdvancesTheCourse() {
        storeCourse("[3, 3, 5]", position = 0)
        val controller = startOnCourseTab()
        courseList(controller).getChildAt(0).performClick()
        app.isPassed = true
        // e.g. the device was rotated while the trainer ran; the activity resumes on the course tab
        controller.recreate()
        idle()

        // Position 0 was the clicked trainer, so the course advances to 1.
        assertEquals(1, app.dbInstance.select(CourseTable()).single().pausedOnPosition)
    }

    /**
     * Inserts a course directly, with trainersIds in the same bracketed format the tab writes.
     */
    private fun storeCourse(ids: String, position: Int) {
        app.dbInstance.insert(CourseTable().apply {
            trainersIds = ids
            pausedOnPosition = position
            dateTime = System.currentTimeMillis()
        })
    }

    /**
     * setup() runs create, start and resume. The first idle lets posted start-up work finish. Tab
     * index 2 is Course, and the second idle lets its list be laid out.
     */
    private fun startOnCourseTab(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        controller.get().findViewById<AHBottomNavigation>(R.id.bottom_navigation).setCurrentItem(2)
        idle()
        return controller
    }

    private fun courseList(controller: ActivityController<MainActivity>) =
            controller.get().findViewById<RecyclerView>(R.id.rvCourse)

    /**
     * Reads only the rows present as children, which is every row given the tall screen qualifier.
     */
    private fun rowNames(controller: ActivityController<MainActivity>): List<String> {
        val list = courseList(controller)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvItem).text.toString() }
    }

    /**
     * Runs every task queued on the main looper, which Robolectric does not run on its own.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
