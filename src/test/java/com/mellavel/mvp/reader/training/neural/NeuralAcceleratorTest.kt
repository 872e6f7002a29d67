/*
 * Tests for the ten-step neural accelerator course. The start page seeds the NeuralStep rows and
 * marks one row as current. Pressing Start opens the screen for that step. When the screen's time
 * is up it opens a result screen and closes, and the current mark moves on. The words block, the
 * last kind of screen, ends the course, so the rows are seeded again. Screens are driven on
 * Robolectric's virtual clock through looper. The helpers read the rows from the database, move
 * the mark directly, and check the next started intent.
 */
package com.mellavel.mvp.reader.training.neural

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.database.util.SelectQuery
import app.database.util.UpdateQuery
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.NeuralStep
import com.mellavel.mvp.reader.repositories.local.fetchers.WordsFetcher
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.InfoNeuralActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.flashWords.FlashWordsFirstActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.flashWords.FlashWordsThreeActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.flashWords.FlashWordsTwoActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.neuralResult.NeuralResultActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.startPage.NeuralAcceleratorStartActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.trainingPage.NeuralTrainingPageActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.wordsBlock.WordsBlockActivity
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
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NeuralAcceleratorTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * This is the main looper's shadow, used to run posted work and to move the virtual clock.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        Prefs.instance = null
    }

    @Test
    fun startPageSeedsTheTenSteps() {
        val info = Robolectric.buildActivity(InfoNeuralActivity::class.java).setup().get()
        info.findViewById<Button>(R.id.btnStart).performClick()
        // Start on the info page must open the start page, which is then built from that intent.
        val start = Robolectric.buildActivity(NeuralAcceleratorStartActivity::class.java,
                opened(info, NeuralAcceleratorStartActivity::class.java)).setup()
        // The idle lets the start page finish posted work before the rows are read.
        looper.idle()

        val steps = steps()
        // Row names follow the neural_steps string array in order.
        assertEquals(app.resources.getStringArray(R.array.neural_steps).toList(), steps.map { it.name })
        // Only step 0 is current, and only steps 0 and 9 are opened, right after seeding.
        assertEquals(listOf(0), steps.indices.filter { steps[it].current })
        assertEquals(listOf(0, 9), steps.indices.filter { steps[it].opened })
        val firstRow = start.get().findViewById<RecyclerView>(R.id.rvMenu).getChildAt(0)
        assertEquals("Words in one column", firstRow.findViewById<TextView>(R.id.tvStep).text.toString())

        // Coming back to the page finds the rows and seeds nothing more.
        start.pause().resume()
        looper.idle()
        assertEquals(10, steps().size)
        // -1 is the fallback, so a missing CURRENT_STEP extra fails the check.
        assertEquals(0, pressStart(start, NeuralTrainingPageActivity::class.java)
                .getIntExtra(NeuralAcceleratorStartActivity.CURRENT_STEP, -1))
    }

    @Test
    fun finishingATrainingStepMovesTheCurrentMarkAndShowsTheResult() {
        val start = Robolectric.buildActivity(NeuralAcceleratorStartActivity::class.java).setup()
        looper.idle()
        // Steps 0 to 4: one column of single words, two, three, two columns of pairs, one of fours.
        val columns = listOf(1, 2, 3, 2, 1)
        // This is the number of space-separated words in each item for steps 0 to 4.
        val wordsPerItem = listOf(1, 1, 1, 2, 4)
        for (step in 0..4) {
            val intent = pressStart(start, NeuralTrainingPageActivity::class.java)
            assertEquals(step, intent.getIntExtra(NeuralAcceleratorStartActivity.CURRENT_STEP, -1))
            // The start page is stopped while the step screen runs, then brought back by restart()
            // at the end of the loop.
            start.pause().stop()

            val page = Robolectric.buildActivity(NeuralTrainingPageActivity::class.java, intent).setup()
            // Two virtual seconds let the page fill its columns before they are checked.
            looper.idleFor(Duration.ofSeconds(2))
            val shown = listOf(R.id.llistWord, R.id.llistWord2, R.id.llistWord3)
                    .map { page.get().findViewById<LinearLayout>(it) }
                    .filter { it.visibility == View.VISIBLE }
            assertEquals(columns[step], shown.size)
            for (column in shown) {
                // Each visible column holds 16 items.
                assertEquals(16, column.childCount)
                for (i in 0 until column.childCount) {
                    val item = column.getChildAt(i).findViewById<TextView>(R.id.tvItem).text.split(" ")
                    assertEquals(wordsPerItem[step], item.size)
                    // Every word on the page must come from WordsFetcher's list.
                    assertTrue(item.toString(), knownWords().containsAll(item))
                }
            }

            // Sixty virtual seconds carry the step past its end, so it has opened its result by
            // now.
            looper.idleFor(Duration.ofSeconds(60))
            val result = finishedWithResult(page)
            // TYPE 0 marks a training-page result, and CURRENT carries the step that was played.
            assertEquals(0, result.getIntExtra(NeuralResultActivity.TYPE, -1))
            assertEquals(step, result.getIntExtra(NeuralResultActivity.CURRENT, -1))
            // Finishing step n moves the current mark to step n + 1.
            assertCurrentIs(step + 1)

            // restart().resume() brings the start page back so the next Start press reads the
            // moved mark.
            start.restart().resume()
            looper.idle()
        }
    }

    @Test
    fun flashWordsAndWordsBlockStepsRunAndTheLastOneStartsTheCourseAgain() {
        val start = Robolectric.buildActivity(NeuralAcceleratorStartActivity::class.java).setup()
        looper.idle()
        // The mark is set on step 5 in the database directly, and then the page reloads.
        moveMarkTo(5)
        start.pause().resume()
        looper.idle()

        val screens = listOf(FlashWordsFirstActivity::class.java, FlashWordsTwoActivity::class.java,
                FlashWordsThreeActivity::class.java, WordsBlockActivity::class.java)
        // Lists the view that holds a shown word for each of the four screens, in the same order
        // as screens.
        val shownWords = listOf(R.id.tvOne, R.id.tvOne, R.id.tvOne, R.id.tvWords)
        for (i in screens.indices) {
            val step = 5 + i
            // The current row is below the fold; Start opens it all the same.
            val intent = pressStart(start, screens[i])
            start.pause().stop()

            val screen = Robolectric.buildActivity(screens[i], intent).setup()
            looper.idleFor(Duration.ofSeconds(1))
            val word = screen.get().findViewById<TextView>(shownWords[i]).text.toString()
            assertTrue(word, word in knownWords())

            looper.idleFor(Duration.ofSeconds(60))
            // The four screens report result TYPE 1 to 4 in turn.
            assertEquals(1 + i, finishedWithResult(screen).getIntExtra(NeuralResultActivity.TYPE, -1))
            // Steps 5 to 7 pass the mark on, while the words block at step 8 leaves no rows at
            // all.
            if (step < 8) assertCurrentIs(step + 1) else assertEquals(0, steps().size)

            start.restart().resume()
            looper.idle()
        }
        // The words block ends the course: the page seeds the ten steps again.
        assertEquals(10, steps().size)
        assertCurrentIs(0)
    }

    @Test
    fun wordsMoveAtTheStepsSpeed() {
        Prefs.getInstance(app).neuralSpeed_1 = 350 // a word every 100000 / 350 = 285 ms
        val page = Robolectric.buildActivity(NeuralTrainingPageActivity::class.java).setup()
        // Play starts at 1300 ms: by 2500 ms the fourth word is lit.
        looper.idleFor(Duration.ofMillis(2500))
        val column = page.get().findViewById<LinearLayout>(R.id.llistWord)
        // Exactly one item, the lit one, is expected in white, and it is at index 3.
        assertEquals(listOf(3), (0 until column.childCount)
                .filter { column.getChildAt(it).findViewById<TextView>(R.id.tvItem).currentTextColor == Color.WHITE })
        // The page is destroyed so its pending playback does not carry into later tests.
        page.pause().stop().destroy()
    }

    @Test
    fun aStepFinishedWithTheMarkOnTheLastRowKeepsItThereAndShowsTheResult() {
        Robolectric.buildActivity(NeuralAcceleratorStartActivity::class.java).setup()
        looper.idle()
        // With the mark on row 9, the last row, each of the four screens is finished there.
        moveMarkTo(9)
        for (screen in listOf(NeuralTrainingPageActivity::class.java, FlashWordsFirstActivity::class.java,
                FlashWordsTwoActivity::class.java, FlashWordsThreeActivity::class.java)) {
            val page = Robolectric.buildActivity(screen).setup()
            // Sixty-two virtual seconds carry each screen past its end.
            looper.idleFor(Duration.ofSeconds(62))
            finishedWithResult(page)
            // Finishing a step on the last row keeps the mark on row 9.
            assertCurrentIs(9)
        }
    }

    @Test
    fun aTapAfterPauseAndRefreshPausesTheWordsBlock() {
        val block = Robolectric.buildActivity(WordsBlockActivity::class.java).setup()
        val root = block.get().findViewById<View>(R.id.root)
        root.performClick() // pause
        shadowOf(block.get()).clickMenuItem(R.id.action_refresh)
        // 600 ms let the refreshed block start running before the next tap.
        looper.idleFor(Duration.ofMillis(600))
        root.performClick() // the refreshed block runs, so the tap pauses it
        looper.idleFor(Duration.ofSeconds(61))
        // The block stayed paused through 61 seconds, so no result screen was opened.
        assertNull(shadowOf(block.get()).nextStartedActivity)
        block.pause().stop().destroy()
    }

    @Test
    fun aTapOrASecondRefreshWhileARefreshWaitsLeavesOneRound() {
        // Maps each screen to the view a tap goes to on that screen.
        val tapped = mapOf(FlashWordsFirstActivity::class.java to R.id.rlOne, FlashWordsTwoActivity::class.java to R.id.rlOne,
                FlashWordsThreeActivity::class.java to R.id.rlOne, NeuralTrainingPageActivity::class.java to R.id.llistWord)
        for ((screen, area) in tapped) {
            // Each screen is tried twice: once with a tap after the refresh, and once with a
            // second refresh.
            for (tap in listOf(true, false)) {
                val page = Robolectric.buildActivity(screen).setup()
                looper.idleFor(Duration.ofSeconds(2))
                shadowOf(page.get()).clickMenuItem(R.id.action_refresh)
                if (tap) page.get().findViewById<View>(area).performClick()
                else shadowOf(page.get()).clickMenuItem(R.id.action_refresh)
                looper.idleFor(Duration.ofSeconds(62))
                finishedWithResult(page)
                // finishedWithResult already took the one result intent, so a null here means that
                // no second round opened another result.
                assertNull(shadowOf(page.get()).nextStartedActivity)
            }
        }
    }

    @Test
    fun aTapWhileTheWordsBlockRefreshesOrAfterTwoRefreshesPausesIt() {
        // The block is refreshed once or twice and then tapped, and each time it must stay paused.
        for (twice in listOf(false, true)) {
            val block = Robolectric.buildActivity(WordsBlockActivity::class.java).setup()
            shadowOf(block.get()).clickMenuItem(R.id.action_refresh)
            if (twice) {
                shadowOf(block.get()).clickMenuItem(R.id.action_refresh)
                looper.idleFor(Duration.ofMillis(600))
            }
            block.get().findViewById<View>(R.id.root).performClick() // pause
            looper.idleFor(Duration.ofSeconds(61))
            assertNull(shadowOf(block.get()).nextStartedActivity)
            block.pause().stop().destroy()
        }
    }

    /**
     * Reads every NeuralStep row; the tests treat their order as the step order.
     */
    private fun steps(): List<NeuralStep> = app.dbInstance.select(NeuralStep())

    private fun knownWords() = WordsFetcher.getWords(app).map { it.word }.toSet()

    /**
     * Exactly one row is current, and that row is also opened.
     */
    private fun assertCurrentIs(step: Int) {
        val steps = steps()
        assertEquals(listOf(step), steps.indices.filter { steps[it].current })
        assertTrue(steps[step].opened)
    }

    private fun moveMarkTo(step: Int) {
        val db = app.dbInstance
        // The first update has no condition, so it clears current on every row before one row is
        // marked.
        db.update(NeuralStep(), UpdateQuery.UpdateQueryBuilder().setField("current", 0).build())
        // The row marked is the one at position step in the select order, found by its id, and it
        // is made both current and opened.
        db.update(NeuralStep(), UpdateQuery.UpdateQueryBuilder()
                .setCondition(SelectQuery.SelectQueryBuilder().addCondition("id", steps()[step].id).build())
                .setField("current", 1).setField("opened", 1).build())
    }

    private fun pressStart(start: ActivityController<NeuralAcceleratorStartActivity>, screen: Class<*>): Intent {
        start.get().findViewById<Button>(R.id.btnStart).performClick()
        return opened(start.get(), screen)
    }

    private fun opened(from: Activity, screen: Class<*>): Intent {
        // Robolectric's nextStartedActivity removes the intent it returns from the queue, so each
        // call sees a later start or null.
        val intent = shadowOf(from).nextStartedActivity
        // The safe calls let a missing intent fail this assertion with null, instead of throwing.
        assertEquals(screen.name, intent?.component?.className)
        return intent
    }

    /**
     * The screen opened its result and closed; the result screen shows and its Next closes it.
     */
    private fun finishedWithResult(screen: ActivityController<out Activity>): Intent {
        // The step screen must have opened the result screen and be finishing. It is then
        // destroyed, the result screen is built from the intent, and its Next button must close
        // it.
        val intent = opened(screen.get(), NeuralResultActivity::class.java)
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        val result = Robolectric.buildActivity(NeuralResultActivity::class.java, intent).setup().get()
        result.findViewById<Button>(R.id.btnNext).performClick()
        assertTrue(result.isFinishing)
        return intent
    }
}
