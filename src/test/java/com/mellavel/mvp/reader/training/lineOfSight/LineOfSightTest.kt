/*
 * Tests for the line-of-sight game, where each round shows a letter board and the btnMistake
 * button reports a spotted difference. They cover a full run to its stored row and results screen,
 * how finds are counted per round, how changed settings rebuild the board, and the accuracy and
 * badge shown on the results screen. The game runs its rounds on a java.util.Timer, so the run
 * test waits in real time while idling the main looper. Other tests step Robolectric's virtual
 * clock instead. Every game controller is kept so that tearDown can destroy it.
 */
package com.mellavel.mvp.reader.training.lineOfSight

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ProgressBar
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.LineOfSight
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.lineOfSight.LineOfSightActivity
import com.mellavel.mvp.reader.ui.component.training.lineOfSight.ResultChartAdapter
import com.mellavel.mvp.reader.ui.component.training.lineOfSight.SightResultActivity
import com.mellavel.mvp.reader.ui.component.training.lineOfSight.SightSettingsActivity
import com.mellavel.mvp.reader.util.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LineOfSightTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Holds every started game so tearDown can destroy it; the settings test reaches its game as
     * games[0].
     */
    private val games = ArrayList<ActivityController<LineOfSightActivity>>()

    @Before
    fun setUp() {
        Prefs.instance = null
    }

    @After
    fun tearDown() {
        // onDestroy cancels the game's java.util.Timer, so no tick outlives the test.
        games.forEach { it.pause().stop().destroy() }
    }

    private fun startGame(): LineOfSightActivity {
        val controller = Robolectric.buildActivity(LineOfSightActivity::class.java).setup()
        games.add(controller)
        // The board is built 1500 ms after the screen opens.
        idleFor(1500)
        return controller.get()
    }

    /**
     * This advances Robolectric's virtual main-looper clock, so delayed posts run without real
     * waiting; it does not speed up the timer thread.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun cellText(activity: Activity, position: Int): String {
        val grid = activity.findViewById<GridView>(R.id.gvLetters)
        // getView with a null convertView builds a fresh cell, so any position can be read even if
        // it was never laid out.
        val cell = grid.adapter.getView(position, null, grid)
        return cell.findViewById<TextView>(R.id.tvLetter).text.toString()
    }

    @Test
    fun roundsRunThenRowIsStoredAndResultsOpen() {
        val game = startGame()
        // The default board has 45 cells.
        assertEquals(45, game.findViewById<GridView>(R.id.gvLetters).adapter.count)
        // The user spots a difference once.
        game.findViewById<View>(R.id.btnMistake).performClick()
        // Bring the 40-round run (1500 ms a round) to its last round through its own counter.
        game.score = 39

        // The timer thread plays round 40 at 4.5 s, then stores the row and leaves at 6 s.
        val deadline = System.currentTimeMillis() + 20_000
        // The 20 s cap makes a game that never ends fail instead of hanging, and each idle runs
        // whatever the timer thread has posted.
        while (!game.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the game did not end", game.isFinishing)
        // After 40 rounds the progress bar is at 40, one step per round.
        assertEquals(40, game.findViewById<ProgressBar>(R.id.progressSeek).progress)
        // Once play has run, cell 4 must not show the " • " point marker.
        assertNotEquals(" • ", cellText(game, 4))

        val rows = app.dbInstance.select(LineOfSight())
        assertEquals(1, rows.size)
        // The stored row records the default board: 45 cells, field type 4, and the one find from
        // the single tap.
        assertEquals(45, rows[0].tableSize)
        assertEquals(4, rows[0].fieldType)
        assertEquals(1, rows[0].founded)
        assertTrue(app.isPassed)

        val next = shadowOf(game).nextStartedActivity
        assertEquals(SightResultActivity::class.java.name, next.component!!.className)
        val results = Robolectric.buildActivity(SightResultActivity::class.java, next).setup().get()
        // tvBest shows the found count of the only row, and tvMistakes shows that row's stored
        // countMistakes as is.
        assertEquals("1", results.findViewById<TextView>(R.id.tvBest).text.toString())
        assertEquals(rows[0].countMistakes.toString(), results.findViewById<TextView>(R.id.tvMistakes).text.toString())
        // The only result is the best one.
        assertEquals(View.VISIBLE, results.findViewById<View>(R.id.ivBest).visibility)
    }

    @Test
    fun mistakeButtonCountsOneFindARoundAndNoneWithoutAnOddLetter() {
        val game = startGame()
        val button = game.findViewById<View>(R.id.btnMistake)
        // Three taps within one round count as a single find.
        repeat(3) { button.performClick() }
        assertEquals(1, game.countFounded)
        // So many differences were shown that the next round's letters are all alike.
        game.countMistakes = 40
        val deadline = System.currentTimeMillis() + 10_000
        // Waits until the first round has run, so the round played is the one built after
        // countMistakes was set to 40.
        while (game.findViewById<ProgressBar>(R.id.progressSeek).progress < 1 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // In that round isRight is true, and a tap does not raise the find count.
        assertTrue(game.isRight)
        button.performClick()
        assertEquals(1, game.countFounded)
    }

    @Test
    fun settingsChangedDuringGameRebuildTheBoard() {
        val game = startGame()
        game.score = 3 // rounds already played
        game.countMistakes = 2 // differences shown
        game.findViewById<View>(R.id.btnMistake).performClick()

        shadowOf(game).clickMenuItem(R.id.action_settings)
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(SightSettingsActivity::class.java.name, intent.component!!.className)
        // games[0] is this test's game, paused while settings cover it.
        games[0].pause()
        val settingsController = Robolectric.buildActivity(SightSettingsActivity::class.java, intent).setup()
        val settings = settingsController.get()
        settings.findViewById<View>(R.id.llBoardSize).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2) // Big
        settings.findViewById<View>(R.id.llFieldType).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1) // 8 points
        // Settings are destroyed before the game resumes, so the game sees the new board size and
        // field type on its resume.
        settingsController.pause().stop().destroy()

        games[0].resume()
        // The new board counts its own differences shown and found.
        assertEquals(0, game.countMistakes)
        assertEquals(0, game.countFounded)
        // The rebuilt board is posted with a delay, so the virtual clock runs 1000 ms before the
        // cells are counted.
        idleFor(1000)
        // The Big board has 81 cells, against 45 by default.
        assertEquals(81, game.findViewById<GridView>(R.id.gvLetters).adapter.count)
        // With eight points the corner cell is a point too; with four it holds a letter.
        assertEquals(" • ", cellText(game, 0))
        // Both the first and the last cell must show the point marker.
        assertEquals(" • ", cellText(game, 80))
    }

    @Test
    fun resultsShowAccuracyOfLastRunAndBadgeOnlyForBest() {
        val db = app.dbInstance
        // The expected figures put the smaller count over the larger: 9 against 10 gives 90, and 8
        // against 10 gives 80.
        db.insert(LineOfSight().apply { founded = 9; countMistakes = 10 })  // 90 %
        db.insert(LineOfSight().apply { founded = 10; countMistakes = 8 })  // more taps than differences: 80 %
        db.close()

        val results = Robolectric.buildActivity(SightResultActivity::class.java).setup().get()
        // The chart's first data set is drawn in the app's orange color.
        assertEquals(app.getColor(R.color.orange), results.findViewById<LineChart>(R.id.lchart).data.dataSets[0].color)
        // The accuracy shown is that of the last inserted row.
        assertEquals("80%", results.findViewById<TextView>(R.id.tvAccuracy).text.toString())
        // tvBest shows the highest found count, 10, and tvMistakes shows the last row's 8.
        assertEquals("10", results.findViewById<TextView>(R.id.tvBest).text.toString())
        assertEquals("8", results.findViewById<TextView>(R.id.tvMistakes).text.toString())
        // The last row holds the top found count, yet the badge is expected to stay GONE.
        assertEquals(View.GONE, results.findViewById<View>(R.id.ivBest).visibility)
    }

    @Test
    fun resultsOfRunWithNothingShownNorFoundShowZeroAccuracy() {
        val db = app.dbInstance
        db.insert(LineOfSight().apply { founded = 0; countMistakes = 0 })
        db.close()

        val results = Robolectric.buildActivity(SightResultActivity::class.java).setup().get()
        // With nothing shown and nothing found, the accuracy reads "0%" and not a division result,
        // and the chart adapter's point for an empty row is 0.
        assertEquals("0%", results.findViewById<TextView>(R.id.tvAccuracy).text.toString())
        assertEquals(0f, ResultChartAdapter(listOf(LineOfSight())).getY(0), 0f)
    }
}
