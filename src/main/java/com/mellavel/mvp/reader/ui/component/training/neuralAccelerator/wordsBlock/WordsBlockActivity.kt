/*
 * Runs a timed word-reading exercise: each block shows wordsCount random words from WordsFetcher
 * for a span set by speed, then waits 100 ms before the next block, while a CountDownTimer counts
 * the remaining total down from 60 s. One Handler drives the block loop: resume starts timer and
 * loop, pause cancels both and stores the speed in Prefs, and refresh clears everything and starts
 * a full minute after a 500 ms delay. The timer and pause/resume share total, so a resumed
 * countdown continues from where it stopped. When time runs out the activity deletes a NeuralStep
 * through orm, opens NeuralResultActivity and finishes.
 */
package com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.wordsBlock

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView

import app.database.local.util.AppDatabase

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.NeuralStep
import com.mellavel.mvp.reader.repositories.local.fetchers.WordsFetcher
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.neuralDescription.NeuralDescriptionActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.neuralResult.NeuralResultActivity
import com.mellavel.mvp.reader.util.Fonts
import com.mellavel.mvp.reader.util.Prefs

import kotterknife.bindView

import java.util.Random
import java.util.concurrent.TimeUnit

class WordsBlockActivity : BaseActivity() {

    var orm: AppDatabase? = null
    private var timer: CountDownTimer? = null
    private var words: WordsFetcher.WordList? = null
    /**
     * Read only by the root tap to choose between pause and resume.
     */
    private var isPause: Boolean = false
    override fun getLayoutId(): Int {
        return R.layout.activity_words_block
    }

    private val ivSpeedUp: ImageView by bindView(R.id.ivSpeedUp)

    private val ivSpeedDown: ImageView by bindView(R.id.ivSpeedDown)

    private val ivAdd: ImageView by bindView(R.id.ivAdd)

    private val ivRemove: ImageView by bindView(R.id.ivRemove)

    private val tvWords: TextView by bindView(R.id.tvWords)

    private val tvTime: TextView by bindView(R.id.tvTime)

    private val tvSpeed: TextView by bindView(R.id.tvSpeed)

    private val tvWordsCount: TextView by bindView(R.id.tvWordsCount)

    private val root: ConstraintLayout by bindView(R.id.root)

    /**
     * Remaining milliseconds: each tick writes it, so timer() after a pause continues from where
     * it stopped; refresh resets it to 60000.
     */
    var total = 60000L
    private var wordsCount = 1
    private var speed = 200


    override fun initPresenter() {
    }

    override fun initListeners() {
        // wordsCount stays within 1..80 and speed moves in steps of 50 between 200 and 3000; start
        // reads both, so a change shows from the next block.
        ivRemove.setOnClickListener {
            if (wordsCount > 1) {
                wordsCount--
                tvWordsCount.text = String.format(getString(R.string.words_s), wordsCount.toString())
            }
        }
        ivAdd.setOnClickListener {
            if (wordsCount < 80) {
                wordsCount++
                tvWordsCount.text = String.format(getString(R.string.words_s), wordsCount.toString())
            }
        }
        ivSpeedDown.setOnClickListener {
            if (speed > 200) {
                speed -= 50
                tvSpeed.text = String.format(getString(R.string.speed_s), speed.toString())
            }
        }
        ivSpeedUp.setOnClickListener {
            if (speed < 3000) {
                speed += 50
                tvSpeed.text = String.format(getString(R.string.speed_s), speed.toString())
            }
        }
        // Tapping the screen toggles pause
        root.setOnClickListener {
            if (!isPause) {
                pause()
            } else {
                resume()
            }
        }
    }

