package com.mellavel.mvp.reader.training

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ProgressBar
import com.mellavel.mvp.reader.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Lets a two-minute round's clock (the activity's own `progressCount`) start at its last second and
 * waits for its Timer thread to finish the round; gives the activity that the end started.
 */
fun runToTheEnd(game: Activity): Intent {
    val field = game.javaClass.getDeclaredField("progressCount")
    field.isAccessible = true
    field.setInt(game, 119)
    val before = timerThreads()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
    (timerThreads() - before).forEach { it.join(10_000) }
    return shadowOf(game).nextStartedActivity
}

/**
 * Opens a two-minute round and leaves it at once, or presses Refresh after 500 ms, before its clock
 * starts; gives the clock's progress just after the start was due (it ticks once when it starts).
 */
fun progressAfterAnEarlyLeaveOrRefresh(type: Class<out Activity>, refresh: Boolean): Int {
    val controller = Robolectric.buildActivity(type).setup()
    val game = controller.get()
    if (refresh) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        shadowOf(game).clickMenuItem(R.id.action_refresh)
    } else controller.pause().stop().destroy()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
    Thread.sleep(300)
    return game.findViewById<ProgressBar>(R.id.progressBar).progress.also { if (refresh) controller.destroy() }
}

private fun timerThreads() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.toSet()
