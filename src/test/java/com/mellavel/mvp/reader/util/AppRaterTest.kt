/*
 * Launches MainActivity repeatedly and counts the dialogs Robolectric records as shown, to check
 * when the rating prompt appears. Between launches the test edits the apprater_one preferences to
 * move the recorded first launch four days back.
 */
package com.mellavel.mvp.reader.util

import android.content.Context
import android.os.Looper
import android.widget.Button
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.component.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppRaterTest {

    @Before
    fun setUp() {
        Prefs.instance = null
    }

    @Test
    fun theThirdLaunchAfterThreeDaysAsksForARatingAndNeverStopsIt() {
        // First launch; its date_firstlaunch is then set four days back.
        launch()
        // the first launch was four days ago
        raterPrefs().edit().putLong("date_firstlaunch",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).commit()
        launch()
        // Two launches are not yet enough, even after four days.
        assertEquals(0, ShadowDialog.getShownDialogs().size)

        launch()
        val dialog = ShadowDialog.getLatestDialog()
        // The third launch asks exactly once, and btn_three closes the dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        dialog.findViewById<Button>(R.id.btn_three).performClick()
        assertFalse(dialog.isShowing)

        launch()
        launch()
        // Later launches show no further dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun noRatingIsAskedWithinTheFirstThreeDays() {
        repeat(4) { launch() }
        assertEquals(0, ShadowDialog.getShownDialogs().size)
    }

    private fun raterPrefs() =
            RuntimeEnvironment.getApplication().getSharedPreferences("apprater_one", Context.MODE_PRIVATE)

    private fun launch() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Idling lets any dialog posted during launch be shown before the dialogs are counted.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
