/*
 * Runs a timed drill on a grid holding the numbers 1 to rows×columns in shuffled order, which the
 * player presses in ascending order. checkSettings reads the size and mode flags from the default
 * shared preferences and calls refresh. refresh rebuilds the grid through generateTable and starts
 * a per-second Timer after a loading pause. The touch listener sends each press to itemTouchDown,
 * which checks it against nextItemValue and calls end after the last number. end saves the best
 * time and a Shulte record, then opens the results screen.
 */
package com.mellavel.mvp.reader.ui.component.training.shultTable.shulteNew

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.callback.QueryCallback
import app.database.error.UnsupportedTypeException
import app.database.local.util.AppDatabase
import app.database.util.DbOperation
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.Shulte
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.shultTable.shulteResults.ShulteResultsActivity
import com.mellavel.mvp.reader.ui.component.training.shultTable.shulteSettings.ShulteSettingsActivity
import com.mellavel.mvp.reader.util.Prefs
import java.util.ArrayList
import java.util.Collections
import java.util.Random
import java.util.Timer
import java.util.TimerTask

class ShultTableActivity : BaseActivity() {

    /**
     * Set in onPause and never cleared, so every later onResume that doesn't follow the settings
     * screen shows the pause dialog instead of reloading settings.
     */
    private var isPause: Boolean = false
    /**
     * Color resources; in multicolor mode each cell takes one at random on every rebuild of the
     * grid.
     */
    private val colors = intArrayOf(R.color.colorRed, R.color.colorBlack, R.color.colorGreen, R.color.orange)
    /**
     * Defaults only; checkSettings replaces rows and columns from preferences before the first
     * grid is built.
     */
    private var columns: Int = 8
    private var rows: Int = 4
    /**
     * In this mode cells get no touch listener, so no order is checked and end is never reached. A
     * click on the grid stops the timer and shows the result dialog.
     */
    var isFingerEyes: Boolean = false
    private var isFullScreen: Boolean = false
    private var isMulticolor: Boolean = false
    /**
     * Cell TextViews in the same order as genArr and the grid's children, so an index here matches
     * a grid position.
     */
    private var itemList: ArrayList<TextView>? = null
    private var orm: AppDatabase? = null
    private var shulteItem: Shulte? = null
    private var genArr: IntArray? = null
    /**
     * The number expected next, kept as text because it is compared with the cell's text; reset to
     * "1" by refresh.
     */
    private var nextItemValue: String = "1"
    /**
     * True while the settings screen is open, so the following onResume reloads settings and
     * restarts instead of showing the pause dialog.
     */
    private var isSettings: Boolean = false
    private lateinit var vibrator: Vibrator
    /**
     * A java.util.Timer can't be scheduled again once cancelled, so each start creates a new one.
     * Its task runs off the UI thread and posts the label update with runOnUiThread.
     */
    internal var timer: Timer? = null
    internal var dialog: AlertDialog? = null
    /**
     * Stops a second Timer from being scheduled while one is counting.
     */
    internal var isRunning: Boolean = false

    var isShuffle: Boolean = false

    //timer
    internal var time = 0
    /**
     * time counts whole seconds, one per tick; seconds and minute are derived from it, e.g. time
     * 125 gives minute 2 and seconds 5, shown as 2:05.
     */
    internal var seconds: Long = 0
    internal var minute: Long = 0
    internal var millisecondTime: Long = 0
    internal var startTime: Long = 0
    //end timer

    override fun getLayoutId(): Int = R.layout.activity_shult_table2

    override fun initPresenter() {}

    /**
     * These getters look the view up each time they are read.
     */
    private val tvNext: TextView get() = findViewById(R.id.tvNext)

    internal val tvTimer: TextView get() = findViewById(R.id.tvTimer)

    private val tvBest: TextView get() = findViewById(R.id.tvBestScore)

    private val rlStats: RelativeLayout get() = findViewById(R.id.rlStats)

    private val gl: GridLayout get() = findViewById(R.id.gl)

    override fun initListeners() {}

