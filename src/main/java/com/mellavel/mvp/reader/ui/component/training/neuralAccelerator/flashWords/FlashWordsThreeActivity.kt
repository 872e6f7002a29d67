/*
 * Runs a one-minute flash-reading drill that shows four random words at once, hides them and then
 * shows a fresh set, at a pace set by the speed value. startFlash posts runTop after the display
 * time. runTop hides the words, draws new ones and posts restart 100 ms later, which calls
 * startFlash again, and each step checks isPause, so setting it stops the loop. A CountDownTimer
 * runs alongside and keeps the remaining time in total, so pausing and resuming continue the same
 * minute. When the minute ends, the current neural step is advanced in the database and the result
 * screen opens.
 */
package com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.flashWords

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.database.local.util.AppDatabase
import app.database.util.SelectQuery
import app.database.util.UpdateQuery
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.NeuralStep
import com.mellavel.mvp.reader.repositories.local.fetchers.WordsFetcher
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.neuralDescription.NeuralDescriptionActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.neuralResult.NeuralResultActivity
import com.mellavel.mvp.reader.util.Fonts
import com.mellavel.mvp.reader.util.Prefs
import java.util.ArrayList
import java.util.Random
import java.util.concurrent.TimeUnit

class FlashWordsThreeActivity: BaseActivity() {

    private val tvOne: TextView
        get() = findViewById(R.id.tvOne)

    private val tvTwo: TextView
        get() = findViewById(R.id.tvTwo)

    private val tvThree: TextView
        get() = findViewById(R.id.tvThree)

    private val tvFour: TextView
        get() = findViewById(R.id.tvFour)

    private val tvSpeed: TextView
        get() = findViewById(R.id.tvSpeed)

    internal
    val tvTime: TextView
        get() = findViewById(R.id.tvTime)

    private val ivSpeedDown: ImageView
        get() = findViewById(R.id.ivSpeedDown)

    private val ivSpeedUp: ImageView
        get() = findViewById(R.id.ivSpeedUp)

    private val rlOne: RelativeLayout
        get() = findViewById(R.id.rlOne)

    /**
     * Pool that genWords indexes at random; it is loaded once in onCreate.
     */
    private var words: WordsFetcher.WordList? = null

    /**
     * Words per minute shown in the speed label; the arrow buttons move it in steps of 50 between
     * 200 and 3000, and onPause saves it to preferences.
     */
    private var speed = 200

    private var listWords: ArrayList<String>? = null

    /**
     * Shared stop flag for the flash loop: startFlash and runTop do nothing while it is set, so a
     * callback already queued cannot bring the words back.
     */
    private var isPause = false

    /**
     * Milliseconds left in the minute; onTick keeps it current so that a timer rebuilt after a
     * pause starts from what remains, and refresh resets it to 60000.
     */
    var total = 60000L

    /**
     * All loop runnables go through this one handler, so removeCallbacks on it can cancel any of
     * them.
     */
    var handlerTop = Handler()
    var runTop = object : Runnable {
        override fun run() {
            if(!isPause) {
                hideTop()
                listWords = genWords(4)
                // The 100 ms gap leaves the fields blank briefly between sets.
                handlerTop.postDelayed(restart, 100)
            }
        }
    }

    private var timer: CountDownTimer? = null

    var restart = object : Runnable {
        override fun run() {
            startFlash()
        }
    }

    override
    fun getLayoutId(): Int {
        return R.layout.activity_flash_three_words
    }

    override
    fun initPresenter() {

    }

    override
    fun initListeners() {

        ivSpeedDown.setOnClickListener {

            // The new speed applies from the next scheduled flash, because the current delay is
            // already posted.
            if(speed > 200) {
                speed -= 50
                tvSpeed.text = String.format(getString(R.string.speed_s), speed.toString())
            }
        }

        ivSpeedUp.setOnClickListener {

            if(speed < 3000) {
                speed += 50
                tvSpeed.text = String.format(getString(R.string.speed_s), speed.toString())
            }
        }

        // Tapping the area toggles pause. Pausing cancels the timer and the queued flash steps.
        // Resuming shows the words already drawn again and builds a new timer from total.
        rlOne.setOnClickListener {
            if(!isPause) {
                timer?.cancel()
                isPause = true
                handlerTop.removeCallbacks(runTop)
                handlerTop.removeCallbacks(restart)
            } else {
                isPause = false
                // A restart still pending from a refresh is dropped, so only this one runs.
                handlerTop.removeCallbacks(runRefresh)
                startFlash()
                timer()
            }
        }
    }

    override
    fun initTypeface() {

        tvSpeed.typeface = Fonts.Roboto.regular(this)
        tvTime.typeface = Fonts.Roboto.regular(this)
        tvOne.typeface = Fonts.Roboto.regular(this)
        tvTwo.typeface = Fonts.Roboto.regular(this)
        tvThree.typeface = Fonts.Roboto.regular(this)
        tvFour.typeface = Fonts.Roboto.regular(this)
    }

    var orm: AppDatabase? = null

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setUpIconVisibility(true)
        setTitle(getString(R.string.flash_words))

