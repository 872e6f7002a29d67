/*
 * Runs a timed drill in which the player taps the six even numbers hidden among forty four-digit
 * numbers shown in a grid. generate() fills the shared items list, showData() binds it to the
 * grid, and the click listener scores each tap and builds a new set once all six evens are marked.
 * A one-second Timer advances the progress bar to 120, then saves the score through the app
 * database, flags the app as passed and opens the results screen. refresh() and onDestroy() reset
 * the counters and stop the timer and pending handler posts.
 */
package com.mellavel.mvp.reader.ui.component.training.evenNumbers

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ProgressBar
import android.widget.TextView

import app.database.local.util.AppDatabase
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.EvenNumbers
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.evenNumbers.adapter.EvenNumbersAdapter
import com.mellavel.mvp.reader.util.DimensionUtils
import com.mellavel.mvp.reader.util.Fonts

import kotterknife.bindView

import java.util.Random
import java.util.Timer
import java.util.TimerTask

class EvenNumbersActivity : BaseActivity() {
    private val tvScores: TextView by bindView(R.id.tvScores)
    private val tvBest: TextView by bindView(R.id.tvBest)
    private val progressBar: ProgressBar by bindView(R.id.progressBar)
    private val gvNumbers: GridView by bindView(R.id.gvNumbers)
    /**
     * Result entity that receives the score and timestamp when time runs out.
     */
    private var numbers: EvenNumbers? = null
    private var orm: AppDatabase? = null
    private var progressCount = 0
    internal var scores = 0
    private var timer: Timer? = null
    private val handler = Handler()
    private val rand = Random()
    private var items = ArrayList<Long>()
    /**
     * Keyed by grid position, so each even cell scores only once; a size of 6 means every even
     * number in the set is marked.
     */
    internal var markedNumbers = HashMap<Int, Long>()

    override fun initTypeface() {
        tvBest.typeface = Fonts.Roboto.regular(this)
        tvScores.typeface = Fonts.Roboto.regular(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_even_numbers

    override fun initPresenter() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.even_numbers))
        setUpIconVisibility(true)
        showLoading()
        orm = (applicationContext as App).dbInstance
        numbers = EvenNumbers()
        // One tick per second, so a round lasts 120 seconds.
        progressBar.max = 120
        generate()
        showData()
        Handler().postDelayed({ hideLoading() }, 1000)
        // The timer starts 300 ms after the loading view is hidden at 1000 ms.
        handler.postDelayed({ startTimer() }, 1300)
        // Relies on orm being assigned above, since getBest reads saved results from it.
        tvBest.text = java.lang.String.format(getString(R.string.best_s), this.getBest())
    }

    private fun startTimer() {
        // Daemon timer at a fixed rate with no initial delay, so the first tick sets progress to 1
        // at once.
        timer = Timer(true)
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                progressCount++
                progressBar.progress = progressCount

                // Time is up: store the result and open the results screen
                if (progressCount == 120) {
                    timer?.cancel()
                    timer?.purge()
                    numbers?.scores = scores
                    numbers?.dateTime = System.currentTimeMillis()
                    numbers?.apply { orm?.insert(this) }
                    (applicationContext as App).isPassed = true
                    startActivity(Intent(this@EvenNumbersActivity, EvenNumbersResultsActivity::class.java))
                    finish()
                    orm?.close()
                }
            }
        }, 0, 1000)
    }

    private fun refresh() {
        progressCount = 0
        scores = 0
        markedNumbers.clear()
        checkScores()
        progressBar.progress = 0
        // Stopping the running timer and pending start first keeps an old round from ticking
        // alongside the new one.
        timer?.cancel()
        timer?.purge()
        handler.removeCallbacksAndMessages(null)
        showLoading()
        generate()
        showData()
        Handler().postDelayed({ hideLoading() }, 1000)
        handler.postDelayed({ startTimer() }, 1300)
    }

    // Highest score among the saved results
    private fun getBest(): Int {
        var best = 0
        // Keeps the running maximum: saved scores 5, 12, 9 give 12, and no saved results give 0.
        orm?.select(EvenNumbers())!!.asSequence().filter { best < it.scores }.forEach {
            best = it.scores
        }
        return best
    }

    internal fun showData() {
        val adapter = EvenNumbersAdapter(items)
        gvNumbers.adapter = adapter
        gvNumbers.onItemClickListener = adapterListener
        // Row height is computed at bind time from the current window and the progress bar height.
        adapter.setRowHeight(rowHeight)
    }

    private val adapterListener = AdapterView.OnItemClickListener { _, view, position, _id ->
        if (_id % 2 == 0L) {
            if (markedNumbers.containsKey(position).not()) {
                markedNumbers[position] = _id
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreen))
                (view.findViewById<View>(R.id.tvNumber) as TextView).setTextColor(Color.WHITE)
                scores++
            }
        } else if (scores > 0) scores--
        // All even numbers found: show a new set
        if (markedNumbers.size == 6) Handler().postDelayed({
            // Posted rather than run inline, so the grid is rebuilt only after this click handler
            // returns.
            markedNumbers.clear()
            generate()
            showData()
        }, 5)
        checkScores()
    }

    internal fun checkScores() {
        tvScores.text = java.lang.String.format(getString(R.string.scores_s), scores)
    }

    internal fun generate() {
        items.clear()
        // Adds 34 odd numbers in 999..9995 and 6 even ones in 1000..9996, for 40 items; duplicates
        // can occur, and the shuffle scatters the evens.
        repeat(34) { _ -> items.add(randomEvenNumber(1000, 9998, false).toLong()) }
        repeat(6) { _ -> items.add(randomEvenNumber(1000, 9998, true).toLong()) }
        items.shuffle()
    }

    private val rowHeight: Int
        get() {
            val defaultDisplay = windowManager.defaultDisplay
            val height = defaultDisplay.height
            // Splits the height left after the action bar, the progress bar and 80 dp into ten
            // rows, e.g. (1920 - 168 - 24 - 240) / 10 = 148.8, truncated to 148 px.
            val h = (height - getActionBarHeight() - progressBar.height
                    - DimensionUtils.convertDpToPixel(80f, this)) / 10
            return h.toInt()
        }

    // Returns an even number in [min, max) or, if isEven is false, the odd number just below it
    private fun randomEvenNumber(min: Int, max: Int, isEven: Boolean): Int {
        if (min % 2 != 0) throw IllegalArgumentException("Minimum value must be even")
        if (max % 2 != 0) throw IllegalArgumentException("Maximum value must be even")
        // The infix shr binds looser than minus, so this draws one of (max - min) / 2 offsets and
        // doubles it: with 1000 and 9998 that is nextInt(4499) * 2, 0..8996.
        val offset = rand.nextInt(max - min shr 1) shl 1
        var number = min + offset
        // min plus an even offset is always even, so this branch always subtracts one when isEven
        // is false.
        if (!isEven && number % 2 == 0) {
            number -= 1
        }
        return number
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the same counters as refresh() and cancels the timer and handler posts, so no
        // tick or delayed start remains queued.
        progressCount = 0
        scores = 0
        checkScores()
        progressBar.progress = 0
        timer?.cancel()
        timer?.purge()
        handler.removeCallbacksAndMessages(null)
    }

    override fun initListeners() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_refresh) refresh()
        else if (id == R.id.action_info) showInfoDialog(R.layout.abc_info_dialog_even_number).show()
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Hides the third menu item on this screen.
        menu?.getItem(2)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }
}
