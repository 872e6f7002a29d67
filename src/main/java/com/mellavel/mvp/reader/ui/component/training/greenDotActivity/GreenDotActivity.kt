/*
 * Runs a timed training screen where a ring fills one step per second until its max, then marks
 * the app as passed and opens the finish screen. A Timer ticks every second on a background
 * thread, raises progress under the activity's lock, and posts the value to the ring on the UI
 * thread unless paused. onPause cancels the timer and sets isPause. onResume then shows the
 * organizer dialog: its Continue button starts a new timer, and Restart or the refresh menu item
 * resets progress to zero. The duration index is read from Prefs on every resume. A change resets
 * progress and restarts the timer, and setProg turns it into the ring max. A broadcast with action
 * "finish_a" closes the screen.
 */
package com.mellavel.mvp.reader.ui.component.training.greenDotActivity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.util.Fonts
import com.mellavel.mvp.reader.util.Prefs
import com.mellavel.mvp.reader.views.GreenDotTextView

import io.netopen.hotbitmapgg.library.view.RingProgressBar

import java.util.Timer
import java.util.TimerTask

import kotterknife.bindView

class GreenDotActivity : BaseActivity() {
    /**
     * While true, ticks still raise progress, but the ring is not redrawn.
     */
    var isPause = false
    /**
     * Seconds counted since the last reset, shared by the timer thread and the UI thread and
     * changed only under the lock on this activity. A pause does not reset it, so Continue resumes
     * from the same count.
     */
    internal var progress = 0
    /**
     * Replaced by startTimer and by Continue. onPause, showDialog, refresh and onDestroy cancel
     * it.
     */
    internal var timer: Timer? = null
    /**
     * Organizer dialog last built by showDialog. onResume checks whether it is showing so that a
     * second copy is not stacked on top.
     */
    internal var dialog: AlertDialog? = null
    private val tvText: GreenDotTextView by bindView(R.id.tvText)
    internal val ringProgressBar: RingProgressBar by bindView(R.id.ringProgressBar)
    /**
     * Duration index last read from Prefs. It starts at 0, so a stored value of 0 causes no reset
     * on the first resume, while any other stored value resets progress and restarts the timer.
     */
    private var green_time_item: Int = 0
    private var finishReceiver: BroadcastReceiver? = null

    override fun getLayoutId(): Int = R.layout.activity_green_dot

    override fun initPresenter() {

    }

    override fun initListeners() {
        ringProgressBar.setOnProgressListener(object : RingProgressBar.OnProgressListener {
            override fun progressToComplete() {

            }
        })
    }