        orm = (application as App).dbInstance
        words = WordsFetcher.getWords(this)
        // Restores the speed stored by onPause.
        speed = Prefs.getInstance(this).neuralSpeedFlash_3
        showLoading()
        timer()
        // listWords must be filled before startFlash reads its first four entries.
        listWords = genWords(4)
        startFlash()
    }

    private fun startFlash() {

        if(!isPause) {
            tvOne.text = listWords!![0]
            tvTwo.text = listWords!![1]
            tvThree.text = listWords!![2]
            tvFour.text = listWords!![3]

            showTop()
            // The loading view is dismissed half a second after each set appears.
            Handler().postDelayed({ hideLoading() }, 500)

            // Display time is 600000 / speed ms: at 200 it is 3000 ms, and at 3000 it is 200 ms.
            handlerTop.postDelayed(runTop, (60.0f / speed * 10000.0f).toLong())
        }
    }

    private fun hideTop() {

        tvOne.visibility = View.INVISIBLE
        tvTwo.visibility = View.INVISIBLE
        tvThree.visibility = View.INVISIBLE
        tvFour.visibility = View.INVISIBLE
    }

    private fun showTop() {

        tvOne.visibility = View.VISIBLE
        tvTwo.visibility = View.VISIBLE
        tvThree.visibility = View.VISIBLE
        tvFour.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()

        // Speed is saved on every pause, even when the loop was already paused by a tap.
        Prefs.getInstance(this).neuralSpeedFlash_3 = speed
        // The loop is left paused here, and a tap on the area resumes it.
        if(!isPause) {
            timer?.cancel()
            isPause = true
            handlerTop.removeCallbacks(runTop)
            handlerTop.removeCallbacks(restart)
        }
        // A restart still pending from a refresh is dropped as well, and the loading view with it,
        // so a tap on the area starts the refreshed minute.
        handlerTop.removeCallbacks(runRefresh)
        hideLoading()
    }

    /**
     * Resets the countdown to a full minute. The 500 ms wait keeps the loading view visible before
     * flashing resumes; a second refresh drops the restart still pending.
     */
    private  fun refresh() {

        timer?.cancel()
        // Setting isPause first turns any flash step already running into a no-op until runRefresh
        // clears the flag.
        isPause = true
        total = 60000L
        showLoading()
        handlerTop.removeCallbacks(runTop)
        handlerTop.removeCallbacks(restart)
        handlerTop.removeCallbacks(runRefresh)

        handlerTop.postDelayed(runRefresh, 500)
    }

    var runRefresh = object : Runnable {
        override fun run() {
            isPause = false
            listWords = genWords(4)
            startFlash()
            timer()
        }
    }

    /**
     * Each entry is picked independently, so a set can repeat a word; the pool must not be empty,
     * because Random.nextInt rejects a zero bound.
     */
    private fun genWords(num: Int): ArrayList<String> {

        val list = ArrayList<String>()
        val rnd = Random()
        for(i in 0..num) {
            var word = words?.get(rnd.nextInt(words!!.size))?.word

            list.add(word.toString())
        }

        return list
    }

    private fun timer() {

        // Ticks every 100 ms starting from total, so a resumed timer counts down only what was
        // left.
        timer = object : CountDownTimer(total, 100) {
            override fun onFinish() {
                // Move the "current" mark to the next step and open it
                val list = orm?.select(NeuralStep())
                // Only the first step marked current is moved, and only when another step follows
                // it; if the last step is current, nothing is updated.
                for(i in 0 until list?.size!!) {
                    val step = list[i]
                    if(i < list.lastIndex) {
                        val stepNext = list[i + 1]
                        if(step.current) {
                            orm?.update(NeuralStep(),
                                UpdateQuery.UpdateQueryBuilder().setCondition(
                                    SelectQuery.SelectQueryBuilder().addCondition(
                                        "id", step.id
                                    ).build()
                                ).setField("current", 0).build()
                            )
                            orm?.update(NeuralStep(),
                                UpdateQuery.UpdateQueryBuilder().setCondition(
                                    SelectQuery.SelectQueryBuilder().addCondition(
                                        "id", stepNext.id
                                    ).build()
                                ).setField("current", 1).setField("opened", 1).build()
                            )
                            break
                        }
                    }
                }
                val intent = Intent(this@FlashWordsThreeActivity,
                    NeuralResultActivity::class.java)
                intent.putExtra(NeuralResultActivity.TYPE, 3)
                intent.putExtra(NeuralResultActivity.CURRENT, 0)
                startActivity(intent)
                finish()
                // Queued flash steps are removed so no further words are drawn while the activity
                // closes.
                handlerTop.removeCallbacks(runTop)
                handlerTop.removeCallbacks(restart)
            }

            override fun onTick(millisUntilFinished: Long) {
                total = millisUntilFinished
                // ms is the part below a whole second. For 12345 ms left, total / 1000 gives 12
                // and ms / 100 gives 3, so the label reads 12.3.
                val ms = TimeUnit.MILLISECONDS.toMillis(millisUntilFinished) -
                        TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))
                runOnUiThread {
                    var time = "${total / 1000}" + "." + "${(ms / 100).toInt()}"
                    tvTime.text = String.format(getString(R.string.timer_s), time)
                }
            }
        }
        timer!!.start()
    }

    override
    fun onDestroy() {
        // The loop runnables and the timer are cancelled before the activity is torn down.
        handlerTop.removeCallbacks(runTop)
        handlerTop.removeCallbacks(restart)
        handlerTop.removeCallbacks(runRefresh)
        timer?.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_info -> {
                startActivity(Intent(this, NeuralDescriptionActivity::class.java))
            }
            R.id.action_refresh -> {
                refresh()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override
    fun onPrepareOptionsMenu(menu: Menu?): Boolean {

        // The item at position 2 is hidden on this screen, while the info and refresh actions
        // handled above stay available.
        menu?.getItem(2)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }
}
