/*
 * Plays Schulte tables on ShultTableActivity by sending touch events to the grid's number cells in
 * order. It then checks the stored Shulte rows, the results screen, the best-time preference, the
 * timer label and the effect of the row and column settings. play sets the activity's time field
 * just before the final tap, so the stored run time does not depend on how long the test took.
 * Times are whole seconds shown as m:ss, so 65 appears as 1:05. Prefs is reset before each test,
 * so a bestScore stored in one test is not seen by another.
 */
package com.mellavel.mvp.reader.training.shultTable

import android.app.Activity
import android.os.Looper
import android.preference.ListPreference
import android.preference.PreferenceFragment
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.Shulte
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.shultTable.shulteNew.ShultTableActivity
import com.mellavel.mvp.reader.ui.component.training.shultTable.shulteResults.ShulteResultsActivity
import com.mellavel.mvp.reader.ui.component.training.shultTable.shulteSettings.ShulteSettingsActivity
import com.mellavel.mvp.reader.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShulteTableTest {

    private val app get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun setUp() {
        Prefs.instance = null
    }

    private fun cells(activity: Activity): List<TextView> {
        val gl = activity.findViewById<GridLayout>(R.id.gl)
        // Each grid child wraps its number TextView as its first child; any other layout fails the
        // cast.
        return (0 until gl.childCount).map { (gl.getChildAt(it) as ViewGroup).getChildAt(0) as TextView }
    }

    private fun tap(activity: Activity, number: Int) {
        // single fails unless exactly one cell shows the number, so this also checks that no
        // number appears twice.
        val cell: View = cells(activity).single { it.text == number.toString() }
        // The cell is driven by a down and an up touch event at its corner rather than by
        // performClick.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    /** Plays a whole table whose run took [seconds] (the timer's count, set before the last tap). */
    private fun play(seconds: Int): ShultTableActivity {
        val game = Robolectric.buildActivity(ShultTableActivity::class.java).setup().get()
        // The default table has 25 cells, so this taps 1 to 24, sets the time and then taps 25.
        val size = cells(game).size
        for (n in 1 until size) tap(game, n)
        game.time = seconds
        tap(game, size)
        return game
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun tappingAllNumbersInOrderStoresTheRunAndOpensItsResults() {
        val game = play(42)

        val rows = app.dbInstance.select(Shulte())
        assertEquals(1, rows.size)
        // tableSize 25 is the cell count, and time is the value play set.
        assertEquals(42, rows[0].time)
        assertEquals(25, rows[0].tableSize)
        val next = shadowOf(game).nextStartedActivity
        assertEquals(ShulteResultsActivity::class.java.name, next.component!!.className)
        // The game screen closes itself after opening the results.
        assertTrue(game.isFinishing)

        val results = Robolectric.buildActivity(ShulteResultsActivity::class.java, next).setup().get()
        // There is only one run, so it is both the last and the best time.
        assertEquals("0:42", text(results, R.id.tvTime))
        assertEquals("0:42", text(results, R.id.tvBest))
        assertEquals(View.VISIBLE, results.findViewById<View>(R.id.ivBest).visibility)
    }

    @Test
    fun aWrongTapDoesNotAdvance() {
        val game = Robolectric.buildActivity(ShultTableActivity::class.java).setup().get()

        // Tapping 2 while 1 is expected leaves the prompt unchanged.
        tap(game, 2)
        assertEquals("Next digit: 1", text(game, R.id.tvNext))
        tap(game, 1)
        assertEquals("Next digit: 2", text(game, R.id.tvNext))
        // 3 is wrong after 1, so the prompt stays at 2 and no results screen starts.
        tap(game, 3)
        assertEquals("Next digit: 2", text(game, R.id.tvNext))
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun resultsShowTheBestTimeAndTheLastOneWithoutTheBadgeWhenSlower() {
        app.dbInstance.insert(Shulte().apply { time = 42; tableSize = 25 })
        // The later, slower 65 s run is shown as the last time, and 42 s remains the best.
        app.dbInstance.insert(Shulte().apply { time = 65; tableSize = 25 })

        val results = Robolectric.buildActivity(ShulteResultsActivity::class.java).setup().get()
        assertEquals(app.getColor(R.color.orange), results.findViewById<LineChart>(R.id.lchart).data.dataSets[0].color)

        assertEquals("1:05", text(results, R.id.tvTime))
        assertEquals("0:42", text(results, R.id.tvBest))
        // The badge is hidden because the last time is higher than the best, and lower times count
        // as better here.
        assertEquals(View.GONE, results.findViewById<View>(R.id.ivBest).visibility)
    }

    @Test
    fun theGamesBestScoreChangesOnlyOnAFasterRun() {
        // bestScore is in seconds, so 60 shows as 1:00.
        Prefs.getInstance(app).bestScore = 60
        // 75 s is slower than 60 s and must leave the best unchanged.
        play(75)
        val afterSlower = Robolectric.buildActivity(ShultTableActivity::class.java).setup().get()
        assertEquals("Best score: 1:00", text(afterSlower, R.id.tvBestScore))

        // 42 s is faster and replaces the best.
        play(42)
        val afterFaster = Robolectric.buildActivity(ShultTableActivity::class.java).setup().get()
        assertEquals("Best score: 0:42", text(afterFaster, R.id.tvBestScore))
    }

    @Test
    fun theTimerShowsTwoDigitSecondsAndStopsWhileTheScreenIsAway() {
        val controller = Robolectric.buildActivity(ShultTableActivity::class.java).setup()
        val game = controller.get()
        // One tick after 64 s the label reads 1:05.
        game.time = 64
        // The loading pause ends and the timer's first tick comes at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // The real sleep lets wall-clock time pass for the timer; the idle that follows then runs
        // any main-thread work that is waiting.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Timer: 1:05", text(game, R.id.tvTimer))

        // Home: no second is counted while the screen is away.
        controller.pause().stop()
        Thread.sleep(1500)
        // The value is still 65 after 1.5 s stopped, so the tick seen above was the only one
        // counted.
        assertEquals(65, game.time)
        controller.destroy()
    }

    @Test
    fun settingsRowAndColumnCountsChangeTheTable() {
        val game = Robolectric.buildActivity(ShultTableActivity::class.java).setup()
        assertEquals(25, cells(game.get()).size)

        // The settings item starts ShulteSettingsActivity; the test builds that activity from the
        // started intent itself.
        shadowOf(game.get()).clickMenuItem(R.id.action_settings)
        val settingsIntent = shadowOf(game.get()).nextStartedActivity
        // The game is paused while the settings change and resumed afterwards, so the new 4 by 6
        // table must appear on its resume.
        game.pause()
        val settings = Robolectric.buildActivity(ShulteSettingsActivity::class.java, settingsIntent).setup().get()
        val fragment = settings.fragmentManager.findFragmentById(R.id.content) as PreferenceFragment
        (fragment.findPreference(settings.getString(R.string.schulte_table_settings_row_count_preference_key)) as ListPreference).value = "4"
        (fragment.findPreference(settings.getString(R.string.schulte_table_settings_column_count_preference_key)) as ListPreference).value = "6"
        game.resume()

        val table = cells(game.get())
        // Four rows by six columns give 24 cells; sorting as numbers keeps "10" after "9" whatever
        // the grid order.
        assertEquals((1..24).map { it.toString() }, table.map { it.text.toString() }.sortedBy { it.toInt() })
        for (n in 1..24) tap(game.get(), n)
        // The stored tableSize follows the new 24-cell table.
        assertEquals(24, app.dbInstance.select(Shulte()).single().tableSize)
        assertEquals(ShulteResultsActivity::class.java.name, shadowOf(game.get()).nextStartedActivity.component!!.className)
    }
}
