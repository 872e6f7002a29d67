/*
 * Runs a timed letter-spotting drill: after a short loading delay it fills a grid with random
 * letters, then every 1.5 seconds shows a new set of 4 or 8 letters in which one usually differs,
 * and the player taps a button on spotting it. The handler starts the board, startTimer builds the
 * adapter and the letter list, and timer drives 40 rounds on a background Timer, posting each
 * round's letters to the UI thread. The round counters and the isRight, btnClicked and isPause
 * flags are shared by the timer thread, click handlers and lifecycle callbacks. The organizer
 * dialog cancels the Timer; continue starts a fresh one and refresh resets the counters. After the
 * last round the result is stored in the database and the results screen opens.
 */
package com.mellavel.mvp.reader.ui.component.training.lineOfSight

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.ProgressBar
import app.callback.QueryCallback
import app.database.error.UnsupportedTypeException
import app.database.util.DbOperation
import app.database.local.util.AppDatabase
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.LineOfSight
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.util.Prefs
import kotterknife.bindView
import java.util.Random
import java.util.Timer
import java.util.TimerTask

class LineOfSightActivity : BaseActivity() {

    /**
     * All 26 letters, filled by getLettersArray; the timer picks each round's letters from it, so
     * it must be filled before timer runs.
     */
    lateinit var list: ArrayList<String>
    lateinit var adapter: LettersAdapter
    /**
     * Rounds played so far, from 0 to 40; it is also the progress bar value and, when above 0, the
     * sign that a settings change should restart the drill.
     */
    var score: Int = 0
    var timer: Timer? = null
    /**
     * Counts rounds that showed an odd letter; it also raises the chance of a round without one.
     */
    var countMistakes: Int = 0
    /**
     * Rounds in which the button was tapped while an odd letter was shown.
     */
    var countFounded: Int = 0
    var sightItem: LineOfSight? = null
    var orm: AppDatabase? = null
    private var size: Int = 0
    var dotsCount: Int = 0
    /**
     * Set by a tap and cleared when the next round appears, so each round counts at most once.
     */
    var btnClicked: Boolean = false
    /**
     * True when the current round has no odd letter.
     */
    var isRight: Boolean = false
    private var dialog: AlertDialog? = null
    /**
     * Set in onPause; the timer skips rounds while it is set, and onResume uses it to show the
     * pause dialog.
     */
    var isPause: Boolean = false
    private val handler = Handler()

    override fun initListeners() {
        btnMistake.setOnClickListener {
            // One find a round, and only in a round that shows an odd letter.
            if (!btnClicked && !isRight) countFounded++
            btnClicked = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpIconVisibility(true)
        setTitle(getString(R.string.line_of_sight))

        showLoading()

        sightItem = LineOfSight()
        orm = (applicationContext as App).dbInstance
        prefs = Prefs.getInstance(this)

        size = getBoardSize()
        dotsCount = getRowHeight()
        // One progress step per round, matching the 40 rounds in timer.
        progressSeek.max = 40

        handler.postDelayed({
            startTimer()
        }, 1500)
    }

    override fun initTypeface() { }

    override fun initPresenter() { }

    override fun getLayoutId(): Int {
        return R.layout.activity_line_of_sight
    }

    /**
     * Maps the board size setting 0, 1, 2 to 45, 63, 81 letters and stores it in size; any other
     * value, or no prefs, keeps the previous size.
     */
    internal fun getBoardSize(): Int {
        when (prefs?.boardSize) {
            0 -> size = 45
            1 -> size = 63
            2 -> size = 81
        }
        return size
    }

    /**
     * Maps the field type setting 0 or 1 to 4 or 8 letters a round and stores it in dotsCount; any
     * other value keeps the previous count.
     */
    internal fun getDots(): Int {
        when (prefs?.fieldType) {
            0 -> dotsCount = 4
            1 -> dotsCount = 8
        }
        return dotsCount
    }

    override fun onResume() {
        super.onResume()

        // The left side reads the old size before getBoardSize stores the new one, so this
        // compares the value in use with the setting, for example 45 against 63 after the player
        // picks the middle board size.
        if (size != getBoardSize() && score > 0) {
            refresh()
        } else if (dotsCount != getDots() && score > 0) {
            refresh()
        } else if (isPause) {

            // Back from a pause with unchanged settings, the organizer dialog is shown again so
            // the player picks continue, restart or exit.
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_organizer, null)
            val ivExit = view.findViewById<ImageView>(R.id.ivExit)

            showDialog(view)

            ivExit.setOnClickListener {
                dialog?.dismiss()
                super.onBackPressed()
            }
        }
    }

    /**
     * Cancels the running Timer first, so no rounds run behind the dialog; only continue starts a
     * new one, with its first round 4.5 seconds later.
     */
    private fun showDialog(view: View) {
        timer?.cancel()
        timer?.purge()
        val ivHelp = view.findViewById<ImageView>(R.id.ivHelp)
        val ivRestart = view.findViewById<ImageView>(R.id.ivRestart)
        val ivSettings = view.findViewById<ImageView>(R.id.ivSettings)
        val ivContinue = view.findViewById<ImageView>(R.id.ivContinue)

        dialog = AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create()

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        ivHelp.setOnClickListener {
            showInfoDialog(R.layout.abc_info_dialog_line_of_sight).show()
        }

        ivSettings.setOnClickListener {
            startActivity(Intent(this, SightSettingsActivity::class.java))
            dialog?.dismiss()
        }

        ivRestart.setOnClickListener {
            refresh()
            dialog?.dismiss()
        }

        ivContinue.setOnClickListener {
            isPause = false
            timer()
            dialog?.dismiss()
        }

        dialog?.show()
    }

