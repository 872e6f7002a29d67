/*
 * Runs a speed-reading drill in rounds: each round takes a random list of words from WordsFetcher
 * and schedules a FetchWordsTask on a Timer, which flashes one word at a time into the nine text
 * cells in turn. After the last word, the task opens RightAnswer with a list that holds that word.
 * Returning with flagIsBackSpeed set counts the round in onResume and starts the next one through
 * fetchWords. After 15 rounds the recorded speeds are averaged, saved as a Speed row, and
 * FinishActivity opens.
 */
package com.mellavel.mvp.reader.ui.component.training.speedReading

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.widget.ProgressBar
import android.widget.TextView
import app.database.local.util.AppDatabase
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.Speed
import com.mellavel.mvp.reader.repositories.local.fetchers.WordsFetcher
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.util.Prefs
import kotterknife.bindView
import java.util.Random
import java.util.Timer

class SpeedReadingActivity : BaseActivity() {

    internal val tvOne: TextView by bindView(R.id.tvOne)
    internal val tvTwo: TextView by bindView(R.id.tvTwo)
    internal val tvThree: TextView by bindView(R.id.tvThree)
    internal val tvFour: TextView by bindView(R.id.tvFour)
    internal val tvFive: TextView by bindView(R.id.tvFive)
    internal val tvSix: TextView by bindView(R.id.tvSix)
    internal val tvSeven: TextView by bindView(R.id.tvSeven)
    internal val tvEight: TextView by bindView(R.id.tvEight)
    internal val tvNine: TextView by bindView(R.id.tvNine)
    private val tvSpeed: TextView by bindView(R.id.tvSpeed)
    private val progressSeek: ProgressBar by bindView(R.id.progressSeek)

    private var orm: AppDatabase? = null
    private var count = 0
    private var words: WordsFetcher.WordList? = null
    private var averageList: ArrayList<Int>? = null
    private var speedItem: Speed? = null
    private var speed: Int = 0

    override fun getLayoutId() = R.layout.activity_speed_reading

    override fun initPresenter() {}

    override fun initTypeface() {}

    override fun initListeners() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpIconVisibility(true)
        setTitle(getString(R.string.speed_reading))
        showLoading()

        orm = (applicationContext as App).dbInstance
        averageList = arrayListOf()
        speedItem = Speed()

        fetchWords()
        clearAll()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent built by newInstance carries IS_REFRESH, so delivering it to a running
        // instance restarts the drill from round zero.
        if (intent != null && intent.getBooleanExtra(IS_REFRESH, false)) refresh()
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        speed = Prefs.getInstance(this).speedReading
        // Only a return with the flag set counts a round and may raise bestSpeed; the flag is
        // reset below so a later plain resume is not counted again.
        if (Prefs.getInstance(this).flagIsBackSpeed) {
            count++
            if (speed > speedItem?.bestSpeed!!) speedItem?.bestSpeed = speed
            fetchWords()
        }
        progressSeek.progress = count
        tvSpeed.text = "Speed $speed"
        Prefs.getInstance(this).flagIsBackSpeed = false
    }

    private fun fetchWords() {
        if (count == 15) {
            speedItem?.apply {
                // averageList gets one speed per started round: one from onCreate and one for each
                // count from 1 to 14, so 15 entries. The sum is divided by 15 with integer
                // division, so 300×14 + 301 gives 300.
                averageSpeed = (averageList!!.fold(0) { sum, element -> sum + element }) / 15
            }

            speedItem?.let { orm?.insert(it) }
            // The database is closed only after the row is inserted.
            orm?.close()

            (applicationContext as App).isPassed = true
            startActivity(Intent(this, FinishActivity::class.java))
            finish()
            return
        }

        words = WordsFetcher.getWords(this)
        // This yields 9 to 18 words, or fewer if some entries have no word.
        val generatedWords = generateWords(18)

        speed = Prefs.getInstance(this).speedReading
        // Resetting both indexes makes the new task start at the first word and the first cell.
        current = 0
        cellIndex = 0
        progressSeek.progress = count
        tvSpeed.text = "Speed $speed"

        averageList?.add(speed)
        // A fresh Timer is needed each round, because the previous one was cancelled and a
        // cancelled java.util.Timer cannot schedule again.
        timer = Timer()

        // Loading hides at 1300 ms, just before the first word appears at the 1600 ms initial
        // delay below.
        Handler().postDelayed({ hideLoading() }, 1300)

        // The period in ms is 160000 / speed: speed 400 gives 400 ms, speed 300 gives 533 ms.
        var delay = 160000 / speed
        // fall back to 50 ms when the computed period is not positive
        if (delay <= 0) delay = 50
        timer?.scheduleAtFixedRate(FetchWordsTask(this, generatedWords), 1600, delay.toLong())
    }

    /**
     * These are read and written by FetchWordsTask on the timer thread, not only on the UI thread.
     */
    internal var timer: Timer? = null
    internal var current = 0
    internal var cellIndex = 0

    /**
     * Called before each word is shown, so only one cell holds text at a time.
     */
    internal fun clearAll() {
        tvOne.text = ""
        tvTwo.text = ""
        tvThree.text = ""
        tvFour.text = ""
        tvFive.text = ""
        tvSix.text = ""
        tvSeven.text = ""
        tvEight.text = ""
        tvNine.text = ""
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_info -> { showInfoDialog(R.layout.abc_info_dialog_speed_reading).show() }
            R.id.action_refresh -> refresh()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.getItem(2)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    internal fun generateWords(i: Int): ArrayList<String> {
        val list = ArrayList<String>()
        val random = Random()
        var num = random.nextInt(i)
        // Any draw under 8 becomes 9, so generateWords(7) always gives 10 draws; the loop is
        // inclusive, so num 17 gives 18 draws.
        if (num < 8) num = 9
        for (j in 0..num) {
            // words must be loaded by fetchWords first; entries with a null word are skipped.
            val entry = words!![random.nextInt(words!!.size)]
            entry.word?.let { list.add(it) }
        }

        return list
    }

    internal var rightList: ArrayList<String>? = null
    override fun onDestroy() {
        // Stops the task so it no longer posts updates to this activity once it is destroyed.
        timer?.cancel()
        timer?.purge()
        orm?.close()

        Prefs.getInstance(this).clearSpeedReading()

        super.onDestroy()
    }

    private fun refresh() {
        count = 0
        averageList?.clear()
        speedItem = Speed()
        progressSeek.progress = count
        // The old timer is cancelled before fetchWords makes a new one, so two tasks never feed
        // the cells together.
        timer?.cancel()
        timer?.purge()
        fetchWords()
    }

    companion object {
        val IS_REFRESH = "refresh"

        fun newInstance(context: Context): Intent {
            val intent = Intent(context, SpeedReadingActivity::class.java)
            intent.putExtra(IS_REFRESH, true)
            return intent
        }
    }
}
