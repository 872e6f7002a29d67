/*
 * Runs one timed round of the pairs-of-words training. generate builds a shuffled list of 18
 * pairs, and showData binds it to the grid. A tap on a pair whose first word lacks the second
 * scores a point, and any other tap costs one. After five marked pairs a fresh grid is dealt. A
 * one-second Timer fills the progress bar to 120, then stores the score with a timestamp, sets
 * App.isPassed and opens the results screen.
 */
package com.mellavel.mvp.reader.ui.component.training.pairsOfWords

import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.content.Intent
import android.graphics.Color
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.GridView
import android.widget.ProgressBar
import android.widget.TextView
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.dto.WordItemPair
import com.mellavel.mvp.reader.repositories.entities.WordPairs
import com.mellavel.mvp.reader.repositories.local.fetchers.WordsFetcherPair
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.pairsOfWords.adapter.PairsOfWordsAdapter
import com.mellavel.mvp.reader.util.DimensionUtils
import com.mellavel.mvp.reader.util.Fonts
import app.database.local.util.AppDatabase
import java.util.Random
import java.util.Timer
import java.util.TimerTask

class PairsOfWordsActivity : BaseActivity() {

    private var timer: Timer? = null
    private val handler = Handler()
    private val tvScores by lazy { findViewById<TextView>(R.id.tvScores) }
    private val tvBest by lazy { findViewById<TextView>(R.id.tvBest) }
    private val progressBar by lazy { findViewById<ProgressBar>(R.id.progressBar) }
    private val gvWords by lazy { findViewById<GridView>(R.id.gvWords) }
    internal var scores = 0
    private var progressCount = 0
    private var wordsList: WordsFetcherPair.WordList? = null
    private var orm: AppDatabase? = null
    private var pair = WordPairs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.pairs_of_words))
        setUpIconVisibility(true)
        showLoading()
        // Matches the 120 ticks checked in startTimer, so the bar is full when the round ends.
        progressBar.max = 120
        orm = (applicationContext as App).dbInstance
        // Reads every stored result to find the best score; with no rows, tvBest keeps its layout
        // text.
        val listBase = orm?.select(WordPairs()) as MutableList<WordPairs>
        if (listBase.isNotEmpty()) {
            tvBest.text = String.format(getString(R.string.best_s), getBest(listBase))
        }
        generate()
        showData()
        Handler().postDelayed({ hideLoading() }, 1000)
        // The start goes through the handler field, so refresh and onDestroy can drop it with
        // removeCallbacksAndMessages before it fires.
        handler.postDelayed({ startTimer() }, 1300)
    }

    /**
     * Keyed by grid position, so a second tap on the same cell cannot score twice; cleared
     * whenever a new grid is dealt.
     */
    private var markedPairs = HashMap<Int, WordItemPair>()

    private val onItem = object : PairsOfWordsAdapter.OnItemListener {
        override fun onClick(position: Int, item: WordItemPair, view: View) {
            // A pair whose first word does not contain the second is a hit; marking one again scores nothing
            if (!item.first!!.contains(item.second!!)) {
                if (!markedPairs.containsKey(position)) {
                    view.setBackgroundColor(ContextCompat.getColor(this@PairsOfWordsActivity, R.color.colorGreen))
                    (view.findViewById<View>(R.id.tvFirst) as TextView).setTextColor(Color.WHITE)
                    (view.findViewById<View>(R.id.tvSecond) as TextView).setTextColor(Color.WHITE)
                    markedPairs[position] = item
                    scores += 1
                }
            } else {
                // A wrong tap costs one point, floored at zero, so a score of 0 stays 0.
                if (scores > 0) scores -= 1
            }
            // Five marked positions end the board; regeneration is posted briefly, so it runs
            // after this click finishes.
            if (markedPairs.size == 5) {
                Handler().postDelayed({
                    markedPairs.clear()
                    generate()
                    showData()
                }, 5)
            }
            checkScore()
        }
    }

    internal fun showData() {
        // A new adapter is built for every grid, so the listener and row height are set again each
        // time.
        val adapter = PairsOfWordsAdapter(wordsList as ArrayList<WordItemPair>)
        gvWords.adapter = adapter
        adapter.setOnItemListener(onItem)
        adapter.setRowHeight(getRowHeight())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_info -> showInfoDialog(R.layout.abc_info_dialog_pairs_of_words).show()
            R.id.action_refresh -> refresh()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.getItem(2)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    override fun initTypeface() {
        tvBest.typeface = Fonts.Roboto.regular(this)
        tvScores.typeface = Fonts.Roboto.regular(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pairs_of_words
    }

    override fun initListeners() {}
    override fun initPresenter() {}

    internal fun generate() {
        wordsList = WordsFetcherPair.WordList()
        val rightWordsPair = WordsFetcherPair.getRightWordsPair(this)
        val words = WordsFetcherPair.getWords(this)
        // Takes 13 entries. The index is nextInt(48) − i, clamped at 0, and each pick is removed,
        // so no entry repeats. The top index, 47 − i, drops by one as the list shrinks, so a list
        // of at least 48 entries stays in range. For example, i = 12 with a draw of 5 gives −7,
        // which becomes 0.
        for (i: Int in 0..12) {
            var random = Random().nextInt(48) - i
            if (random < 0) random = 0
            wordsList?.add(rightWordsPair[random])
            rightWordsPair.removeAt(random)
        }
        // The same scheme takes 5 entries, which needs at least 22 words.
        for (i: Int in 0..4) {
            var random = Random().nextInt(22) - i
            if (random < 0) random = 0
            wordsList?.add(words[random])
            words.removeAt(random)
        }
        // Mixes the two groups so their grid positions give nothing away.
        wordsList?.shuffle()
    }

    private fun refresh() {
        progressCount = 0
        scores = 0
        markedPairs.clear()
        checkScore()
        progressBar.progress = progressCount
        // Cancelling the old timer and pending starts keeps two timers from counting the same
        // round.
        timer?.cancel()
        timer?.purge()
        handler.removeCallbacksAndMessages(null)
        showLoading()
        generate()
        showData()
        Handler().postDelayed({ hideLoading() }, 1000)
        handler.postDelayed({ startTimer() }, 1300)
    }

    private fun startTimer() {
        // A daemon timer, so its thread does not keep the process alive; each start creates a new
        // one.
        timer = Timer(true)
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                progressCount++
                progressBar.progress = progressCount
                if (progressCount == 120) {
                    timer?.cancel()
                    timer?.purge()
                    // The single pair field is filled and inserted once, when the count reaches
                    // 120.
                    pair.scores = scores
                    pair.dateTime = System.currentTimeMillis()
                    orm?.insert(pair)
                    (applicationContext as App).isPassed = true
                    startActivity(Intent(this@PairsOfWordsActivity, PairsOfWordsResultsActivity::class.java))
                    finish()
                    orm?.close()
                }
            }
        }, 0, 1000)
    }

    private fun getRowHeight(): Int {
        val display = windowManager.defaultDisplay
        // Splits the screen height, less the action bar, the progress bar and 80 dp, into six
        // rows. For example, (1920 − 168 − 24 − 240) / 6 = 248 px.
        return ((display.height - getActionBarHeight() - progressBar.height -
                DimensionUtils.convertDpToPixel(80f, this)) / 6).toInt()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer and pending starts so nothing ticks or opens the results screen after
        // destruction.
        progressCount = 0
        scores = 0
        checkScore()
        progressBar.progress = progressCount
        timer?.cancel()
        timer?.purge()
        handler.removeCallbacksAndMessages(null)
    }

    internal fun checkScore() {
        tvScores.text = String.format(getString(R.string.scores_s), scores)
    }

    private fun getBest(list: List<WordPairs>): Int {
        var best = 0
        // Keeps the largest score, starting from 0; for scores 3, 7 and 5 it returns 7.
        list.asSequence().filter { best < it.scores }.forEach { best = it.scores }
        return best
    }
}
