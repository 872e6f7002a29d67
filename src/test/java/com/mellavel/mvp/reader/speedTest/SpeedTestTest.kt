/*
 * Robolectric tests of SpeedTestActivity's words-per-minute result. A tap on iv_image starts the
 * test, and the words are counted from tv_dummy. The activity's private Timer is cancelled by
 * reflection and its private time counter is set to a chosen number of seconds. A second tap stops
 * the test. The expected text is words * 60 / seconds with integer division.
 */
package com.mellavel.mvp.reader.speedTest

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.component.main.MainActivity
import com.mellavel.mvp.reader.ui.component.speedTest.SpeedTestActivity
import com.mellavel.mvp.reader.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.StringTokenizer

@RunWith(RobolectricTestRunner::class)
class SpeedTestTest {

    @Before
    fun setUp() {
        // Fresh preferences for each test, as MainActivity is started below.
        Prefs.instance = null
    }

    @Test
    fun bannerOpensTheTestAndStopGivesWordsPerMinute() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // btn_pass on the main screen is the entry point to the speed test.
        main.findViewById<Button>(R.id.btn_pass).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SpeedTestActivity::class.java.name, intent.component!!.className)

        val test = startTest(intent)
        // StringTokenizer splits on spaces, tabs, newlines, carriage returns and form feeds only.
        val words = StringTokenizer(test.findViewById<TextView>(R.id.tv_dummy).text.toString()).countTokens()
        // the user read for 2 min 10 s: the timer has ticked 130 times
        setTime(test, 130)
        stop(test)
        // For example, 260 words read in 130 s give 260 * 60 / 130 = 120.
        assertEquals("Words per minute: ${words * 60 / 130}", test.findViewById<TextView>(R.id.tv_start).text.toString())
    }

    @Test
    fun aReadUnderAMinuteIsScaledToAMinute() {
        // An empty intent is enough; the activity needs nothing passed from the main screen.
        val test = startTest(Intent())
        val words = StringTokenizer(test.findViewById<TextView>(R.id.tv_dummy).text.toString()).countTokens()
        setTime(test, 45)
        stop(test)
        // Under a minute the rate exceeds the word count: 90 words in 45 s give 90 * 60 / 45 =
        // 120.
        assertEquals("Words per minute: ${words * 60 / 45}", test.findViewById<TextView>(R.id.tv_start).text.toString())
    }

    private fun startTest(intent: Intent): SpeedTestActivity {
        val test = Robolectric.buildActivity(SpeedTestActivity::class.java, intent).setup().get()
        // The first tap on the image starts the read and its timer.
        test.findViewById<ImageView>(R.id.iv_image).performClick()
        return test
    }

    /** Brings the test to its last tick: stops the activity's timer, then sets its tick count. */
    private fun setTime(test: SpeedTestActivity, seconds: Int) {
        (field("timer").get(test) as java.util.Timer).cancel()
        // a tick already under way when the timer was cancelled still finishes
        Thread.sleep(100)
        // setInt requires time to be an Int field.
        field("time").setInt(test, seconds)
    }

    /**
     * getDeclaredField finds only fields declared on SpeedTestActivity itself; isAccessible allows
     * reading private ones.
     */
    private fun field(name: String) = SpeedTestActivity::class.java.getDeclaredField(name).apply { isAccessible = true }

    private fun stop(test: SpeedTestActivity) {
        // The second tap stops the test, and idling lets the activity show the result.
        test.findViewById<ImageView>(R.id.iv_image).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