    override fun initTypeface() {
        tvText.typeface = Fonts.Roboto.regular(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setUpIconVisibility(true)

        setTitle(getString(R.string.green_dot))

        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // The receiver is kept in finishReceiver so that onDestroy can unregister it.
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == "finish_a")
                    finish()
            }
        }.also { finishReceiver = it }, IntentFilter("finish_a"))

        // On completion this sets the app-wide isPassed flag, opens FinishScreenActivity and
        // closes this screen.
        ringProgressBar.setOnProgressListener(object : RingProgressBar.OnProgressListener {
            override fun progressToComplete() {
                (applicationContext as App).isPassed = true
                startActivity(Intent(this@GreenDotActivity, FinishScreenActivity::class.java))
                finish()
            }
        })
    }

    /**
     * Ring max is counted in one-second ticks. Setting 0 gives 600 ticks, which is ten minutes,
     * and 4 gives 3600 ticks, an hour. Any other value leaves the max unchanged.
     */
    private fun setProg(time: Int) {
        when (time) {
            0 -> ringProgressBar.max = 600
            1 -> ringProgressBar.max = 900
            2 -> ringProgressBar.max = 1200
            3 -> ringProgressBar.max = 1800
            4 -> ringProgressBar.max = 3600
        }
    }

    /**
     * isPause makes onResume show the dialog instead of simply ticking on. The timer stops, but
     * progress is kept.
     */
    override fun onPause() {
        super.onPause()
        isPause = true
        timer?.cancel()
        timer?.purge()
    }

    /**
     * Back only opens the organizer dialog. The default back behaviour runs only from its Exit
     * button, after the dialog is dismissed.
     */
    override fun onBackPressed() {
        val dialog = LayoutInflater.from(this).inflate(R.layout.dialog_organizer, null)
        val ivExit = dialog.findViewById<ImageView>(R.id.ivExit)
        showDialog(dialog)
        ivExit.setOnClickListener { view -> this@GreenDotActivity.dialog?.dismiss(); super@GreenDotActivity.onBackPressed() }
    }

    /**
     * Ticking stops first, so time does not count while the dialog is open. The dialog is not
     * cancelable, so the user must press one of its buttons.
     */
    private fun showDialog(v: View) {
        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()
        }

        val ivHelp = v.findViewById<ImageView>(R.id.ivHelp)
        val ivSettings = v.findViewById<ImageView>(R.id.ivSettings)
        val ivRestart = v.findViewById<ImageView>(R.id.ivRestart)
        val ivContinue = v.findViewById<ImageView>(R.id.ivContinue)

        dialog = AlertDialog.Builder(this)
                .setView(v)
                .setCancelable(false)
                .create()
        // A transparent window background lets only the inflated layout's own shape show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ivHelp.setOnClickListener {
            showInfoDialog(R.layout.abc_info_dialog_green_dot).show()
        }
        ivSettings.setOnClickListener {
            startActivity(Intent(this@GreenDotActivity, DotSettingsActivity::class.java))
            dialog?.dismiss()
        }
        ivRestart.setOnClickListener { view ->
            refresh()
            dialog?.dismiss()
        }
        ivContinue.setOnClickListener { view ->
            isPause = false
            // Any timer still held is cancelled before a new one is scheduled, so ticks do not
            // double up.
            timer?.cancel()
            timer = Timer()
            // The first tick comes one second after Continue, then one per second, so progress
            // counts seconds of training.
            timer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // Uses the same lock as refresh and the reset in onResume.
                    synchronized(this@GreenDotActivity) { progress++ }

                    runOnUiThread(object : Runnable {
                        override fun run() {

                            // Clears the loading indicator that refresh shows, once the first tick
                            // arrives.
                            hideLoading()

                            if (!isPause)
                                ringProgressBar.progress = progress
                        }
                    })
                }
            }, 1000, 1000)
            dialog?.dismiss()
        }
        dialog?.show()
    }

    /**
     * A fresh organizer view is inflated on every resume. Here its Exit button finishes the
     * activity directly.
     */
    override fun onResume() {
        super.onResume()

        val dialog = LayoutInflater.from(this).inflate(R.layout.dialog_organizer, null)
        val ivExit = dialog.findViewById<ImageView>(R.id.ivExit)
        ivExit.setOnClickListener { view -> this@GreenDotActivity.finish() }

        // After onPause, isPause is true, so the dialog appears unless it is already visible. On
        // first launch isPause is false, so the timer starts at once.
        if (isPause) {
            if (this.dialog != null) {
                if (!this.dialog!!.isShowing) {
                    showDialog(dialog)
                }

            } else
                showDialog(dialog)
        } else {
            startTimer()
        }

        // Example: the stored item changes from 0 to 2. Progress becomes 0, the timer is replaced,
        // and setProg below sets the max to 1200, i.e. twenty minutes.
        if (green_time_item != Prefs.getInstance(this).greenTimeItem) {
            green_time_item = Prefs.getInstance(this).greenTimeItem
            synchronized(this) { progress = 0 }
            if (timer != null) {
                timer!!.cancel()
                timer!!.purge()
                timer = null
            }
            startTimer()
        }

        // Runs on every resume, so the ring max always follows the stored item.
        setProg(green_time_item)

    }

    private fun startTimer() {
        // A daemon timer, so its thread does not keep the process alive. The first tick comes one
        // second after start.
        timer = Timer(true)
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                synchronized(this@GreenDotActivity) { progress++ }
                Log.e("scheduleAtFixedRate", "Progress: $progress")
                runOnUiThread(object : Runnable {
                    override fun run() {
                        hideLoading()
                        if (!isPause)
                            ringProgressBar.progress = progress
                    }
                })
            }
        }, 1000, 1000)
    }

    /**
     * Restarts training from zero, clears the pause, and shows loading until the first tick hides
     * it.
     */
    private fun refresh() {
        // Under the same lock as the ticks' increment, so a tick running now cannot undo the reset.
        synchronized(this) { progress = 0 }
        isPause = false
        timer?.cancel()
        timer?.purge()
        timer = null
        showLoading()
        startTimer()
    }

    /**
     * The timer is stopped before teardown so that no tick posts to a destroyed view.
     */
    override fun onDestroy() {
        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()
            timer = null
        }
        finishReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    /**
     * Handles the info, settings and refresh items. For every item, the result of the superclass
     * call is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action_info -> {
                showInfoDialog(R.layout.abc_info_dialog_green_dot).show()
            }
            R.id.action_settings -> startActivity(Intent(this, DotSettingsActivity::class.java))
            R.id.action_refresh -> this.refresh()
        }
        return super.onOptionsItemSelected(item)
    }

}
