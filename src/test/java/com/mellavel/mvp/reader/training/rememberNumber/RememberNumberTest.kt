/*
 * Drives the remember-number game under Robolectric and checks the score label, the stored
 * RememberNumber row and the results screen. Each test reads the digits the game shows and presses
 * the matching keypad buttons. Time moves only when a test idles the paused main looper for a
 * fixed number of milliseconds, so each round is reached by waiting a set time rather than by
 * polling. shownNumber, type and wrong together let a test answer a round fully right or with
 * exactly one digit wrong. The shared Prefs singleton is cleared before each test, so a stored
 * digit count does not carry over from one test to the next.
 */
package com.mellavel.mvp.reader.training.rememberNumber

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.RememberNumber
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.rememberNumber.RememberNumberActivity
import com.mellavel.mvp.reader.ui.component.training.rememberNumber.RememberNumberResultsActivity
import com.mellavel.mvp.reader.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RememberNumberTest {

    private val app get() = RuntimeEnvironment.getApplication() as App

    /**
     * Nine digit fields; only the visible ones make up the round's number, so its length is how
     * many fields are shown.
     */
    private val fields = intArrayOf(R.id.edtOne, R.id.edtTwo, R.id.edtThree, R.id.edtFour, R.id.edtFive,
            R.id.edtSix, R.id.edtSeven, R.id.edtEight, R.id.edtNine)
    /**
     * Indexed by digit value: buttons[0] is btnZero and buttons[7] is btnSeven.
     */
    private val buttons = intArrayOf(R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
            R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine)

    @Before
    fun setUp() {
        Prefs.instance = null
    }

    /**
     * Runs every main-looper task that falls due within the next ms milliseconds of simulated
     * time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Waits until the round's number is on screen, reads its visible digits and waits until it is hidden again. */
    private fun shownNumber(game: Activity, wait: Long): String {
        idle(wait)
        val number = fields.map { game.findViewById<TextView>(it) }
                .filter { it.visibility == View.VISIBLE }.joinToString("") { it.text }
        idle(500)
        return number
    }

    /**
     * A digit char minus '0' picks its button, so typing "305" presses btnThree, btnZero and
     * btnFive in that order.
     */
    private fun type(game: Activity, digits: String) =
            digits.forEach { game.findViewById<View>(buttons[it - '0']).performClick() }

    /**
     * Gives the next digit modulo 10, which always differs from the input: '3' becomes '4' and '9'
     * becomes '0'.
     */
    private fun wrong(digit: Char) = '0' + (digit - '0' + 1) % 10

    /**
     * setup() takes the activity through create, start and resume.
     */
    private fun start() = Robolectric.buildActivity(RememberNumberActivity::class.java).setup()

    @Test
    fun theSixteenthAnswerStoresTheSessionAndOpensItsResults() {
        val controller = start()
        val game = controller.get()
        var typed = 0
        for (round in 1..16) {
            // Round one is waited for longer (3900 ms) than later rounds (2900 ms), and
            // shownNumber adds 500 ms on top of either.
            val number = shownNumber(game, if (round == 1) 3900 else 2900)
            type(game, number)
            typed += number.length
        }

        // Every round was typed fully right, so the single stored row's rightCount must equal the
        // sum of all shown lengths.
        val row = app.dbInstance.select(RememberNumber()).single()
        assertEquals(typed, row.rightCount)
        assertEquals(9, row.maxVisible)
        val next = shadowOf(game).nextStartedActivity
        assertEquals(RememberNumberResultsActivity::class.java.name, next.component!!.className)
        val results = Robolectric.buildActivity(RememberNumberResultsActivity::class.java, next).setup().get()
        // The results screen is built from the game's own intent; tvMistakes and tvBest both show
        // that sum, and the badge is visible because the only session is also the best.
        assertEquals(typed.toString(), text(results, R.id.tvMistakes))
        assertEquals(typed.toString(), text(results, R.id.tvBest))
        assertEquals(View.VISIBLE, results.findViewById<View>(R.id.ivBest).visibility)

        controller.destroy()
        // A new game after a stored session starts again at four digits.
        val nextGame = start().get()
        assertEquals(4, shownNumber(nextGame, 3900).length)
    }

    @Test
    fun typedDigitsAreScoredAgainstTheShownNumberNeverBelowZero() {
        val game = start().get()

        val first = shownNumber(game, 3900)
        assertEquals(4, first.length)
        // Only the first digit is wrong, so four shown digits leave a score of 3.
        type(game, wrong(first[0]) + first.substring(1))
        assertEquals("Scores: 3", text(game, R.id.tvScores))

        val second = shownNumber(game, 2900)
        type(game, second.dropLast(1) + wrong(second.last()))
        assertEquals("Scores: 5", text(game, R.id.tvScores))
    }

    @Test
    fun digitsTypedBeforeTheFirstNumberAreIgnored() {
        val game = start().get()
        // These presses come before any number is shown and must not count, so a fully right
        // four-digit round still scores exactly 4.
        type(game, "1234")

        type(game, shownNumber(game, 3900))
        assertEquals("Scores: 4", text(game, R.id.tvScores))
    }

    @Test
    fun aStoredLengthIsResumedAndTwoRoundsWithAMissDropADigit() {
        // A stored countVisible of 9 makes the first round nine digits long; one wrong digit then
        // scores 8.
        Prefs.getInstance(app).countVisible = 9
        val game = start().get()

        val first = shownNumber(game, 3900)
        assertEquals(9, first.length)
        type(game, wrong(first[0]) + first.substring(1))
        assertEquals("Scores: 8", text(game, R.id.tvScores))
        val second = shownNumber(game, 2900)
        assertEquals(9, second.length)
        type(game, wrong(second[0]) + second.substring(1))

        // After two rounds in a row, each with a miss, the next number is one digit shorter.
        assertEquals(8, shownNumber(game, 2900).length)
    }

    @Test
    fun resultsShowTheBestScoreAndTheLastOneWithoutTheBadgeWhenLower() {
        // Rows are inserted in order, so 50 is the last session and 70 the best.
        app.dbInstance.insert(RememberNumber().apply { rightCount = 70 })
        app.dbInstance.insert(RememberNumber().apply { rightCount = 50 })

        val results = Robolectric.buildActivity(RememberNumberResultsActivity::class.java).setup().get()
        assertEquals(app.getColor(R.color.orange), results.findViewById<LineChart>(R.id.lchart).data.dataSets[0].color)

        assertEquals("50", text(results, R.id.tvMistakes))
        assertEquals("70", text(results, R.id.tvBest))
        // The badge stays hidden because the last score is below the best.
        assertEquals(View.GONE, results.findViewById<View>(R.id.ivBest).visibility)
        // The game screen shows the same best stored score.
        assertEquals("Best: 70", text(start().get(), R.id.tvBestScores))
    }
}
