/*
 * Tests for the green dot screen, whose ring fills one step per second toward a maximum in
 * seconds. They cover reaching the end, picking a new duration in settings, and stopping the count
 * while the screen is away. The dot counts on a java.util.Timer, so ticks arrive from another
 * thread in real time. The tests therefore sleep for real and idle the main looper to deliver the
 * ticks. Every controller started here is kept so that tearDown can destroy any screen still
 * alive.
 */
package com.mellavel.mvp.reader.training.greenDot

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.greenDotActivity.DotSettingsActivity
import com.mellavel.mvp.reader.ui.component.training.greenDotActivity.FinishScreenActivity
import com.mellavel.mvp.reader.ui.component.training.greenDotActivity.GreenDotActivity
import com.mellavel.mvp.reader.util.Prefs
import io.netopen.hotbitmapgg.library.view.RingProgressBar
import org.junit.After
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
class GreenDotTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Holds every started dot screen so tearDown can destroy them and stop their timers after each
     * test.
     */
    private val dots = ArrayList<ActivityController<GreenDotActivity>>()

    @Before
    fun setUp() {
        Prefs.instance = null
    }

    @After
    fun tearDown() {
        // onDestroy cancels the dot's java.util.Timer.
        dots.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    /**
     * setup() runs the screen through create, start and resume, so its timer is already counting
     * when the controller is returned.
     */
    private fun startDot(): ActivityController<GreenDotActivity> =
            Robolectric.buildActivity(GreenDotActivity::class.java).setup().also { dots.add(it) }

    private fun ring(dot: GreenDotActivity) = dot.findViewById<RingProgressBar>(R.id.ringProgressBar)

    /** Lets the dot's one-second timer run for about [ms] of real time, showing its ticks. */
    private fun run(ms: Long) {
        // This is wall-clock time, not Robolectric's virtual clock, because the ticks come from a
        // real timer thread.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The 20 ms sleep gives the timer thread time to post ticks, which the next idle then
            // runs on the main looper.
            Thread.sleep(20)
        }
        // A last idle delivers any tick posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun filledRingOpensFinishScreen() {
        val dot = startDot().get()
        assertEquals(600, ring(dot).max) // ten minutes by default
        // Bring the ten-minute run to its last second through its own counter.
        dot.progress = 599

        // The 10-second cap makes a ring that never fills fail the test instead of hanging it.
        val deadline = System.currentTimeMillis() + 10_000
        while (!dot.isFinishing && System.currentTimeMillis() < deadline) run(100)
        assertTrue("the ring did not complete", dot.isFinishing)
        // One tick after 599 brings the progress to the 600 maximum, which is what ends the run.
        assertEquals(600, ring(dot).progress)
        assertTrue(app.isPassed)

        val next = shadowOf(dot).nextStartedActivity
        assertEquals(FinishScreenActivity::class.java.name, next.component!!.className)
        val finish = Robolectric.buildActivity(FinishScreenActivity::class.java, next).setup().get()
        // The finish screen shows the 600-second run as "10 min".
        assertEquals("10 min", finish.findViewById<TextView>(R.id.tvDuration).text.toString())
    }

    @Test
    fun durationPickedInSettingsRestartsTheRingOnce() {
        val controller = startDot()
        val dot = controller.get()
        dot.progress = 300 // five minutes in

        shadowOf(dot).clickMenuItem(R.id.action_settings)
        val intent = shadowOf(dot).nextStartedActivity
        assertEquals(DotSettingsActivity::class.java.name, intent.component!!.className)
        // The dot is paused while settings are open, as it would be when another screen covers it.
        controller.pause()
        val settingsController = Robolectric.buildActivity(DotSettingsActivity::class.java, intent).setup()
        settingsController.get().findViewById<View>(R.id.llDuration).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3) // 30 min
        // Settings are fully destroyed before the dot resumes, so the dot sees the new choice on
        // its resume.
        settingsController.pause().stop().destroy()

        // The time is taken before the resume, so the elapsed seconds form an upper bound on the
        // ticks since the restart.
        val resumedAt = System.currentTimeMillis()
        controller.resume()
        // Item 3 gives a 30-minute run, which is 1800 seconds on the ring.
        assertEquals(1800, ring(dot).max)
        // Back from settings the pause dialog waits; Continue goes on from a restarted count.
        val pause = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(pause.isShowing)
        pause.findViewById<View>(R.id.ivContinue).performClick()
        run(2500)
        val seconds = (System.currentTimeMillis() - resumedAt) / 1000
        // A progress between 1 and the elapsed seconds means the count started again from zero,
        // not from 300. For example, about 2 s after the resume the ring reads 1 or 2.
        assertTrue("ring at ${ring(dot).progress} after $seconds s", ring(dot).progress in 1..seconds)

        // Built with no intent, the finish screen still reads "30 min", so the picked duration
        // outlasts the dot screen.
        val finish = Robolectric.buildActivity(FinishScreenActivity::class.java).setup().get()
        assertEquals("30 min", finish.findViewById<TextView>(R.id.tvDuration).text.toString())
    }

    @Test
    fun timeAwayIsNotCountedAndRestartFillsTheRingAgain() {
        val controller = startDot()
        val dot = controller.get()
        dot.progress = 300
        // Home: the count stops while the screen is away.
        controller.pause().stop()
        // The screen is stopped for 1.5 s of real time, so any tick counted while away would show
        // as progress above 300.
        run(1500)
        assertEquals(300, dot.progress)

        // Back, the pause dialog waits; Restart counts from zero and redraws the ring.
        controller.restart().resume()
        // The time is taken after the resume, just before Restart is tapped, so the count
        // afterwards can only come from the restart.
        val restartedAt = System.currentTimeMillis()
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.ivRestart).performClick()
        run(2500)
        val seconds = (System.currentTimeMillis() - restartedAt) / 1000
        // The same bound as in the settings test: at least one tick, and no more than the whole
        // seconds since the restart.
        assertTrue("ring at ${ring(dot).progress} after $seconds s", ring(dot).progress in 1..seconds)
    }
}
