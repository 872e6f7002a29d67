/*
 * Exercises the speed-reading drill under Robolectric. SpeedReadingActivity flashes words one at a
 * time into a nine-cell grid and then opens RightAnswer, where one of six buttons holds the last
 * word. A right tap adds 50 to the stored speed, and a wrong one takes 50 off but never goes below
 * 100. Word timing runs on a java.util.Timer in real time, so tests sleep or poll the real clock
 * and idle the main looper to run the work that builds up. Every reader built by startReader is
 * kept in readers so tearDown can destroy it and stop its timer. After fifteen answered rounds the
 * session's average and best speeds are stored as a Speed row, and FinishActivity shows them
 * against earlier rows.
 */
package com.mellavel.mvp.reader.training.speedReading

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.Speed
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.speedReading.FinishActivity
import com.mellavel.mvp.reader.ui.component.training.speedReading.RightAnswer
import com.mellavel.mvp.reader.ui.component.training.speedReading.SpeedReadingActivity
import com.mellavel.mvp.reader.util.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpeedReadingTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Read on each use, so once setUp has cleared the singleton a fresh Prefs is built for this
     * test's application.
     */
    private val prefs get() = Prefs.getInstance(app)
    private val readers = ArrayList<ActivityController<SpeedReadingActivity>>()
    /**
     * Indexed by word position, so a RIGHT_WORD of 2 picks btnThree.
     */
    private val buttons = listOf(R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour, R.id.btnFive, R.id.btnSix)
    /**
     * The grid in showing order: the n-th word of a round lands in cells[n % 9].
     */
    private val cells = listOf(R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour, R.id.tvFive,
            R.id.tvSix, R.id.tvSeven, R.id.tvEight, R.id.tvNine)

    @Before
    fun setUp() {
        Prefs.instance = null
    }

    @After
    fun tearDown() {
        // onDestroy cancels the running round's java.util.Timer.
        readers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    private fun startReader(): ActivityController<SpeedReadingActivity> =
            Robolectric.buildActivity(SpeedReadingActivity::class.java).setup().also { readers.add(it) }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun wordsFlashAtStoredSpeedAndTheRightWordRaisesIt() {
        prefs.speedReading = 350 // one word every 160000 / 350 = 457 ms
        val controller = startReader()
        val reader = controller.get()
        val screen = reader.window.decorView
        assertEquals("Speed 350", text(screen, R.id.tvSpeed))
        // The first round's timer may tick while Robolectric is still starting the screen: show
        // what it posted, then start the round afresh from the menu's Refresh.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(reader).clickMenuItem(R.id.action_refresh)

        // Watch the grid: one word at a time, cell after cell, until the answer screen opens.
        val litCells = ArrayList<Int>()
        var lastWord = ""
        var firstWordAt = 0L
        // The deadline uses the real clock because words arrive on the timer's clock, not the
        // looper's simulated one.
        val deadline = System.currentTimeMillis() + 30_000
        var answer = shadowOf(reader).nextStartedActivity
        while (answer == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val lit = cells.indices.filter { text(screen, cells[it]).isNotEmpty() }
            assertTrue("more than one word shown at once", lit.size <= 1)
            // The round's first word goes to the first cell; a word left from before is skipped.
            if (lit.size == 1 && litCells.lastOrNull() != lit[0] && (litCells.isNotEmpty() || lit[0] == 0)) {
                // Marks the start of the round, used below to check the pace.
                if (litCells.isEmpty()) firstWordAt = System.currentTimeMillis()
                litCells.add(lit[0])
                lastWord = text(screen, cells[lit[0]])
            }
            // The loop ends as soon as the answer screen's intent appears.
            answer = shadowOf(reader).nextStartedActivity
            // Polling every 10 ms stays well inside the 457 ms word interval, so no word is
            // missed.
            Thread.sleep(10)
        }
        val roundTook = System.currentTimeMillis() - firstWordAt
        assertNotNull("the answer screen did not open", answer)
        assertEquals(RightAnswer::class.java.name, answer.component!!.className)
        assertTrue("too few words: $litCells", litCells.size >= 9)
        // Cells must run 0 to 8 and then wrap; for example, eleven words light 0 to 8, then 0 and
        // 1.
        assertEquals(litCells.indices.map { it % 9 }, litCells)
        // n words span n − 1 intervals, so ten words must take at least 9 × 457 = 4113 ms.
        assertTrue("words came faster than the stored speed: ${litCells.size} in $roundTook ms",
                roundTook >= (litCells.size - 1) * (160000L / 350))

        val rightController = Robolectric.buildActivity(RightAnswer::class.java, answer).setup()
        val right = rightController.get().window.decorView
        assertEquals("350", text(right, R.id.tvSpeedCount))
        // RIGHT_WORD is the position of the right word among the six buttons.
        val rightButton = buttons[answer.getIntExtra("RIGHT_WORD", -1)]
        assertEquals(lastWord, text(right, rightButton))
        // A right answer raises the speed by 50, both on screen and in Prefs.
        right.findViewById<Button>(rightButton).performClick()
        assertEquals("400", text(right, R.id.tvSpeedCount))
        assertEquals(400, prefs.speedReading)

        // After 1.5 s the answer screen has closed itself.
        idleFor(1500)
        assertTrue(rightController.get().isFinishing)
        // The reader is paused and resumed, as on a return from the answer screen, and must then
        // show speed 400 and progress 1 for the one answered round.
        controller.pause().resume()
        assertEquals("Speed 400", text(screen, R.id.tvSpeed))
        assertEquals(1, reader.findViewById<ProgressBar>(R.id.progressSeek).progress)
    }

    @Test
    fun ticksThatOutrunABusyScreenStillEndTheRound() {
        prefs.speedReading = 1600 // one word every 100 ms
        val reader = startReader().get()
        // The UI thread runs nothing while the timer ticks through the whole list (at most 19 words).
        Thread.sleep(1600 + 29 * 100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RightAnswer::class.java.name, shadowOf(reader).nextStartedActivity.component!!.className)
    }

    @Test
    fun fifteenAnsweredRoundsAfterARefreshStoreSpeedRowAndFinishShowsIt() {
        val controller = startReader() // stored speed starts at 100
        val reader = controller.get()
        // Two rounds at 100, then Refresh: the session starts afresh and they no longer count.
        repeat(2) {
            reader.timer?.cancel()
            // The right word is at place 0 but btnSix is tapped, so this is a wrong answer, which
            // leaves the speed at 100.
            answer(listOf("alpha", "bravo", "delta", "gamma", "kappa", "sigma"), 0, R.id.btnSix)
            controller.pause().resume()
        }
        shadowOf(reader).clickMenuItem(R.id.action_refresh)
        for (round in 1..15) {
            // The words of each round are skipped: the test answers at once.
            reader.timer?.cancel()
            // btnOne is place 0, the right word, so each of these rounds raises the speed by 50.
            answer(listOf("alpha", "bravo", "delta", "gamma", "kappa", "sigma"), 0, R.id.btnOne)
            controller.pause().resume()
        }
        // Rounds at 100, 150 … 800: average 450; the last answer raises the best to 850.
        val rows = app.dbInstance.select(Speed())
        assertEquals(1, rows.size)
        assertEquals(450, rows[0].averageSpeed)
        assertEquals(850, rows[0].bestSpeed)
        // The test also expects isPassed to be set once the session is stored.
        assertTrue(app.isPassed)

        val next = shadowOf(reader).nextStartedActivity
        assertEquals(FinishActivity::class.java.name, next.component!!.className)
        val finish = Robolectric.buildActivity(FinishActivity::class.java, next).setup().get().window.decorView
        assertEquals("450", text(finish, R.id.tvAverage))
        assertEquals("850", text(finish, R.id.tvMaxSpeed))
        // Both badges show because this is the only stored session.
        assertEquals(View.VISIBLE, finish.findViewById<View>(R.id.ivBestAv).visibility)
        assertEquals(View.VISIBLE, finish.findViewById<View>(R.id.ivBestMax).visibility)
    }

    private fun answer(words: List<String>, rightPlace: Int, tap: Int): View {
        // newInstance builds the RightAnswer intent from the six words and the right word's
        // position.
        val intent = RightAnswer.newInstance(app, ArrayList(words), rightPlace)
        val controller = Robolectric.buildActivity(RightAnswer::class.java, intent).setup()
        val screen = controller.get().window.decorView
        screen.findViewById<Button>(tap).performClick()
        // Lets the answer screen's 1.5 s delay pass before the screen is destroyed.
        idleFor(1500)
        controller.pause().stop().destroy()
        // Returned so a test can read the labels after the screen is gone.
        return screen
    }

    @Test
    fun wrongWordLowersSpeedOnceAndLaterTapsAreIgnored() {
        prefs.speedReading = 300
        // Place 2 is right but btnFive (place 4) is tapped, so 300 drops by 50.
        val screen = answer(listOf("alpha", "bravo", "delta", "gamma", "kappa", "sigma"), 2, R.id.btnFive)
        assertEquals("250", text(screen, R.id.tvSpeedCount))
        // The buttons are dead until the screen closes.
        screen.findViewById<Button>(R.id.btnThree).performClick()
        assertEquals("250", text(screen, R.id.tvSpeedCount))
        assertEquals(250, prefs.speedReading)
        // The test also expects flagIsBackSpeed to be set after a wrong answer.
        assertTrue(prefs.flagIsBackSpeed)
    }

    @Test
    fun wrongWordAtLowestSpeedKeepsIt() {
        answer(listOf("alpha", "bravo", "delta", "gamma", "kappa", "sigma"), 0, R.id.btnSix)
        // With no stored value the speed is 100, the lowest, and a wrong answer keeps it there.
        assertEquals(100, prefs.speedReading)
    }

    @Test
    fun finishMarksOnlyTheRecordsTheLastSessionSet() {
        val db = app.dbInstance
        db.insert(Speed().apply { averageSpeed = 500; bestSpeed = 700 })
        // The later row is the last session: its average of 450 is below the best average of 500,
        // but its best speed of 800 beats 700.
        db.insert(Speed().apply { averageSpeed = 450; bestSpeed = 800 })
        db.close()

        val finish = Robolectric.buildActivity(FinishActivity::class.java).setup().get().window.decorView
        assertEquals(app.getColor(R.color.orange), finish.findViewById<LineChart>(R.id.lchart).data.dataSets[0].color)
        assertEquals("450", text(finish, R.id.tvAverage))
        assertEquals("500", text(finish, R.id.tvBestAverage))
        assertEquals(View.GONE, finish.findViewById<View>(R.id.ivBestAv).visibility)
        // tvBestScore shows the highest bestSpeed across all rows.
        assertEquals("800", text(finish, R.id.tvBestScore))
        assertEquals(View.VISIBLE, finish.findViewById<View>(R.id.ivBestMax).visibility)
    }
}
