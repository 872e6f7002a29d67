/*
 * Robolectric tests that play the even-numbers game through its grid. They read the shown numbers
 * from the adapter's item ids, tap cells by position, and then check the score text, the change to
 * a new number set, the stored score row and the results screen. Each test builds its own
 * activity. The shared runToTheEnd helper drives a game to its end, and
 * progressAfterAnEarlyLeaveOrRefresh measures progress left after an early leave or refresh. setUp
 * clears the Prefs singleton field first, so nothing set by an earlier test stays in it.
 */
package com.mellavel.mvp.reader.training.evenNumbers

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.EvenNumbers
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.evenNumbers.EvenNumbersActivity
import com.mellavel.mvp.reader.ui.component.training.evenNumbers.EvenNumbersResultsActivity
import com.mellavel.mvp.reader.util.Prefs
import com.mellavel.mvp.reader.training.progressAfterAnEarlyLeaveOrRefresh
import com.mellavel.mvp.reader.training.runToTheEnd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EvenNumbersTest {

    private val app get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun setUp() {
        Prefs.instance = null
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The tests treat each item id as the number on that cell, so every parity check below depends
     * on the adapter returning the number as its id.
     */
    private fun numbers(game: Activity): List<Long> {
        val grid = game.findViewById<GridView>(R.id.gvNumbers)
        return (0 until grid.adapter.count).map { grid.adapter.getItemId(it) }
    }

    private fun tap(game: Activity, position: Int) {
        val grid = game.findViewById<GridView>(R.id.gvNumbers)
        // getChildAt counts only laid-out children, so the adapter position is shifted by
        // firstVisiblePosition; a position outside the visible range gives a null cell.
        val cell = grid.getChildAt(position - grid.firstVisiblePosition)
        // performItemClick goes through the grid's item-click listener, the same route a real tap
        // on the cell takes.
        grid.performItemClick(cell, position, grid.adapter.getItemId(position))
    }



    @Test
    fun atTheEndOfTheTimeTheScoreIsStoredAndTheResultsOpen() {
        val game = Robolectric.buildActivity(EvenNumbersActivity::class.java).setup().get()
        // indexOfFirst gives -1 when no even number is shown; the next test asserts six evens per
        // board, so one is always found here.
        val even = numbers(game).indexOfFirst { it % 2 == 0L }
        tap(game, even)
        assertEquals("Scores: 1", text(game, R.id.tvScores))

        // runToTheEnd hands back the intent the game started when its time ran out.
        val next = runToTheEnd(game)

        assertEquals(EvenNumbersResultsActivity::class.java.name, next.component!!.className)
        // single() fails unless exactly one EvenNumbers row was stored for the finished run.
        assertEquals(1, app.dbInstance.select(EvenNumbers()).single().scores)
        val results = Robolectric.buildActivity(EvenNumbersResultsActivity::class.java, next).setup().get()
        assertEquals("Scores: 1", text(results, R.id.tvScore))
        // With only one stored score, the last score is also the best, so the best badge must
        // show.
        assertEquals("Best: 1", text(results, R.id.tvBest))
        assertEquals(View.VISIBLE, results.findViewById<View>(R.id.ivBest).visibility)
    }

    @Test
    fun leavingOrARefreshBeforeTheClockStartsLeavesAtMostOneClock() {
        // An early leave is expected to leave no progress, while a refresh at that point leaves
        // exactly one clock.
        assertEquals(0, progressAfterAnEarlyLeaveOrRefresh(EvenNumbersActivity::class.java, refresh = false))
        assertEquals(1, progressAfterAnEarlyLeaveOrRefresh(EvenNumbersActivity::class.java, refresh = true))
    }

    @Test
    fun anEvenNumberScoresOnceAndAnOddOneCostsAPointButNotBelowZero() {
        val game = Robolectric.buildActivity(EvenNumbersActivity::class.java).setup().get()
        val shown = numbers(game)
        // A fresh board holds 40 numbers, and exactly 6 of them are even.
        assertEquals(40, shown.size)
        assertEquals(6, shown.count { it % 2 == 0L })
        val even = shown.indexOfFirst { it % 2 == 0L }
        val odd = shown.indexOfFirst { it % 2 != 0L }

        // An odd tap at a score of zero must keep the score at zero, because the score never drops
        // below it.
        tap(game, odd)
        assertEquals("Scores: 0", text(game, R.id.tvScores))
        tap(game, even)
        // A second tap on a found even cell adds nothing, so the score stays at one.
        tap(game, even)
        assertEquals("Scores: 1", text(game, R.id.tvScores))
        tap(game, odd)
        assertEquals("Scores: 0", text(game, R.id.tvScores))
    }

    @Test
    fun findingAllSixEvenNumbersShowsANewSet() {
        val game = Robolectric.buildActivity(EvenNumbersActivity::class.java).setup().get()
        val shown = numbers(game)

        // Taps every even position, which finds all six. The 5 ms idle lets the main looper run
        // the posted work that swaps in the next set.
        shown.indices.filter { shown[it] % 2 == 0L }.forEach { tap(game, it) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))

        assertEquals("Scores: 6", text(game, R.id.tvScores))
        // The new set must differ from the one just cleared, yet it still holds six evens.
        assertNotEquals(shown, numbers(game))
        assertEquals(6, numbers(game).count { it % 2 == 0L })
    }

    @Test
    fun afterRefreshEveryEvenNumberOfTheNewSetScoresAndTheSetStaysUntilAllAreFound() {
        val game = Robolectric.buildActivity(EvenNumbersActivity::class.java).setup().get()
        val first = numbers(game)
        // Only five of the six evens are found, so the old set would not be replaced on its own
        // before the refresh.
        first.indices.filter { first[it] % 2 == 0L }.take(5).forEach { tap(game, it) }
        shadowOf(game).clickMenuItem(R.id.action_refresh)
        shadowOf(Looper.getMainLooper()).idle()

        val board = numbers(game)
        // The looper is idled after each tap so that any posted set change would show before the
        // board is compared again.
        board.indices.filter { board[it] % 2 == 0L }.take(5).forEach {
            tap(game, it)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
        }
        // Five taps before and five after the refresh end at five, so the refresh is expected to
        // restart the score while each new even still counts.
        assertEquals("Scores: 5", text(game, R.id.tvScores))
        // With one even still unfound, the board must be unchanged.
        assertEquals(board, numbers(game))
    }

    @Test
    fun resultsShowTheBestScoreAndTheLastOneWithoutTheBadgeWhenLower() {
        // Rows are inserted in order: 5 is the last score and 7 is the highest, which is the case
        // where the last and best differ.
        app.dbInstance.insert(EvenNumbers().apply { scores = 7 })
        app.dbInstance.insert(EvenNumbers().apply { scores = 5 })

        val results = Robolectric.buildActivity(EvenNumbersResultsActivity::class.java).setup().get()

        assertEquals("Scores: 5", text(results, R.id.tvScore))
        assertEquals("Best: 7", text(results, R.id.tvBest))
        // The last score is below the best, so the badge is GONE and not merely invisible.
        assertEquals(View.GONE, results.findViewById<View>(R.id.ivBest).visibility)
        val game = Robolectric.buildActivity(EvenNumbersActivity::class.java).setup().get()
        // The game screen reads the same stored best as the results screen.
        assertEquals("Best: 7", text(game, R.id.tvBest))
    }
}
