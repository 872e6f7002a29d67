/*
 * Robolectric test of the info screen that comes before the Even numbers exercise. The first tap
 * on the training menu row opens InfoEvenNumbersActivity, where ticking the checkbox and pressing
 * start opens the exercise and finishes the info screen. A second tap on the same row then goes
 * straight to EvenNumbersActivity. That screen's info menu item shows the instructions in a
 * dialog. Robolectric only records started activities, so each screen is built from the intent the
 * previous one started.
 */
package com.mellavel.mvp.reader.info

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.component.main.MainActivity
import com.mellavel.mvp.reader.ui.component.training.evenNumbers.EvenNumbersActivity
import com.mellavel.mvp.reader.ui.component.training.evenNumbers.InfoEvenNumbersActivity
import com.mellavel.mvp.reader.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class InfoScreenTest {

    @Before
    fun setUp() {
        Prefs.instance = null
    }

    @Test
    fun dontShowAgainSendsTheNextStartStraightToTheExerciseWhoseMenuOpensTheInfo() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Row 5 of the training menu is Even numbers in the order AppStartTest checks; rootView is
        // the clickable part of the row.
        val evenNumbersRow = main.findViewById<RecyclerView>(R.id.trainingMenu).getChildAt(5).findViewById<View>(R.id.rootView)

        evenNumbersRow.performClick()
        val info = Robolectric.buildActivity(InfoEvenNumbersActivity::class.java, started(main, InfoEvenNumbersActivity::class.java)).setup().get()
        // Toggles the show-again box; the second tap below relies on this choice having been
        // saved.
        info.findViewById<CheckBox>(R.id.chbShowAgain).performClick()
        info.findViewById<Button>(R.id.btnStart).performClick()
        started(info, EvenNumbersActivity::class.java)
        assertTrue(info.isFinishing)

        evenNumbersRow.performClick()
        // The same row now starts the exercise directly, with no info screen in between.
        val exercise = Robolectric.buildActivity(EvenNumbersActivity::class.java, started(main, EvenNumbersActivity::class.java)).setup().get()
        shadowOf(exercise).clickMenuItem(R.id.action_info)
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Searches every TextView in the dialog for a phrase of the instructions.
        assertTrue(texts(dialog.window!!.decorView).any { it.contains("six of them are even") })
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next started
     * activity. The class is checked before the intent is used to build it.
     */
    private fun started(from: android.app.Activity, type: Class<*>): Intent {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first collection of texts; Buttons and CheckBoxes count because they are TextViews,
     * and other leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