    /**
     * Back opens the pause dialog instead of leaving; only its exit button calls the base back
     * handling.
     */
    override fun onBackPressed() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_organizer, null)
        val ivExit = view.findViewById<ImageView>(R.id.ivExit)

        showDialog(view)

        ivExit.setOnClickListener {
            dialog?.dismiss()
            super.onBackPressed()
        }
    }

    /**
     * Runs on the UI thread because it sets the grid adapter; getLettersArray also fills list,
     * which timer needs.
     */
    private fun startTimer() {
        hideLoading()
        adapter = LettersAdapter(getLettersArray(getBoardSize()), getDots())
        adapter.setRowHeight(getRowHeight())
        gvLetters.adapter = adapter
        timer()
    }

    /**
     * Each call makes a new Timer whose first round comes after 4.5 seconds and then one every 1.5
     * seconds; run works on the Timer's thread and posts view changes with runOnUiThread.
     */
    private fun timer() {
        timer = Timer()
        timer?.scheduleAtFixedRate(object : TimerTask() {
            @SuppressLint("SetTextI18n")
            override fun run() {

                if (!isPause) {
                    if (score < 40) {

                        score++

                        val newLet = ArrayList<String>()
                        val let = list[rand.nextInt(list.size)]
                        var wrongLet = list[rand.nextInt(list.size)]

                        // The odd letter is dropped when countMistakes beats a draw from 0 to 39,
                        // so rounds without one grow likelier as the drill goes on: after 10 odd
                        // rounds the chance is 10 in 40.
                        if (countMistakes > rand.nextInt(40)) {
                            wrongLet = let
                        }

                        // One possibly different letter plus three copies, or seven with the
                        // 8-letter field, so a round shows 4 or 8 letters.
                        newLet.add(wrongLet)
                        newLet.add(let)
                        newLet.add(let)
                        newLet.add(let)
                        if (dotsCount == 8) {
                            newLet.add(let)
                            newLet.add(let)
                            newLet.add(let)
                            newLet.add(let)
                        }

                        // The random pick may also match let, which makes this a round without an
                        // odd letter too.
                        isRight = let == wrongLet

                        if (!isRight) {
                            countMistakes++
                        }

                        newLet.shuffle()
                        runOnUiThread {
                            // Cleared here so the next tap counts for the round just shown.
                            btnClicked = false
                            adapter.setNewLetters(newLet)
                            progressSeek.progress = score
                        }
                    } else {
                        // After 40 rounds, stops the Timer and saves the settings and counts; on a
                        // successful insert it marks the training as passed, closes the database,
                        // opens the results screen and finishes.
                        timer?.cancel()
                        timer?.purge()
                        sightItem?.dateTime = System.currentTimeMillis()
                        sightItem?.tableSize = getBoardSize()
                        sightItem?.fieldType = getDots()
                        sightItem?.countMistakes = countMistakes
                        sightItem?.founded = countFounded

                        sightItem?.let {
                            orm?.insert(it, object : QueryCallback {
                                override fun onFailure(type: DbOperation.Type, exception: UnsupportedTypeException) {
                                    exception.printStackTrace()
                                }

                                override fun onSuccess(type: DbOperation.Type) {
                                    (applicationContext as App).isPassed = true
                                    orm?.close()
                                    startActivity(Intent(this@LineOfSightActivity, SightResultActivity::class.java))
                                    finish()
                                }
                            })
                        }
                    }
                }
            }
        }, 4500, 1500)
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    override fun onDestroy() {
        // Stops the timer, and a start still waiting, so rounds don't run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Half the screen height split into 9 rows; a 1920-pixel tall screen gives 1920 / 2 / 9 = 106.
     */
    private fun getRowHeight(): Int {
        val windowSize = Point()
        windowManager.defaultDisplay.getSize(windowSize)
        return windowSize.y / 2 / 9
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_refresh -> {
                refresh()
            }
            R.id.action_settings -> {
                startActivity(Intent(this, SightSettingsActivity::class.java))
            }
            R.id.action_info -> {
                showInfoDialog(R.layout.abc_info_dialog_line_of_sight).show()
            }
        }

        // Each action also falls through to the base handler.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Resets counts and progress and rebuilds the board after 1 second, cancelling the old Timer
     * before the new one starts.
     */
    private fun refresh() {
        // A start still waiting would run a second timer beside the new one.
        handler.removeCallbacksAndMessages(null)
        showLoading()
        timer?.cancel()
        timer?.purge()
        isRight = false
        isPause =false
        progressSeek.progress = 0
        score = 0
        countFounded = 0
        countMistakes = 0
        handler.postDelayed({
            startTimer()
        }, 1000)
    }

    /**
     * Refills list with A to Z and returns size random letters from it, with repeats, for the
     * starting board; for example 45 letters for the smallest board.
     */
    private fun getLettersArray(size: Int): List<String> {
        list = ArrayList()
        list.run {
            add("A")
            add("B")
            add("C")
            add("D")
            add("E")
            add("F")
            add("G")
            add("H")
            add("I")
            add("J")
            add("K")
            add("L")
            add("M")
            add("N")
            add("O")
            add("P")
            add("Q")
            add("R")
            add("S")
            add("T")
            add("U")
            add("V")
            add("W")
            add("X")
            add("Y")
            add("Z")
        }

        return List(size) {
            list[rand.nextInt(list.size)]
        }
    }

    private val gvLetters: GridView by bindView(R.id.gvLetters)
    private val btnMistake: Button by bindView(R.id.btnMistake)
    private val progressSeek: ProgressBar by bindView(R.id.progressSeek)

    val rand = Random()
}