    override fun initTypeface() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpIconVisibility(true)
        setTitle(getString(R.string.shulte_table))
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        orm = (applicationContext as App).dbInstance
        shulteItem = Shulte()
        // A stored best of 9999 is shown as 0:00. Otherwise the value is seconds, so 125 shows as
        // 2:05.
        if (prefs?.bestScore == 9999) {
            tvBest.text = String.format(getString(R.string.best_score_shulte), 0, 0)
        } else {
            tvBest.text = String.format(getString(R.string.best_score_shulte), prefs?.bestScore!! / 60, prefs?.bestScore!! % 60)
        }
    }

    /**
     * Linear identity search over the cells; a view that isn't found gives 0, the first cell.
     */
    private fun getItemIndex(view: View): Int {
        for (i in 0 until rows * columns) {
            if (view === itemList?.get(i)) {
                return i
            }
        }
        return 0
    }

    /**
     * Rebuilds the whole grid with a new shuffle: old cells are removed and each number gets a
     * TextView wrapped in a CardView sized by getRowHeight. nextItemValue is left alone, so a
     * rebuild mid-game keeps the expected number.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun generateTable() {
        gl.removeAllViews()
        // Drops the finger-eyes click listener of an earlier build, so it doesn't survive a switch
        // back to normal mode.
        gl.setOnClickListener(null)
        itemList = ArrayList(rows * columns)
        genArr = generateDigits(rows * columns)
        var textSize = 0f
        // 26 sp when either side exceeds 6, else 36 sp; e.g. 7×5 gives 26 and 5×5 gives 36. The
        // two tests together cover every case.
        if (rows > 6 || columns > 6) {
            textSize = 26f
        }
        if (rows <= 6 && columns <= 6) {
            textSize = 36f
        }
        // The grid takes rows as its column count and columns as its row count, matching
        // getRowHeight, where cell width divides by rows and height by columns.
        gl.columnCount = rows
        gl.rowCount = columns
        for (i in 1..genArr!!.size) {
            val text = TextView(this)
            val card = CardView(this)
            val lp = GridLayout.LayoutParams(ViewGroup.LayoutParams(getRowHeight(false), getRowHeight(true)))
            lp.setGravity(Gravity.CENTER)
            card.layoutParams = lp
            card.useCompatPadding = true
            text.layoutParams = ViewGroup.LayoutParams(GridLayout.LayoutParams.MATCH_PARENT, GridLayout.LayoutParams.MATCH_PARENT)
            text.setIncludeFontPadding(false)
            card.addView(text)
            text.gravity = Gravity.CENTER
            if (!isFingerEyes) {
                text.setOnTouchListener(onItem)
            } else {
                // Set once per cell with the same listener effect each time.
                gl.setOnClickListener {
                    timer?.cancel()
                    showDialogFingerEyes().show()
                }
            }
            if (isMulticolor) {
                text.setTextColor(ContextCompat.getColor(this@ShultTableActivity, colors[Random().nextInt(colors.size)]))
            } else {
                text.setTextColor(Color.BLACK)
            }
            text.setBackgroundColor(Color.WHITE)
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            text.text = genArr!![i - 1].toString()
            itemList!!.add(text)
            gl.addView(card)
        }
    }

    /**
     * Non-cancelable result dialog for finger-eyes mode showing the elapsed seconds. Restart calls
     * refresh and closes it; Exit finishes the activity.
     */
    @SuppressLint("InflateParams")
    private fun showDialogFingerEyes(): AlertDialog {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_finger_eyes, null)
        val tvYourTime = view.findViewById<TextView>(R.id.tvRecord)
        val tvYourResult = view.findViewById<TextView>(R.id.tvYourResult)
        val llRestart = view.findViewById<LinearLayout>(R.id.llRestart)
        val llExit = view.findViewById<LinearLayout>(R.id.llExit)
        val alertDialog = AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create()
        tvYourResult.text = String.format(getString(R.string.your_result), time)
        llRestart.setOnClickListener {
            refresh()
            alertDialog.dismiss()
        }
        llExit.setOnClickListener {
            finish()
        }
        return alertDialog
    }

    /**
     * Returns the number after value as text, or null once value reaches maxValue; with maxValue
     * 25, "24" gives "25" and "25" gives null. A non-numeric value makes Integer.valueOf throw.
     */
    private fun getNextNumberItem(value: String, maxValue: Int): String? {
        val next = Integer.valueOf(value)
        return when {
            next < maxValue -> (next + 1).toString()
            else -> null
        }
    }

    /**
     * The expected number turns the cell green and advances nextItemValue; any other number turns
     * it red. itemTouchUp restores white on release.
     */
    private fun itemTouchDown(index: Int) {
        val tView = itemList!![index]
        if (tView.text == nextItemValue) {
            rightSelectVibrate()
            tView.setBackgroundColor(ContextCompat.getColor(this@ShultTableActivity, R.color.colorGreen))
            if (!isMulticolor) {
                tView.setTextColor(Color.WHITE)
            }
            // A null result becomes the text "null" through Kotlin's toString on a nullable, which
            // the next line uses to detect that the last number was pressed.
            nextItemValue = getNextNumberItem(nextItemValue, rows * columns).toString()
            if (nextItemValue == "null") {
                end()
            } else {
                tvNext.text = String.format(getString(R.string.next_digit_s), nextItemValue)
            }
        } else {
            wrongSelectVibrate()
            tView.setBackgroundColor(Color.RED)
            if (!isMulticolor) {
                tView.setTextColor(Color.WHITE)
            }
        }
    }

    private fun rightSelectVibrate() {
        // Stops any running pattern so the new one doesn't overlap it.
        if (vibrator.hasVibrator()) vibrator.cancel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // Waveform timings alternate off and on, starting with off: wait 50 ms, vibrate 70 ms.
            // The -1 means no repeat.
            vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(50, 70), -1))
        else
            vibrator.vibrate(100)
    }

    private fun wrongSelectVibrate() {
        if (vibrator.hasVibrator()) vibrator.cancel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // Two 70 ms pulses against one for a correct press, so the two feel different.
            vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(50, 70, 50, 70), -1))
        else
            vibrator.vibrate(100)
    }

    /**
     * Returns true on ACTION_DOWN so the view keeps receiving the gesture and gets the UP or
     * CANCEL that resets the cell's color.
     */
    private val onItem = View.OnTouchListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                itemTouchDown(getItemIndex(v))
            }
            MotionEvent.ACTION_UP -> {
                itemTouchUp(getItemIndex(v))
                return@OnTouchListener false
            }
            MotionEvent.ACTION_CANCEL -> {
                itemTouchUp(getItemIndex(v))
                return@OnTouchListener false
            }
            else -> {
                return@OnTouchListener false
            }
        }
        return@OnTouchListener true
    }

    private fun itemTouchUp(index: Int) {
        val tView = itemList!![index]
        tView.setBackgroundColor(Color.WHITE)
        if (!isMulticolor) {
            tView.setTextColor(Color.BLACK)
        }
        // With shuffle on, each release reshuffles the numbers 50 ms later. The green marks of
        // earlier picks vanish, but nextItemValue keeps its value.
        if (isShuffle) {
            Handler().postDelayed({
                generateTable()
            }, 50)
        }
    }

    /**
     * Back never leaves directly; it opens the pause dialog, whose Exit runs the default back
     * handling.
     */
    @SuppressLint("InflateParams")
    override fun onBackPressed() {
        showDialog()
    }

    /**
     * Stops the timer but keeps time, so Continue resumes counting from where it stopped. Each
     * call builds a new dialog and stores it in dialog.
     */
    private fun showDialog() {
        timer?.cancel()
        timer?.purge()
        isRunning = false
        val li = LayoutInflater.from(this@ShultTableActivity)
        val view = li.inflate(R.layout.dialog_organizer, null)
        val ivExit = view.findViewById<ImageView>(R.id.ivExit)
        val ivHelp = view.findViewById<ImageView>(R.id.ivHelp)
        val ivRestart = view.findViewById<ImageView>(R.id.ivRestart)
        val ivSettings = view.findViewById<ImageView>(R.id.ivSettings)
        val ivContinue = view.findViewById<ImageView>(R.id.ivContinue)
        dialog = AlertDialog.Builder(this@ShultTableActivity)
                .setView(view)
                .setCancelable(false)
                .create()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ivHelp.setOnClickListener { showInfoDialog(R.layout.abc_item_dialog_shulte).show() }
        ivSettings.setOnClickListener {
            isSettings = true
            // isSettings makes the next onResume go through checkSettings, which applies the
            // changes and restarts the game.
            startActivity(Intent(this@ShultTableActivity, ShulteSettingsActivity::class.java))
            dialog?.dismiss()
        }
        ivRestart.setOnClickListener {
            refresh()
            dialog?.dismiss()
        }
        ivExit.setOnClickListener {
            dialog?.dismiss()
            // super is needed here, since this class's own onBackPressed would only reopen the
            // dialog.
            super.onBackPressed()
        }
        ivContinue.setOnClickListener {
            if (isRunning) {
                dialog?.dismiss()
            } else {
                isRunning = true
                timer = Timer()
                // Fixed rate of 1000 ms with no initial delay, so the first tick adds a second at
                // once.
                timer?.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        time++
                        millisecondTime = SystemClock.uptimeMillis() - startTime
                        seconds = time.toLong()
                        minute = seconds / 60
                        seconds %= 60
                        runOnUiThread { tvTimer.text = "Timer: " + minute + ":" + String.format("%02d", seconds) }
                    }
                }, 0, 1000)

                dialog?.dismiss()
            }
        }
        // Avoids showing the same dialog twice.
        if (!dialog!!.isShowing)
            dialog?.show()
    }

    @SuppressLint("InflateParams")
    override fun onResume() {
        super.onResume()
        // First resume has isPause false and coming back from settings has isSettings true; both
        // read settings and start a game. Any other resume after a pause shows the pause dialog.
        if (isPause && !isSettings) {
            showDialog()
        } else {
            checkSettings()
        }
    }

    private fun checkSettings() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        isFullScreen = preferences.getBoolean(getString(R.string.schulte_table_settings_fullscreen_preference_key), false)
        // Row and column counts are stored as strings with default "5"; a value that isn't a
        // number makes toInt throw NumberFormatException.
        columns = preferences.getString(getString(R.string.schulte_table_settings_column_count_preference_key), "5")!!.toInt()
        rows = preferences.getString(getString(R.string.schulte_table_settings_row_count_preference_key), "5")!!.toInt()
        isShuffle = preferences.getBoolean(getString(R.string.schulte_table_settings_shuffle_on_touch_key), false)
        isMulticolor = preferences.getBoolean(getString(R.string.schulte_table_settings_multicolor_key), false)
        isFingerEyes = preferences.getBoolean(getString(R.string.schulte_table_settings_finger_eyes_key), false)
        shulteItem?.tableSize = columns * rows
        // Finger-eyes mode hides the best score. Full screen hides it too, while the
        // non-full-screen branch leaves this choice as it is.
        if (isFingerEyes) {
            tvBest.visibility = View.GONE
        } else {
            tvBest.visibility = View.VISIBLE
        }
        if (isFullScreen) {
            tvBest.visibility = View.GONE
            tvTimer.visibility = View.GONE
            tvNext.visibility = View.GONE
            rlStats.visibility = View.GONE
            supportActionBar?.hide()
            // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so each branch clears the
            // opposite flag before setting its own.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            supportActionBar?.show()
            tvTimer.visibility = View.VISIBLE
            tvNext.visibility = View.VISIBLE
            rlStats.visibility = View.VISIBLE
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        }
        isSettings = false
        refresh()
    }

    override fun onPause() {
        super.onPause()
        // onResume shows a new pause dialog afterwards, so the old one is dismissed here.
        dialog?.dismiss()
        isPause = true
        timer?.cancel()
        timer?.purge()
    }

    /**
     * Updates the best score when time beats it, stops the timer, fills shulteItem and inserts it.
     * Only a successful insert sets App.isPassed, opens the results screen and finishes; a failure
     * just logs, leaving the timer stopped.
     */
    @SuppressLint("SetTextI18n")
    private fun end() {
        // 9999 is greater than any time below 9999 seconds, so the first finished game replaces
        // that value.
        if (prefs!!.bestScore > time) {
            prefs?.bestScore = time
            // Same minutes:seconds format as the timer, e.g. 125 shows as 2:05.
            tvBest.text = "Best score: " + prefs!!.bestScore / 60 + ":" + String.format("%02d", prefs!!.bestScore % 60)
        }
        timer?.cancel()
        shulteItem?.tableSize = columns * rows
        shulteItem?.dateTime = System.currentTimeMillis()
        shulteItem?.time = time
        shulteItem?.let { item ->
            orm?.insert(item, object : QueryCallback {
                override fun onSuccess(type: DbOperation.Type) {
                    (applicationContext as App).isPassed = true
                    startActivity(Intent(this@ShultTableActivity, ShulteResultsActivity::class.java))
                    finish()
                    orm?.close()
                }

                override fun onFailure(type: DbOperation.Type, exception: UnsupportedTypeException) {
                    exception.printStackTrace()
                    System.out.print(type.name)
                }
            })
        }
    }

    /**
     * Cell size in pixels from the display size. Width is display width / rows in both modes.
     * Height is display height / columns in full screen, otherwise display width / columns. E.g.
     * 1080 px wide, 5×5, not full screen: 216 × 216.
     */
    private fun getRowHeight(height: Boolean): Int {
        val display = Point()
        windowManager.defaultDisplay.getSize(display)
        return if (height) {
            if (isFullScreen) display.y / columns else display.x / columns
        } else {
            if (isFullScreen) display.x / rows else display.x / rows
        }
    }

    /**
     * Starts the per-second Timer unless one is already counting; the tick math is the same as in
     * the pause dialog's Continue.
     */
    private fun timer() {
        if (isRunning) return
        else {
            isRunning = true
            timer = Timer()
            timer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    time++
                    millisecondTime = SystemClock.uptimeMillis() - startTime
                    seconds = time.toLong()
                    minute = seconds / 60
                    seconds %= 60
                    runOnUiThread { tvTimer.text = "Timer: " + minute + ":" + String.format("%02d", seconds) }
                }
            }, 0, 1000)
        }
    }

    /**
     * Returns the numbers 1 to digitsCount in random order, e.g. 4 could give [3, 1, 4, 2]. Zero
     * gives an empty array.
     */
    private fun generateDigits(digitsCount: Int): IntArray {
        val list = ArrayList<Int>()
        for (i in 1..digitsCount) {
            list.add(i - 1, i)
        }
        Collections.shuffle(list)
        val result = IntArray(list.size)
        for (i in result.indices) {
            result[i] = list[i]
        }
        return result
    }

    /**
     * Stops the timer, zeroes the counters, sets the expected number back to 1 and rebuilds the
     * grid with a new shuffle.
     */
    @SuppressLint("SetTextI18n")
    private fun refresh() {
        timer?.cancel()
        timer?.purge()
        isRunning = false
        showLoading()
        minute = 0
        seconds = 0
        time = 0
        nextItemValue = "1"
        // Finger-eyes mode checks no order, so no next number is shown.
        if (!isFingerEyes) tvNext.text = "Next digit: 1"
        else tvNext.text = "Next digit: -"
        generateTable()
        // The timer starts only after the 1500 ms loading pause, so that pause is not counted. If
        // the pause dialog is up by then, its Continue starts the timer instead.
        Handler().postDelayed({
            hideLoading()
            if (dialog?.isShowing != true) timer()
            startTime = SystemClock.uptimeMillis()
        }, 1500)
    }

    /**
     * Settings also sets isSettings, so the return from that screen reloads settings and restarts.
     * The item is always passed on to the default handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_refresh -> refresh()
            R.id.action_info -> showInfoDialog(R.layout.abc_item_dialog_shulte).show()
            R.id.action_settings -> {
                isSettings = true
                startActivity(Intent(this@ShultTableActivity, ShulteSettingsActivity::class.java))
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
