/*
 * Robolectric tests for the pairs-of-words game, where a grid shows word pairs and only the pairs
 * whose two words differ score. They read the pairs from the adapter and tap cells by position.
 * They then check the score text, the change to a new set of pairs, the stored score row and the
 * results screen. The shared helpers runToTheEnd and progressAfterAnEarlyLeaveOrRefresh end a run
 * and measure the progress left after an early leave. setUp clears the Prefs singleton field, so
 * no setting carries over from an earlier test.
 */
package com.mellavel.mvp.reader.training.pairsOfWords

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.dto.WordItemPair
import com.mellavel.mvp.reader.repositories.entities.WordPairs
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.pairsOfWords.PairsOfWordsActivity
import com.mellavel.mvp.reader.ui.component.training.pairsOfWords.PairsOfWordsResultsActivity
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
class PairsOfWordsTest {

    private val app get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun setUp() {
        Prefs.instance = null
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun pairs(game: Activity): List<WordItemPair> {
        val grid = game.findViewById<GridView>(R.id.gvWords)
        // Each adapter item is cast to WordItemPair, so an item of any other type fails the test
        // here.
        return (0 until grid.adapter.count).map { grid.adapter.getItem(it) as WordItemPair }
    }

    /**
     * These are the positions whose two words differ, the ones that score; pairs(game) is read
     * again from the adapter at each index.
     */
    private fun differing(game: Activity) = pairs(game).indices.filter { pairs(game)[it].first != pairs(game)[it].second }

    /**
     * These are the positions whose words match, where a tap costs a point.
     */
    private fun equal(game: Activity) = pairs(game).indices.filter { pairs(game)[it].first == pairs(game)[it].second }

    private fun tap(game: Activity, position: Int) {
        val grid = game.findViewById<GridView>(R.id.gvWords)
        // This clicks the cell view itself rather than calling performItemClick, so it reaches a
        // listener set on the cell.
        grid.getChildAt(position - grid.firstVisiblePosition).performClick()
    }



    @Test
    fun atTheEndOfTheTimeTheScoreIsStoredAndTheResultsOpen() {
        val game = Robolectric.buildActivity(PairsOfWordsActivity::class.java).setup().get()
        // One differing pair is tapped before the run is driven to its end, so the stored score is
        // 1.
        tap(game, differing(game).first())
        assertEquals("Scores: 1", text(game, R.id.tvScores))

        val next = runToTheEnd(game)

        assertEquals(PairsOfWordsResultsActivity::class.java.name, next.component!!.className)
        // single() fails unless exactly one WordPairs row was stored.
        assertEquals(1, app.dbInstance.select(WordPairs()).single().scores)
        val results = Robolectric.buildActivity(PairsOfWordsResultsActivity::class.java, next).setup().get()
        assertEquals("Pairs of words", text(results, R.id.txt_toolbar_title))
        assertEquals("Scores: 1", text(results, R.id.tvScore))
        assertEquals("Best: 1", text(results, R.id.tvBest))
        // The only stored score is also the best, so the badge shows.
        assertEquals(View.VISIBLE, results.findViewById<View>(R.id.ivBest).visibility)
    }

    @Test
    fun leavingOrARefreshBeforeTheClockStartsLeavesAtMostOneClock() {
        // An early leave leaves no progress, while a refresh at that point leaves one clock.
        assertEquals(0, progressAfterAnEarlyLeaveOrRefresh(PairsOfWordsActivity::class.java, refresh = false))
        assertEquals(1, progressAfterAnEarlyLeaveOrRefresh(PairsOfWordsActivity::class.java, refresh = true))
    }

    @Test
    fun aDifferingPairScoresOnceAndAnEqualOneCostsAPointButNotBelowZero() {
        val game = Robolectric.buildActivity(PairsOfWordsActivity::class.java).setup().get()
        // A board holds 18 pairs, 5 of which differ.
        assertEquals(18, pairs(game).size)
        assertEquals(5, differing(game).size)
        val equalPair = equal(game).first()
        val differingPair = differing(game).first()

        // An equal pair at a score of zero keeps the score at zero, because the score never drops
        // below it.
        tap(game, equalPair)
        assertEquals("Scores: 0", text(game, R.id.tvScores))
        tap(game, differingPair)
        // A second tap on a found differing pair adds nothing.
        tap(game, differingPair)
        assertEquals("Scores: 1", text(game, R.id.tvScores))
        tap(game, equalPair)
        assertEquals("Scores: 0", text(game, R.id.tvScores))
    }

    @Test
    fun findingAllFiveDifferingPairsShowsANewSet() {
        val game = Robolectric.buildActivity(PairsOfWordsActivity::class.java).setup().get()
        val shown = pairs(game)

        differing(game).forEach { tap(game, it) }
        // The 5 ms idle lets the posted set change run after the fifth find.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))

        assertEquals("Scores: 5", text(game, R.id.tvScores))
        // The pairs are compared as joined words, so the check depends only on the shown text.
        assertNotEquals(shown.map { it.first + it.second }, pairs(game).map { it.first + it.second })
        assertEquals(5, differing(game).size)
    }

    @Test
    fun afterRefreshEveryDifferingPairOfTheNewSetScoresAndTheSetStaysUntilAllAreFound() {
        val game = Robolectric.buildActivity(PairsOfWordsActivity::class.java).setup().get()
        // Four of the five differing pairs are found, then the board is refreshed.
        differing(game).take(4).forEach { tap(game, it) }
        shadowOf(game).clickMenuItem(R.id.action_refresh)
        shadowOf(Looper.getMainLooper()).idle()

        val board = pairs(game).map { it.first + it.second }
        differing(game).take(4).forEach {
            tap(game, it)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
        }
        // Four taps before and four after the refresh end at four, so the refresh is expected to
        // restart the score while each new differing pair still counts.
        assertEquals("Scores: 4", text(game, R.id.tvScores))
        // One differing pair is still unfound, so the board stays as it was.
        assertEquals(board, pairs(game).map { it.first + it.second })
    }

    @Test
    fun resultsShowTheBestScoreAndTheLastOneWithoutTheBadgeWhenLower() {
        // Rows are inserted in order: 5 is the last score and 7 is the highest.
        app.dbInstance.insert(WordPairs().apply { scores = 7 })
        app.dbInstance.insert(WordPairs().apply { scores = 5 })

        val results = Robolectric.buildActivity(PairsOfWordsResultsActivity::class.java).setup().get()

        assertEquals("Scores: 5", text(results, R.id.tvScore))
        assertEquals("Best: 7", text(results, R.id.tvBest))
        // The last score is below the best, so the badge is GONE.
        assertEquals(View.GONE, results.findViewById<View>(R.id.ivBest).visibility)
        val game = Robolectric.buildActivity(PairsOfWordsActivity::class.java).setup().get()
        // The game screen shows the same stored best.
        assertEquals("Best: 7", text(game, R.id.tvBest))
    }
}
