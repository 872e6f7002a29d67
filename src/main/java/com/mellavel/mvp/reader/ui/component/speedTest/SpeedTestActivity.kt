/*
 * Measures reading speed: tapping the image starts a once-per-second timer while a sample text
 * fades in, and tapping again stops it and shows words per minute. isStarted decides whether a tap
 * runs startTest or endTest, and time is the second counter that the timer thread increments and
 * endTest reads and resets. startTest must run before endTest, since endTest cancels the timer
 * that startTest creates.
 */
package com.mellavel.mvp.reader.ui.component.speedTest

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.Menu
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity
import kotterknife.bindView
import java.util.TimerTask

class SpeedTestActivity: BaseActivity(){

    private var startTime = 0L
    private var isStarted = false
    private lateinit var timer: java.util.Timer
    private var millisecondTime: Long = 0
    private var time: Int = 0
    private var seconds: Long = 0
    private var minute: Long = 0
    private var progress: Int = 0
    private lateinit var timerTask: TimerTask
    private lateinit var metrics: DisplayMetrics
    private var wc = 0

    val iv_image: ImageView by bindView(R.id.iv_image)

    val tv_start: TextView by bindView(R.id.tv_start)

    val tv_dummy: TextView by bindView(R.id.tv_dummy)

    val tv_timer: TextView by bindView(R.id.tv_timer)

    override fun initListeners() {
        iv_image.setOnClickListener{
            if(!isStarted){
                startTest()
            }else{
                endTest()
            }
        }
    }

    override fun initTypeface() {
    }

    override fun getLayoutId(): Int = R.layout.activity_speed_test

    override fun initPresenter() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.speed_test))
        setUpIconVisibility(true)
        metrics = resources.displayMetrics
        // word count of the sample text
        wc = if(tv_dummy.text.trim().length!=0){
            // Splits on runs of whitespace, e.g. "read this now" gives 3.
            tv_dummy.text.split("\\s+".toRegex()).size
        }else{
            // A blank text gives 0 words.
            tv_dummy.text.trim().length
        }
    }

   override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }

    private fun startTest(){
        tv_start.text = getString(R.string.start_test)
        tv_timer.text = "00:00"
        isStarted = true
        iv_image.setImageResource(R.drawable.ic_stop_white_24dp)
        tv_start.animate().alpha(0.0f).setDuration(500).setInterpolator(LinearInterpolator()).start()
        tv_dummy.animate().alpha(1.0f).setStartDelay(500).setDuration(200).setInterpolator(LinearInterpolator()).start()
        // Moves the image down by half the screen height minus its own height, measured from its
        // layout position.
        iv_image.animate().translationY(metrics.heightPixels/2.0f - iv_image.height).setDuration(500).setInterpolator(AccelerateDecelerateInterpolator()).start()

        // A new Timer is built on each start because a cancelled Timer cannot schedule further
        // tasks.
        timer = java.util.Timer()
        timerTask = object : TimerTask() {
            @SuppressLint("SetTextI18n")
            override fun run() {
                // Runs on the timer's background thread, and each tick adds one second, e.g. time
                // 75 gives minute 1 and seconds 15.
                time++
                millisecondTime = SystemClock.uptimeMillis() - startTime
                seconds = time.toLong()
                minute = seconds / 60
                seconds %= 60
                // View changes must happen on the UI thread, so the text is posted there, with
                // each part zero-padded to two digits, e.g. 01:05.
                runOnUiThread {
                    tv_timer.text = ((if (minute < 10) "0$minute" else minute.toString())) + ":" + (if (seconds < 10) "0$seconds" else "" + seconds)
                }
            }
        }
        // The first tick runs at once, so time is already 1 at the start, and then it runs once
        // per second.
        timer.scheduleAtFixedRate(timerTask, 0, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer exists only after a test has started, so this check avoids reading an
        // uninitialized lateinit property.
        if (::timer.isInitialized) {
            timer.cancel()
        }
    }

    private fun endTest(){
        isStarted = false
        timer.cancel()
        // Seconds read, at least 1, taken before time is reset.
        val sec = if (time == 0) 1 else time
        time = 0
        iv_image.setImageResource(R.drawable.ic_play_arrow_white_24dp)

        // For example, 120 words over 30 seconds gives 120 * 60 / 30 = 240, and integer division
        // drops any remainder.
        tv_start.text = "Words per minute: ${wc * 60 / sec}"
        tv_start.animate().alpha(1.0f).setStartDelay(500).setDuration(500).setInterpolator(LinearInterpolator()).start()
        tv_dummy.animate().alpha(0.0f).setDuration(200).setInterpolator(LinearInterpolator()).start()
        iv_image.animate().translationY(0f).setStartDelay(500).setDuration(500).setInterpolator(AccelerateDecelerateInterpolator()).start()
    }
}