    override fun initTypeface() {
        tvSpeed.typeface = Fonts.Roboto.regular(this)
        tvTime.typeface = Fonts.Roboto.regular(this)
        tvWordsCount.typeface = Fonts.Roboto.regular(this)
        tvWords.typeface = Fonts.Roboto.regular(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.words_block))
        setUpIconVisibility(true)
        orm = (application as App).dbInstance
        words = WordsFetcher.getWords(this)
        speed = Prefs.getInstance(this).neuralSpeedWordPairs
        // Nothing restarts on return after onPause; a tap on root calls resume.
        resume()
    }

    private fun start() {
        tvWords.text = genWords()
        // Display time for the block: words per minute scaled by the number of words shown
        val millis = (60f / speed * 1000 * wordsCount).toLong()
        handler.postDelayed({ hideLoading() }, 500L)
        // For speed 200 and 3 words: 60 / 200 * 1000 * 3 = 900 ms, and with the 100 ms gap from
        // run a full cycle lasts 1000 ms.
        handler.postDelayed(run, millis)
    }

    private var handler = Handler()
    /**
     * Closes a block: restart runs 100 ms later and calls start, so the loop start, run, restart
     * continues until pause or refresh removes the pending callback.
     */
    private var run = Runnable {
        handler.postDelayed(restart, 100L)
    }

    public fun pause() {
        // Saves the speed so the next session starts with it. Removing both callbacks stops the
        // block loop; a restart still pending from a refresh is dropped too, and the loading view
        // with it, so a tap resumes.
        Prefs.getInstance(this).neuralSpeedWordPairs = speed
        isPause = true
        timer?.cancel()
        handler.removeCallbacks(run)
        handler.removeCallbacks(restart)
        handler.removeCallbacks(runRefresh)
        hideLoading()
    }

    private fun resume() {
        isPause = false
        timer()
        // timer() builds a new CountDownTimer from total, so pausing with 12.3 s left and resuming
        // counts down those 12.3 s.
        start()
    }

    override fun onPause() {
        super.onPause()
        pause()
    }

    override fun onDestroy() {
        // Cancels the timer and pending Runnables so none fires after destruction, and stores the
        // speed once more.
        pause()
        super.onDestroy()
    }

    private var restart = Runnable {
        start()
    }

    private fun refresh() {
        showLoading()
        isPause = false
        timer?.cancel()
        // Reset before runRefresh runs, so timer() there starts a full 60 s.
        total = 60000L
        handler.removeCallbacks(run)
        handler.removeCallbacks(restart)
        handler.removeCallbacks(runRefresh)
        // The old timer and pending callbacks, a restart from an earlier refresh among them, are
        // cleared first, so only one countdown and one block loop run after the 500 ms delay.
        handler.postDelayed(runRefresh, 500L)
    }

    private var runRefresh = Runnable {
        hideLoading()
        timer()
        start()
    }


    /**
     * Draws wordsCount words with replacement, so a word may repeat, and joins them with single
     * spaces: 3 draws give "a b c" with no leading or trailing space. An empty word list makes
     * Random.nextInt(0) throw IllegalArgumentException.
     */
    private fun genWords(): String {
        var totalString = ""
        val r = Random()
        for (i in 0 until wordsCount) {
            if (i == 0) {
                totalString += words!![r.nextInt(words!!.size)].word
            } else {
                totalString += " " + words!![r.nextInt(words!!.size)].word
            }
        }
        return totalString
    }

    private fun timer() {
        timer = object : CountDownTimer(total, 100) {

            override fun onTick(millisUntilFinished: Long) {
                this@WordsBlockActivity.total = millisUntilFinished
                val secs = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                // For 12345 ms left: secs is 12 and millis is 345, so the label shows "12.3";
                // toMillis on milliseconds returns the value unchanged.
                val millis = TimeUnit.MILLISECONDS.toMillis(millisUntilFinished) - TimeUnit.SECONDS.toMillis(secs)
                this@WordsBlockActivity.runOnUiThread { tvTime.text = String.format(getString(R.string.timer_s), (this@WordsBlockActivity.total / 1000).toString() + "." + (millis / 100).toInt()) }
            }

            override fun onFinish() {
                orm?.delete(NeuralStep())
                val intent = Intent(this@WordsBlockActivity, NeuralResultActivity::class.java)
                intent.putExtra(NeuralResultActivity.TYPE, 4)
                intent.putExtra(NeuralResultActivity.CURRENT, 0)
                startActivity(intent)
                finish()
                // Runs after finish to store the speed and clear the pending block callbacks, so
                // the loop stops while the activity closes.
                this@WordsBlockActivity.pause()
            }
        }
        timer?.start()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_refresh -> {
                refresh()
            }
            R.id.action_info -> {
                startActivity(Intent(this, NeuralDescriptionActivity::class.java))
            }
        }
        // Refresh and info still fall through to the superclass result, so the base class also
        // receives them.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Hides the menu's third item (index 2) each time the menu is prepared.
        menu?.getItem(2)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }
}
