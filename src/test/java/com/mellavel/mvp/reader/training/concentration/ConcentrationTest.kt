package com.mellavel.mvp.reader.training.concentration

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.ConcentrationTable
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.concentration.ConcentrationActivity
import com.mellavel.mvp.reader.ui.component.training.concentration.ConcentrationResultActivity
import com.mellavel.mvp.reader.util.Prefs
import com.mellavel.mvp.reader.views.ShapeHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

// The balls are placed within the screen width less 270 px: a phone-sized screen.
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner::class)
class ConcentrationTest {

    private val app get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun setUp() {
        Prefs.instance = null
    }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The balls on the board as the game view holds them. */
    @Suppress("UNCHECKED_CAST")
    private fun balls(game: ConcentrationActivity): List<ShapeHolder> {
        val field = game.animationView.javaClass.getDeclaredField("balls")
        field.isAccessible = true
        return ArrayList(field.get(game.animationView) as List<ShapeHolder>)
    }

    /** Taps [ball] at a point no other ball covers. */
    private fun tap(game: ConcentrationActivity, ball: ShapeHolder) {
        val others = balls(game).filter { it !== ball }
        val point = listOf(0.5f to 0.5f, 0.2f to 0.2f, 0.8f to 0.8f, 0.2f to 0.8f, 0.8f to 0.2f)
                .map { (fx, fy) -> ball.x + ball.width * fx to ball.y + ball.height * fy }
                .first { (x, y) -> others.none { x > it.x && x < it.x + it.width && y > it.y && y < it.y + it.height } }
        val time = SystemClock.uptimeMillis()
        game.animationView.dispatchTouchEvent(
                MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, point.first, point.second, 0))
    }

    /**
     * Lets the next round run until the balls stop for tapping, drawing a frame while they move
     * (the frame turns the balls grey again, as the screen would).
     */
    private fun toTapping(game: ConcentrationActivity, first: Boolean) {
        idleFor(if (first) 2500 else 3500) // the balls move with the greens shown
        game.animationView.draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)))
        idleFor(4500) // the greens turn grey, then the balls stop
    }

    private fun scores(game: ConcentrationActivity) = game.findViewById<TextView>(R.id.tvScores).text.toString()

    @Test
    fun fifteenRoundsOfGreenTapsStoreRowAndOpenResults() {
        val game = Robolectric.buildActivity(ConcentrationActivity::class.java).setup().get()
        toTapping(game, true)
        var total = 0
        for (round in 1..15) {
            val greens = balls(game).filter { it.isGreen }
            greens.forEach { tap(game, it) }
            total += greens.size
            assertEquals("Scores: $total", scores(game))
            // The answer shows for a second, then the next round starts.
            if (round < 15) toTapping(game, false) else idleFor(1000)
        }
        // Three clean rounds in a row add two balls: 3, 4, 5, 6 and 7 greens, three rounds each.
        assertEquals(75, total)

        val rows = app.dbInstance.select(ConcentrationTable())
        assertEquals(1, rows.size)
        assertEquals(75, rows[0].scores)
        assertTrue(app.isPassed)

        val next = shadowOf(game).nextStartedActivity
        assertEquals(ConcentrationResultActivity::class.java.name, next.component!!.className)
        val results = Robolectric.buildActivity(ConcentrationResultActivity::class.java, next).setup().get()
        assertEquals("75", results.findViewById<TextView>(R.id.tvScores).text.toString())
        assertEquals("75", results.findViewById<TextView>(R.id.tvBest).text.toString())
        assertEquals(View.VISIBLE, results.findViewById<View>(R.id.ivBest).visibility)
    }

    @Test
    fun greyTapsCostPointsAndTwoMissedRoundsRemoveTwoBalls() {
        val controller = Robolectric.buildActivity(ConcentrationActivity::class.java).setup()
        val game = controller.get()
        toTapping(game, true)
        val greens = balls(game).filter { it.isGreen }
        val greys = balls(game).filter { !it.isGreen }
        assertEquals(3, greens.size)

        tap(game, greys[0])
        assertEquals("Scores: 0", scores(game)) // never below zero
        tap(game, greens[0])
        assertEquals("Scores: 1", scores(game))
        tap(game, greys[1])
        assertEquals("Scores: 0", scores(game))
        // Three taps, as many as there are greens, end the round.
        toTapping(game, false)

        balls(game).filter { !it.isGreen }.forEach { tap(game, it) }
        toTapping(game, false)

        // Two rounds in a row with a grey tap: two balls fewer, one green fewer.
        assertEquals(4, balls(game).size)
        assertEquals(2, balls(game).count { it.isGreen })
        controller.pause()
        assertEquals(4, Prefs.getInstance(app).visibleBalls) // the next session starts with four
    }

    @Test
    fun greensTappedBeforeTheBallsMoveScoreNothing() {
        val game = Robolectric.buildActivity(ConcentrationActivity::class.java).setup().get()
        // The greens show for two seconds before the balls move; taps then neither score nor end a round.
        balls(game).filter { it.isGreen }.forEach { tap(game, it) }
        assertEquals(0, game.scores)
        assertEquals(0, game.cycles)
    }

    @Test
    fun refreshBetweenRoundsLeavesTheFreshBallsStillForTwoSeconds() {
        val game = Robolectric.buildActivity(ConcentrationActivity::class.java).setup().get()
        toTapping(game, true)
        // The round ends; the next one was due in a second.
        balls(game).filter { it.isGreen }.forEach { tap(game, it) }
        shadowOf(game).clickMenuItem(R.id.action_refresh)
        idleFor(1500)
        assertTrue(game.animationView.isStop)
        assertEquals(0, game.cycles)
    }

    @Test
    fun overlappingBallsTurnBackInOneFrame() {
        val game = Robolectric.buildActivity(ConcentrationActivity::class.java).setup().get()
        // Two balls meet below the others, moving toward each other.
        val (a, b) = balls(game)
        a.x = 100f; a.y = 1200f; a.directionRight = true; a.directionBottom = true
        b.x = 150f; b.y = 1200f; b.directionRight = false; b.directionBottom = true
        game.animationView.isStop = false
        game.animationView.draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)))
        assertEquals(false, a.directionRight)
        assertEquals(true, b.directionRight)
    }

    @Test
    fun resultsMarkBestOnlyWhenLastGameReachesIt() {
        val db = app.dbInstance
        db.insert(ConcentrationTable().apply { scores = 10 })
        db.insert(ConcentrationTable().apply { scores = 7 })
        db.close()

        val results = Robolectric.buildActivity(ConcentrationResultActivity::class.java).setup().get()
        assertEquals(app.getColor(R.color.orange), results.findViewById<LineChart>(R.id.lchart).data.dataSets[0].color)
        assertEquals("7", results.findViewById<TextView>(R.id.tvScores).text.toString())
        assertEquals("10", results.findViewById<TextView>(R.id.tvBest).text.toString())
        assertEquals(View.GONE, results.findViewById<View>(R.id.ivBest).visibility)
    }
}
