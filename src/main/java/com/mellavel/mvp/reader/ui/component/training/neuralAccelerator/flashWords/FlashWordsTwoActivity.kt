/*
 * Runs a one-minute flash-reading drill that shows random words four at a time, switching between
 * a top row and a bottom row of four text views, with each row's display time set by the
 * adjustable speed. A chain of runnables on handlerTop drives the flashing: startFlash posts
 * runTop, runTop posts runBottom, and runBottom draws a new list and calls startFlash again. At
 * the same time a CountDownTimer counts down the time kept in total. The shared isPause flag is
 * set by tapping either area, by refresh or by onPause, and it stops both the chain and the timer;
 * resuming restarts both from the kept list and the remaining total. When the minute ends, the
 * "current" training step in the database moves to the next step and the result screen opens.
 */
package com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.flashWords

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.NeuralStep
import com.mellavel.mvp.reader.repositories.local.fetchers.WordsFetcher
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.neuralDescription.NeuralDescriptionActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.neuralResult.NeuralResultActivity
import com.mellavel.mvp.reader.util.Fonts
import com.mellavel.mvp.reader.util.Prefs

import app.database.local.util.AppDatabase
import app.database.util.SelectQuery.SelectQueryBuilder
import app.database.util.UpdateQuery.UpdateQueryBuilder

import kotterknife.bindView

import java.util.Random
import java.util.concurrent.TimeUnit

class FlashWordsTwoActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_flash_words

    private val tvOne: TextView by bindView(R.id.tvOne)
    private val tvTwo: TextView by bindView(R.id.tvTwo)
    private val tvThree: TextView by bindView(R.id.tvThree)
    private val tvFour: TextView by bindView(R.id.tvFour)
    private val tvFive: TextView by bindView(R.id.tvFive)
    private val tvSix: TextView by bindView(R.id.tvSix)
    private val tvSeven: TextView by bindView(R.id.tvSeven)
    private val tvEight: TextView by bindView(R.id.tvEight)

    private val tvSpeed: TextView by bindView(R.id.tvSpeed)
    internal val tvTime: TextView by bindView(R.id.tvTime)

    private val ivSpeedDown: ImageView by bindView(R.id.ivSpeedDown)
    private val ivSpeedUp: ImageView by bindView(R.id.ivSpeedUp)

    private val root: ConstraintLayout by bindView(R.id.root)
    private val rlOne: RelativeLayout by bindView(R.id.rlOne)
    private val rlTwo: RelativeLayout by bindView(R.id.rlTwo)

    /**
     * Sets how long each row is shown. onCreate replaces it with the saved preference, onPause
     * writes it back, and the buttons keep it between 200 and 1500 in steps of 50.
     */
    private var speed = 200
    /**
     * Milliseconds left in the minute. Every tick overwrites it, so a new timer() after a pause
     * continues from where the last one stopped; refresh resets it to 60000.
     */
    internal var total = 60000L

    private var words: WordsFetcher.WordList? = null
    /**
     * The list being flashed: indices 0–3 fill the top row in startFlash and indices 4–7 fill the
     * bottom row in runBottom.
     */
    private var listWords: ArrayList<String>? = null
    private var timer: CountDownTimer? = null

    /**
     * True while both the flashing and the countdown are stopped.
     */
    private var isPause = false

    internal var orm: AppDatabase? = null

    override fun initListeners() {

        ivSpeedDown.setOnClickListener {
            // Lowers the speed only while it is above 200, so 200 is the floor. The new value
            // applies to the next delay that gets posted, not to the one already waiting.
            if (speed > 200) {
                speed -= 50
                tvSpeed.text = String.format(getString(R.string.speed_s), speed.toString())
            }
        }

        ivSpeedUp.setOnClickListener {
            if (speed < 1500) {
                speed += 50
                tvSpeed.text = String.format(getString(R.string.speed_s), speed.toString())
            }
        }

        // Taps on the second area are passed on, so either area toggles the pause.
        rlTwo.setOnClickListener { rlOne.callOnClick() }

        rlOne.setOnClickListener {
            if (!isPause) {
                timer?.cancel()
                isPause = true
                handlerTop.removeCallbacks(runTop)
                handlerTop.removeCallbacks(runBottom)
            } else {
                isPause = false
                // A restart still pending from a refresh is dropped, so only this one runs.
                handlerTop.removeCallbacks(runRefresh)
                // Resumes with the same list, starting again from its first four words, and builds
                // a new timer from the remaining total.
                startFlash(listWords!!)
                timer()
            }
        }
    }

    override fun initTypeface() {
        tvSpeed.typeface = Fonts.Roboto.regular(this)
        tvTime.typeface = Fonts.Roboto.regular(this)

        tvOne.typeface = Fonts.Roboto.regular(this)
        tvTwo.typeface = Fonts.Roboto.regular(this)
        tvThree.typeface = Fonts.Roboto.regular(this)
        tvFour.typeface = Fonts.Roboto.regular(this)
        tvFive.typeface = Fonts.Roboto.regular(this)
        tvSix.typeface = Fonts.Roboto.regular(this)
        tvSeven.typeface = Fonts.Roboto.regular(this)
        tvEight.typeface = Fonts.Roboto.regular(this)
    }

    override fun initPresenter() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setUpIconVisibility(true)

        setTitle(getString(R.string.flash_words))

        // The database and the word list are loaded before genWords and the timer's onFinish use
        // them.
        orm = (application as App).dbInstance
        words = WordsFetcher.getWords(this)

        speed = Prefs.getInstance(this).neuralSpeedFlash_2

        showLoading()

        hideBottom()

        // The countdown starts before the first flash is posted.
        timer()

        listWords = genWords(8)
        startFlash(listWords!!)
    }

    private fun startFlash(listWords: ArrayList<String>) {
        if (!isPause) {
            tvOne.text = listWords[0]
            tvTwo.text = listWords[1]
            tvThree.text = listWords[2]
            tvFour.text = listWords[3]

            // Hides the loading view 500 ms after each start. This runs on a separate Handler that
            // pause and refresh do not clear.
            Handler().postDelayed({
                hideLoading()
            }, 500)
            // Each row stays for 60 / speed * 10000 / 2 ms. At speed 200 that is 1500 ms and at
            // speed 1500 it is 200 ms, so a full cycle of eight words takes 3000 ms or 400 ms.
            handlerTop.postDelayed(runTop, (60f / speed * 10000f / 2f).toLong())
        }
    }

    private var handlerTop = Handler()
    private var runTop: Runnable = object : Runnable {
        override fun run() {
            // Checked again on run, so a callback already dequeued at a pause or refresh does
            // nothing.
            if (!isPause) {
                showTop()
                hideBottom()
                // The top row stays visible for one delay before the bottom row replaces it.
                handlerTop.postDelayed(runBottom, (60f / speed * 10000f / 2f).toLong())
            }
        }
    }

    private var runBottom: Runnable = object : Runnable {
        override fun run() {
            if (!isPause) {
                tvFive.text = listWords!![4]
                tvSix.text = listWords!![5]
                tvSeven.text = listWords!![6]
                tvEight.text = listWords!![7]
                // The top row is hidden before startFlash writes the next list's first four words
                // into it, so those words appear only when runTop shows the row.
                hideTop()
                showBottom()
                // The next list is drawn only after words 4–7 of the current one have been copied
                // to the bottom row.
                listWords = genWords(8)
                startFlash(listWords!!)
            }
        }
    }

    private fun hideTop() {
        tvOne.visibility = View.INVISIBLE
        tvTwo.visibility = View.INVISIBLE
        tvThree.visibility = View.INVISIBLE
        tvFour.visibility = View.INVISIBLE
    }

    private fun hideBottom() {
        tvFive.visibility = View.INVISIBLE
        tvSix.visibility = View.INVISIBLE
        tvSeven.visibility = View.INVISIBLE
        tvEight.visibility = View.INVISIBLE
    }

    private fun showTop() {
        tvOne.visibility = View.VISIBLE
        tvTwo.visibility = View.VISIBLE
        tvThree.visibility = View.VISIBLE
        tvFour.visibility = View.VISIBLE
    }

    private fun showBottom() {
        tvFive.visibility = View.VISIBLE
        tvSix.visibility = View.VISIBLE
        tvSeven.visibility = View.VISIBLE
        tvEight.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        // Speed is saved on every pause, so the next launch starts with it.
        Prefs.getInstance(this).neuralSpeedFlash_2 = speed

        // Leaves the drill paused; it resumes only when either area is tapped.
        if (!isPause) {
            timer?.cancel()
            isPause = true
            handlerTop.removeCallbacks(runTop)
            handlerTop.removeCallbacks(runBottom)
        }
        // A restart still pending from a refresh is dropped as well, and the loading view with it,
        // so a tap starts the refreshed minute.
        handlerTop.removeCallbacks(runRefresh)
        hideLoading()
    }

    private fun refresh() {
        timer?.cancel()
        isPause = true
        // Restores the full minute before runRefresh builds the new timer from total.
        total = 60000L
        showLoading()

        handlerTop.removeCallbacks(runTop)
        handlerTop.removeCallbacks(runBottom)
        handlerTop.removeCallbacks(runRefresh)

        // Restarts after 500 ms with a fresh list and the full minute restored above. A second
        // refresh drops the restart still pending.
        handlerTop.postDelayed(runRefresh, 500)
    }

    private var runRefresh: Runnable = object : Runnable {
        override fun run() {
            // Clears the flag first, because startFlash does nothing while it is set.
            isPause = false
            listWords = genWords(8)
            startFlash(listWords!!)
            timer()
        }
    }

    /**
     * Picks each word at random from the fetched list, so repeats are possible, and uses each
     * entry's word as text.
     */
    private fun genWords(count: Int): ArrayList<String> {
        val list = ArrayList<String>()
        val rand = Random()
        (0..count).mapTo(list) { words?.get(rand.nextInt(words!!.size))?.word.toString() }
        return list
    }

    private fun timer() {
        // Ticks every 100 ms over whatever time total still holds.
        timer = object : CountDownTimer(total, 100) {

            override fun onTick(millisUntilFinished: Long) {
                total = millisUntilFinished

                // millis is the part below a whole second. At 59437 ms left it is 437, and the
                // label shows "59.4".
                val millis = TimeUnit.MILLISECONDS.toMillis(millisUntilFinished) - TimeUnit.SECONDS.toMillis(
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))

                runOnUiThread {
                    tvTime.text =
                        String.format(getString(R.string.timer_s), (total / 1000).toString() + "." + (millis / 100).toInt())
                }

            }

            override fun onFinish() {
                // Reads the NeuralStep rows in the order the select returns them.
                val steps = orm?.select(NeuralStep())

                // Moves the "current" mark from the current step to the next one and opens it
                for (i in 0 until steps!!.size) {
                    val step = steps[i]
                    // Every step but the last can pass the "current" mark on, and stepNext is
                    // read before checking whether this step is current.
                    if (i < steps.lastIndex) {
                        val stepNext = steps[i + 1]
                        if (step.current) {
                            // Clears the flag on this step by id, then sets current and opened on
                            // the next step. If the last step is current, or no step is, no row
                            // changes.
                            val query = SelectQueryBuilder().addCondition("id", step.id).build()
                            orm?.update(
                                NeuralStep(), UpdateQueryBuilder().setCondition(query)
                                    .setField("current", 0).build()
                            )

                            val queryNext =
                                SelectQueryBuilder().addCondition("id", stepNext.id).build()
                            orm?.update(
                                NeuralStep(),
                                UpdateQueryBuilder().setCondition(queryNext)
                                    .setField("current", 1).setField("opened", 1).build()
                            )
                            break
                        }
                    }
                }

                // Opens the result screen with TYPE 2 and CURRENT 0, then finishes, so going back
                // does not return to the ended drill.
                val intent = Intent(this@FlashWordsTwoActivity, NeuralResultActivity::class.java)
                intent.putExtra(NeuralResultActivity.TYPE, 2)
                intent.putExtra(NeuralResultActivity.CURRENT, 0)
                startActivity(intent)
                finish()
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending restart and cancels the countdown, so neither a restart nor onFinish
        // runs after the activity is destroyed.
        handlerTop.removeCallbacks(runRefresh)
        timer?.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_refresh -> {
                // Restarts with a new list and a full minute after a 500 ms loading pause.
                refresh()
            }
            R.id.action_info -> {
                startActivity(Intent(this, NeuralDescriptionActivity::class.java))
            }
        }
        // Every item, including the two handled here, is also passed to the base class.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Hides the third menu item each time the menu is prepared.
        menu?.getItem(2)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }
}
