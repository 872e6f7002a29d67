/*
 * Runs a one-minute flash-reading drill in which twelve random words are split into three rows of
 * four. The rows are shown one at a time, top, middle and bottom, and each pass draws a new set of
 * words. Three runnables posted on handlerTop chain into each other, and runBottom restarts the
 * chain through startFlash. A CountDownTimer runs alongside; when it reaches zero it moves the
 * current neural step forward in the database and opens the result screen. Pause, resume and
 * refresh share isPause, total and listWords, so a stopped drill can be rebuilt from that state.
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
import app.database.util.SelectQuery
import app.database.util.UpdateQuery

import java.util.ArrayList
import java.util.Random
import java.util.concurrent.TimeUnit

import kotterknife.bindView

class FlashWordsFirstActivity : BaseActivity() {

    /**
     * tvOne to tvFour form the top row, tvFive to tvEight the middle row and tvNine to tvTwelve
     * the bottom row; each row shows four consecutive entries of listWords.
     */
    private val tvOne by bindView<TextView>(R.id.tvOne)
    private val tvTwo by bindView<TextView>(R.id.tvTwo)
    private val tvThree by bindView<TextView>(R.id.tvThree)
    private val tvFour by bindView<TextView>(R.id.tvFour)
    private val tvFive by bindView<TextView>(R.id.tvFive)
    private val tvSix by bindView<TextView>(R.id.tvSix)
    private val tvSeven by bindView<TextView>(R.id.tvSeven)
    private val tvEight by bindView<TextView>(R.id.tvEight)
    private val tvNine by bindView<TextView>(R.id.tvNine)
    private val tvTen by bindView<TextView>(R.id.tvTen)
    private val tvEleven by bindView<TextView>(R.id.tvEleven)
    private val tvTwelve by bindView<TextView>(R.id.tvTwelve)
    private val tvSpeed by bindView<TextView>(R.id.tvSpeed)
    internal val tvTime by bindView<TextView>(R.id.tvTime)
    private val ivSpeedDown by bindView<ImageView>(R.id.ivSpeedDown)
    private val ivSpeedUp by bindView<ImageView>(R.id.ivSpeedUp)
    private val root by bindView<ConstraintLayout>(R.id.root)
    private val rlOne by bindView<RelativeLayout>(R.id.rlOne)
    private val rlTwo by bindView<RelativeLayout>(R.id.rlTwo)
    private val rlThree by bindView<RelativeLayout>(R.id.rlThree)

    /**
     * The arrow buttons move this in steps of 50 between 200 and 1000; onCreate replaces the 200
     * here with the saved value.
     */
    private var speed: Int = 200
    private var isPause: Boolean = false
    /**
     * Milliseconds left in the drill. Every tick overwrites it, so a timer built after a pause
     * resumes from the remaining time instead of a full minute; only refresh sets it back to
     * 60000.
     */
    private var total: Long = 60000

    /**
     * Every row runnable and runRefresh is posted on this one handler, so removeCallbacks on it
     * stops the whole flash chain.
     */
    private var handlerTop = Handler()

    override fun getLayoutId(): Int {
        return R.layout.activity_flash_first_words
    }

    override fun initPresenter() {
    }

    override fun initListeners() {
        ivSpeedDown.setOnClickListener {
            // The bound is checked before the step, so speed never goes below 200; the new value
            // takes effect at the next delay the chain computes.
            if (speed > 200) {
                speed -= 50
                tvSpeed.text = String.format(getString(R.string.speed_s), speed.toString())
            }
        }

        ivSpeedUp.setOnClickListener {
            // The same check from above keeps speed at or below 1000.
            if (speed < 1000) {
                speed += 50
                tvSpeed.text = String.format(getString(R.string.speed_s), speed.toString())
            }
        }

        // A tap on any of the three rows toggles pause through rlThree's listener, so the pause
        // logic lives in one place.
        rlOne.setOnClickListener {
            rlThree.callOnClick()
        }

        rlTwo.setOnClickListener {
            rlThree.callOnClick()
        }

        rlThree.setOnClickListener {
            if (!isPause) {
                // Cancelling leaves total at the last tick value, which timer() reads when the
                // drill resumes.
                timer?.cancel()

                isPause = true
                handlerTop.removeCallbacks(runTop)
                handlerTop.removeCallbacks(runMiddle)
                handlerTop.removeCallbacks(runBottom)
            } else {
                isPause = false
                // A restart still pending from a refresh is dropped, so only this one runs.
                handlerTop.removeCallbacks(runRefresh)

                // Resume restarts the pass at the top row with the same twelve words, and timer()
                // builds a new countdown from the remaining total.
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
        tvNine.typeface = Fonts.Roboto.regular(this)
        tvTen.typeface = Fonts.Roboto.regular(this)
        tvEleven.typeface = Fonts.Roboto.regular(this)
        tvTwelve.typeface = Fonts.Roboto.regular(this)
    }

    /**
     * Indices 0 to 3 go to the top row, 4 to 7 to the middle row and 8 to 11 to the bottom row;
     * genWords refills the list at the end of each pass.
     */
    private var listWords: ArrayList<String>? = null

    private var orm: AppDatabase? = null
    private var words: WordsFetcher.WordList? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setUpIconVisibility(true)
        setTitle(getString(R.string.flash_words))

        orm = (application as App).dbInstance
        words = WordsFetcher.getWords(this)

        // The speed saved in onPause is read back here, so the setting carries over between
        // sessions.
        speed = Prefs.getInstance(this).neuralSpeedFlash_1

        showLoading()
        // Only the middle and bottom rows are hidden here; runTop later shows the top row and
        // hides the other two.
        hideMiddle()
        hideBottom()

        timer()

        listWords = genWords(12)
        startFlash(listWords!!)
    }

    // Each row stays on screen for a third of the period derived from the speed
    private var runTop = object : Runnable {
        override fun run() {
            if (!isPause) {
                showTop()
                hideMiddle()
                hideBottom()

                // At speed 200 the delay is 60/200*10000/3 = 1000 ms, and at 1000 it is 200 ms, so
                // a full three-row pass takes 600000/speed ms.
                handlerTop.postDelayed(runMiddle, (60F / speed * 10000 / 3).toLong())
            }
        }
    }

    private var runMiddle = object : Runnable {
        override fun run() {
            if (!isPause) {
                // Each row's texts are set just before that row is shown; the top row's texts were
                // set earlier, in startFlash.
                tvFive.text = listWords!![4]
                tvSix.text = listWords!![5]
                tvSeven.text = listWords!![6]
                tvEight.text = listWords!![7]

                hideTop()
                hideBottom()
                showMiddle()

                handlerTop.postDelayed(runBottom, (60F / speed * 10000 / 3).toLong())
            }
        }
    }

    private var runBottom = object : Runnable {
        override fun run() {
            if (!isPause) {
                tvNine.text = listWords!![8]
                tvTen.text = listWords!![9]
                tvEleven.text = listWords!![10]
                tvTwelve.text = listWords!![11]

                hideTop()
                hideMiddle()
                showBottom()

                // A new list is drawn at the end of each pass. startFlash writes the next top-row
                // texts while that row is hidden and posts runTop one delay later, so the bottom
                // row also stays up for a full delay.
                listWords = genWords(12)
                startFlash(listWords!!)
            }
        }
    }

    /**
     * Fills the top row and posts runTop after one row delay, and does nothing while paused. The
     * hideLoading call goes through its own Handler, so removeCallbacks on handlerTop does not
     * cancel it.
     */
    private fun startFlash(words: ArrayList<String>) {
        if (!isPause) {
            tvOne.text = words[0]
            tvTwo.text = words[1]
            tvThree.text = words[2]
            tvFour.text = words[3]

            Handler().postDelayed({
                hideLoading()
            }, 500)

            handlerTop.postDelayed(runTop, (60F / speed * 10000 / 3).toLong())
        }
    }

    private fun hideTop() {
        tvOne.visibility = View.INVISIBLE
        tvTwo.visibility = View.INVISIBLE
        tvThree.visibility = View.INVISIBLE
        tvFour.visibility = View.INVISIBLE
    }

    private fun hideMiddle() {
        tvFive.visibility = View.INVISIBLE
        tvSix.visibility = View.INVISIBLE
        tvSeven.visibility = View.INVISIBLE
        tvEight.visibility = View.INVISIBLE
    }

    private fun hideBottom() {
        tvNine.visibility = View.INVISIBLE
        tvTen.visibility = View.INVISIBLE
        tvEleven.visibility = View.INVISIBLE
        tvTwelve.visibility = View.INVISIBLE
    }

    private fun showTop() {
        tvOne.visibility = View.VISIBLE
        tvTwo.visibility = View.VISIBLE
        tvThree.visibility = View.VISIBLE
        tvFour.visibility = View.VISIBLE
    }

    private fun showMiddle() {
        tvFive.visibility = View.VISIBLE
        tvSix.visibility = View.VISIBLE
        tvSeven.visibility = View.VISIBLE
        tvEight.visibility = View.VISIBLE
    }

    private fun showBottom() {
        tvNine.visibility = View.VISIBLE
        tvTen.visibility = View.VISIBLE
        tvEleven.visibility = View.VISIBLE
        tvTwelve.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()

        // Speed is saved every time the activity pauses, whether or not the drill was running.
        Prefs.getInstance(this).neuralSpeedFlash_1 = speed

        if (!isPause) {
            timer?.cancel()
            isPause = true
            handlerTop.removeCallbacks(runTop)
            handlerTop.removeCallbacks(runMiddle)
            handlerTop.removeCallbacks(runBottom)
        }
        // A restart still pending from a refresh is dropped as well, and the loading view with it,
        // so a tap on a row starts the refreshed minute.
        handlerTop.removeCallbacks(runRefresh)
        hideLoading()
    }

    /**
     * Cancels the timer and any pending row runnables, then restarts the drill with a full minute
     * and new words after a 500 ms loading delay.
     */
    private fun refresh() {
        timer?.cancel()

        isPause = true
        total = 60000
        showLoading()
        handlerTop.removeCallbacks(runTop)
        handlerTop.removeCallbacks(runMiddle)
        handlerTop.removeCallbacks(runBottom)
        handlerTop.removeCallbacks(runRefresh)

        // isPause stays true during this delay, so a runnable already dequeued does nothing and
        // startFlash is not called twice. A second refresh drops the restart still pending.
        handlerTop.postDelayed(runRefresh, 500)
    }

    /**
     * isPause must be cleared before startFlash is called, otherwise startFlash returns without
     * posting anything.
     */
    private var runRefresh = object : Runnable {
        override fun run() {
            isPause = false
            listWords = genWords(12)
            startFlash(listWords!!)
            timer()
        }
    }

    /**
     * Draws quantity words at random from the fetched list with replacement, so the same word can
     * appear more than once in a set.
     */
    private fun genWords(quantity: Int): ArrayList<String> {
        val listWords: ArrayList<String> = ArrayList()
        val rand = Random()

        for (i in 0 until quantity) {
            val word: String? = words?.get(rand.nextInt(words?.size!!))?.word
            listWords.add(word.toString())
        }

        return listWords
    }

    private var timer: CountDownTimer? = null

    private fun timer() {
        // Ticks every 100 ms from whatever total holds at that moment: 60000 at start or after
        // refresh, or the remaining time after a pause.
        timer = object : CountDownTimer(total, 100) {

            override fun onTick(total: Long) {
                this@FlashWordsFirstActivity.total = total

                // ms is the part below a whole second. For total 42370, toSeconds gives 42, 42000
                // is subtracted, ms is 370, and the label shows 42.3.
                val ms = TimeUnit.MILLISECONDS.toMillis(total) -
                        TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(total))

                runOnUiThread {
                    tvTime.text = String.format(getString(R.string.timer_s),
                            "${this@FlashWordsFirstActivity.total / 1000}.${(ms / 100).toInt()}")
                }
            }


            override fun onFinish() {
                // Runs only when the countdown reaches zero; cancel() from pause, refresh or
                // onDestroy prevents it.
                var current: NeuralStep?
                var next: NeuralStep?

                val listSteps = orm?.select(NeuralStep())!!

                // Move the "current" mark to the following step and open it
                for (i in 0 until listSteps.size) {
                    current = listSteps[i]

                    // Every step but the last can pass the mark on; a current last step stays current.
                    if (i < listSteps.lastIndex) {
                        next = listSteps[i + 1]

                        // The break ends the scan at the first step flagged current, so any later
                        // flagged steps stay as they are.
                        if (current.current) {
                            orm?.update(NeuralStep(),
                                    UpdateQuery.UpdateQueryBuilder()
                                            .setCondition(SelectQuery.SelectQueryBuilder()
                                                    .addCondition("id", current.id)
                                                    .build())
                                            .setField("current", 0)
                                            .build())

                            // The next step becomes current and is marked opened in the same
                            // update.
                            orm?.update(NeuralStep(),
                                    UpdateQuery.UpdateQueryBuilder()
                                            .setCondition(SelectQuery.SelectQueryBuilder()
                                                    .addCondition("id", next.id)
                                                    .build())
                                            .setField("current", 1)
                                            .setField("opened", 1)
                                            .build())

                            break
                        }
                    }
                }

                // The result screen always receives TYPE 1 and CURRENT 0, and finish() removes
                // this drill from the back stack.
                val intent = Intent(this@FlashWordsFirstActivity, NeuralResultActivity::class.java)

                intent.putExtra(NeuralResultActivity.TYPE, 1)
                intent.putExtra(NeuralResultActivity.CURRENT, 0)

                startActivity(intent)

                finish()

            }
        }
        timer!!.start()
    }

    /**
     * Removes every runnable posted on handlerTop and cancels the timer, so none of them fires
     * after the activity is destroyed.
     */
    override fun onDestroy() {
        handlerTop.removeCallbacks(runTop)
        handlerTop.removeCallbacks(runMiddle)
        handlerTop.removeCallbacks(runBottom)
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

        // Both handled items still fall through to super, and its result is what gets returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The third menu item is hidden on this screen every time the menu is prepared.
        menu?.getItem(2)?.isVisible = false

        return super.onPrepareOptionsMenu(menu)
    }
}
