package com.mellavel.mvp.reader.training

import android.app.Activity
import android.content.Intent
import android.os.Looper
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

private fun timerThreads() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.toSet()
