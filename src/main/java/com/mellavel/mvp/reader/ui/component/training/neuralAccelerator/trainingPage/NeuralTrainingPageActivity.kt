/*
 * Runs a one-minute drill that fills one, two or three columns with random words from WordsFetcher
 * and highlights them one at a time, row by row, at a pace set by speed. Chains of Runnables on
 * the shared handler walk the rows through the shared iterator. The last link of each chain
 * advances iterator and calls its start routine again, and that routine refills the columns once a
 * set is done. A tap, back, the lifecycle pause or a refresh removes the pending posts and cancels
 * the CountDownTimer; resuming reposts from the same iterator and builds a new timer from the time
 * left in total. When the countdown ends, the step rows in the database are advanced and the
 * result screen opens.
 */
package com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.trainingPage

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.NeuralStep
import com.mellavel.mvp.reader.repositories.local.fetchers.WordsFetcher
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.neuralDescription.NeuralDescriptionActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.neuralResult.NeuralResultActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.startPage.NeuralAcceleratorStartActivity
import com.mellavel.mvp.reader.util.Fonts
import com.mellavel.mvp.reader.util.Prefs

import app.callback.QueryCallback
import app.database.error.UnsupportedTypeException
import app.database.local.util.AppDatabase
import app.database.util.DbOperation
import app.database.util.SelectQuery
import app.database.util.UpdateQuery

import kotterknife.bindView

import java.util.Random
import java.util.concurrent.TimeUnit

class NeuralTrainingPageActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_neural_training_page
    }

    override fun initPresenter() {}

    /**
     * Both buttons change speed only. Each delay is computed when its step is posted, so a change
     * takes effect on the next step, while the label updates at once.
     */
    override fun initListeners() {
        ivSpeedDown.setOnClickListener {
            // Keeps speed within 200 to 3000 in steps of 50.
            if (speed > 200) {
                speed -= 50
                tvSpeed.text = String.format(getString(R.string.speed_s), speed.toString())
            }
        }

        // Only the value before the step is checked, so the 200 to 3000 bound holds exactly when
        // speed starts on a multiple of 50 inside those limits.
        ivSpeedUp.setOnClickListener {
            if (speed < 3000) {
                speed += 50
                tvSpeed.text = String.format(getString(R.string.speed_s), speed.toString())
            }
        }

        // The second and third columns forward their taps, so tapping any column toggles pause the
        // same way.
        llistWord2.setOnClickListener {
            llistWord.callOnClick()
        }
        llistWord3.setOnClickListener {
            llistWord.callOnClick()
        }

        // Tapping the word list toggles pause / resume
        llistWord.setOnClickListener {

            // Pausing removes every pending step and the delayed start, then cancels the
            // countdown. The lit word stays lit and iterator keeps its place.
            if (!isPause) {
                removeAllCallBacks()
                timer?.cancel()
                isPause = true
            } else {
                isPause = false
                // A start still pending from opening or a refresh is dropped, so only this one
                // runs, and the loading view goes with it.
                removeAllCallBacks()
                hideLoading()

                // Resume picks the start routine by step and reposts from the current iterator, so
                // the walk continues at the same row; in two or three columns that row restarts
                // from its left word. Step 2 and any value outside 0 to 4 use the three-column
                // routine.
                when (currentStep) {
                    0 ->  startPlay()
                    1 ->  startPlayTwo()
                    3 ->  startPlayTwo()
                    4 ->  startPlay()
                    else -> startPlayThree()
                }

                // The new CountDownTimer is built from total, which onTick kept at the time left,
                // so the minute is not restarted.
                timer()
            }
        }
    }

    /**
     * Back does not leave directly. It pauses and opens the organizer dialog, and only the
     * dialog's exit button calls super.onBackPressed(). Already paused, it only opens the dialog.
     */
    override fun onBackPressed() {
        // onPause is called directly here, so its pausing branch also saves the step's speed to
        // Prefs.
        if (isPause) showDialog() else onPause()
    }

    /**
     * Holds the last dialog built; showDialog replaces it whenever it is called while none is
     * showing.
     */
    private var dialog: AlertDialog? = null

    private fun showDialog() {
        // Stops a second dialog from stacking on the first, for example when back and the
        // lifecycle pause both ask for one.
        if (dialog != null && dialog!!.isShowing) return

        @SuppressLint("InflateParams")
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_organizer_neural, null)

        val ivExit = view.findViewById<ImageView>(R.id.ivExit)
        val ivHelp = view.findViewById<ImageView>(R.id.ivHelp)
        val ivRestart = view.findViewById<ImageView>(R.id.ivRestart)
        val ivContinue = view.findViewById<ImageView>(R.id.ivContinue)

        // Not cancelable, so back or a touch outside cannot dismiss it; only its four buttons act,
        // and exit, restart and continue dismiss it.
        dialog = AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create()

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Help opens the description screen and leaves the dialog showing, so the walk stays
        // paused.
        ivHelp.setOnClickListener {
            startActivity(Intent(this, NeuralDescriptionActivity::class.java))
        }

        // refresh keeps isPause true until its 1 s post clears it, so the new set starts by itself
        // without a tap.
        ivRestart.setOnClickListener {
            refresh()
            dialog?.dismiss()
        }

        // super.onBackPressed() bypasses this class's override, so the activity leaves instead of
        // pausing again.
        ivExit.setOnClickListener {
            dialog?.dismiss()
            super.onBackPressed()
        }

        // isPause is true while the dialog shows, so this tap takes the resume branch of the
        // word-list listener.
        ivContinue.setOnClickListener {
            llistWord.callOnClick()
            dialog?.dismiss()
        }

        dialog?.show()
    }

    /**
     * Row being highlighted, shared by all step runnables. Rows 0 to 15 hold words, and 16 is a
     * clearing pass before the refill. displayWords resets it to 0.
     */
    private var iterator: Int = 0

    /**
     * Step from the start screen's intent. It selects the column count, word grouping, Prefs key
     * and resume routine.
     */
    private var currentStep: Int = 0
    private var isPause: Boolean = false
    /**
     * Latest runnable of each kind, kept so removeAllCallBacks can remove it by reference.
     */
    private var playTwoRunTwo: PlayTwoRunTwo? = null
    private var runPlayTwo: PlayTwoRun? = null
    private var runOne: PlayOne? = null
    private var playThreeRun: PlayThreeRun? = null
    private var playThreeRunTwo: PlayThreeRunTwo? = null
    private var playThreeRunThree: PlayThreeRunThree? = null
    /**
     * Source for generateWords, loaded once in onCreate.
     */
    private var words: WordsFetcher.WordList? = null

    private var orm: AppDatabase? = null
    /**
     * Only the most recent timer is kept; every call to timer() overwrites it.
     */
    private var timer: CountDownTimer? = null

    override fun initTypeface() {

        tvSpeed.typeface = Fonts.Roboto.regular(this)
        tvTime.typeface = Fonts.Roboto.regular(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setTitle(getString(R.string.neural_accelerator))
        setUpIconVisibility(true)

        // The loading view covers the first second, and the walk starts 300 ms after it hides.
        showLoading()

        // onFinish uses this database instance to move the current mark between step rows.
        orm = (applicationContext as App).dbInstance

        if (intent != null) {
            // A missing extra gives step 0.
            currentStep = intent.getIntExtra(NeuralAcceleratorStartActivity.CURRENT_STEP, 0)
        }

        WordsFetcher.getWords(this).also { words = it }

        // A step outside 0 to 4 matches no branch, so no words appear, nothing starts and the
        // loading view is never hidden.
        if (currentStep == 0 || currentStep == 4) {

            // Each step has its own saved speed; steps 0 and 4 share the one-column layout but
            // keep separate keys.
            if (currentStep == 0) speed = Prefs.getInstance(this).neuralSpeed_1
            if (currentStep == 4) speed = Prefs.getInstance(this).neuralSpeed_4

            // 15 makes generateWords draw 16 entries, filling one column.
            displayWords(15)

            // Posted on a new Handler rather than handler, so removeAllCallBacks does not drop it
            // and the loading view still hides after a pause in the first second.
            Handler().postDelayed(
                    { hideLoading() },
                    1000
            )

            // Posted on handler, so a pause or tap in the first 1.3 s drops this start, and the
            // resume branch starts the walk instead.
            handler.postDelayed(
                    {
                        startPlay()
                        timer()
                    },
                    1300
            )
        } else if (currentStep == 1 || currentStep == 3) {

            if (currentStep == 1) speed = Prefs.getInstance(this).neuralSpeed_1_1
            if (currentStep == 3) speed = Prefs.getInstance(this).neuralSpeed_2_2

            // 31 gives 32 entries, 16 in each of two columns.
            displayWords(31)
            // The second column is shown here; the one-column branch leaves its visibility as the
            // layout sets it.
            llistWord2.visibility = View.VISIBLE

            Handler().postDelayed(
                    {
                        hideLoading()
                    },
                    1000
            )

            handler.postDelayed(
                    {
                        startPlayTwo()
                        timer()
                    },
                    1300
            )

        } else if (currentStep == 2) {

            if (currentStep == 2) speed = Prefs.getInstance(this).neuralSpeed_1_1_1

            llistWord3.visibility = View.VISIBLE
            // 47 gives 48 entries, 16 in each of three columns.
            displayWords(47)
            llistWord2.visibility = View.VISIBLE

            Handler().postDelayed(
                    {
                        hideLoading()
                    },
                    1000
            )

            handler.postDelayed(
                    {
                        startPlayThree()
                        timer()
                    },
                    1300
            )

        }

        // Set after the branches so the label shows the step's saved speed, or 200 for an unknown
        // step.
        tvSpeed.text = String.format(getString(R.string.speed_s), speed.toString())

    }

    /**
     * Removes the last runnable of each chain by reference, then clears everything else still
     * queued on handler.
     */
    private fun removeAllCallBacks() {
        try {
            handler.removeCallbacks(playThreeRunThree)
            handler.removeCallbacks(playThreeRunTwo)
            handler.removeCallbacks(playThreeRun)
            handler.removeCallbacks(playTwoRunTwo)
            handler.removeCallbacks(runPlayTwo)
            handler.removeCallbacks(runOne)
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
        // The delayed start that opening or a refresh posts on handler goes too.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Two-column walk: PlayTwoRun lights the row's left word, then PlayTwoRunTwo moves the light
     * to the right word, advances iterator and calls back here. Each row takes two delays.
     */
    private fun startPlayTwo() {
        if (!isPause) {

            // At 16 both children are null, so that pass only clears the last right-hand word.
            if (iterator <= 16) {

                val view = llistWord.getChildAt(iterator)
                val view2 = llistWord2.getChildAt(iterator)

                runPlayTwo = PlayTwoRun(iterator, view, view2, llistWord2, handler)

                // The delay is 100000 / speed ms: speed 200 gives 500 ms, 350 gives 285 ms and
                // 3000 gives 33 ms.
                handler.postDelayed(runPlayTwo, (100000 / speed).toLong())

            } else {
                // After the clearing pass the columns are refilled, which resets iterator. A new
                // set starts only while seconds is above 0, so in the last second the highlight
                // stops and waits for onFinish.
                displayWords(31)
                if (seconds > 0) {
                    startPlayTwo()
                }
            }
        }
    }

    /**
     * Three-column walk over three links of one delay each, so a row takes three delays, 1.5 s at
     * speed 200.
     */
    private fun startPlayThree() {
        if (!isPause) {
            if (iterator <= 16) {
                val view = llistWord.getChildAt(iterator)
                val view2 = llistWord2.getChildAt(iterator)
                val view3 = llistWord3.getChildAt(iterator)

                playThreeRun = PlayThreeRun(view, view2, view3)

                handler.postDelayed(playThreeRun, (100000 / speed).toLong())
            } else {
                // Same refill rule as the other start routines: a new set, then a restart only
                // while seconds is above 0.
                displayWords(47);
                if (seconds > 0) {
                    startPlayThree()
                }
            }
        }
    }

    /**
     * Runs on the lifecycle pause and also when onBackPressed calls it directly.
     */
    override fun onPause() {
        super.onPause()
        if (!isPause) {
            showDialog()

            // Speed is written to Prefs only in this branch, one key per step, and onCreate reads
            // that key when the same step runs again.
            when(currentStep) {
                0 -> Prefs.getInstance(this).neuralSpeed_1 = speed
                1 -> Prefs.getInstance(this).neuralSpeed_1_1 = speed
                2 -> Prefs.getInstance(this).neuralSpeed_1_1_1 = speed
                3 -> Prefs.getInstance(this).neuralSpeed_2_2 = speed
                4 -> Prefs.getInstance(this).neuralSpeed_4 = speed
            }

            removeAllCallBacks()
            timer?.cancel()

            isPause = true
        } else {
            // Already paused by a tap or a refresh: a start still pending from the refresh is
            // dropped, and the loading view with it, so a tap resumes.
            removeAllCallBacks()
            hideLoading()
        }
    }

    /**
     * bindView resolves each view lazily on first access, so the layout must be set before any of
     * these is read.
     */
    private val tvTime: TextView by bindView(R.id.tvTime)
    private val tvSpeed: TextView by bindView(R.id.tvSpeed)
    private val llistWord: LinearLayout by bindView(R.id.llistWord)
    private val llistWord2: LinearLayout by bindView(R.id.llistWord2)
    private val llistWord3: LinearLayout by bindView(R.id.llistWord3)

    private val ivSpeedDown: ImageView by bindView(R.id.ivSpeedDown)
    private val ivSpeedUp: ImageView by bindView(R.id.ivSpeedUp)

    /**
     * Used only until onCreate loads the step's saved value, and kept for an unknown step.
     */
    private var speed = 200
    /**
     * Milliseconds left on the countdown; onTick lowers it and refresh resets it to 60000.
     */
    private var total: Long = 60000
    /**
     * One Handler for every step runnable and for the delayed starts, so clearing it stops the
     * whole walk.
     */
    private var handler = Handler()
    /**
     * Whole seconds left, read by the start routines to decide whether to refill the columns.
     */
    private var seconds = 60

    private fun timer() {
        // Ticks every 100 ms from total. A tick that arrives while paused cancels the timer.
        timer = object : CountDownTimer(total, 100) {

            override fun onTick(millisUntilFinished: Long) {
                if (!isPause) {
                    total = millisUntilFinished
                    // Example: 59950 ms left gives seconds 59 and millis 950, shown as 59.9.
                    seconds = (millisUntilFinished / 1000).toInt()
                    runOnUiThread {
                        // millis is the part below one second: the full value minus its whole
                        // seconds in milliseconds.
                        val millis = TimeUnit.MILLISECONDS.toMillis(millisUntilFinished) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))

                        tvTime.text = String.format(getString(R.string.timer_s), "$seconds.${(millis / 100).toInt()}")
                    }
                } else {
                    timer?.cancel()
                }
            }

            // Moves the "current" mark to the next step and opens it
            override fun onFinish() {

                // Rows are walked in the order select returns them. The first current row but the
                // last loses its mark, and the row after it becomes current and opened.
                val list = orm?.select(NeuralStep())

                // With an empty list or a single row no update runs, and control falls through to
                // the result screen. A null orm or list throws here through !!.
                for (i in 0 until list!!.size) {

                    val step = list[i]

                    if (i < list.lastIndex) {

                        // The next row is read before current is checked. A current last row is
                        // never advanced, and then the result screen opens below.
                        val stepNext = list[i + 1]

                        if (step.current) {

                            val query = SelectQuery.SelectQueryBuilder().addCondition("id", step.id).build()

                            orm?.update(NeuralStep(), UpdateQuery.UpdateQueryBuilder().setCondition(query).setField("current", 0).build(), firstUpdateCallback)

                            val queryNext = SelectQuery.SelectQueryBuilder().addCondition("id", stepNext.id).build()

                            // This update's success callback opens the result screen and
                            // finishes the activity. The first update's outcome is only logged.
                            orm?.update(NeuralStep(), UpdateQuery.UpdateQueryBuilder().setCondition(queryNext).setField("current", 1).setField("opened", 1).build(), secondUpdateCallback)

                            // Returning keeps the result screen below from opening too;
                            // secondUpdateCallback opens it instead.
                            return
                        }
                    }
                }
                // Both ways out pass TYPE 0 and the step that was just played.
                startActivity(Intent(this@NeuralTrainingPageActivity, NeuralResultActivity::class.java).apply {
                        putExtra(NeuralResultActivity.TYPE, 0)
                        putExtra(NeuralResultActivity.CURRENT, currentStep)
                    })
                finish()
            }
        }
        // The field is set before start(), so onTick can cancel this timer through it.
        timer!!.start()
    }

    /**
     * One-column walk: each PlayOne lights the word at iterator, clears the word above and
     * advances. A set of 16 words plus the clearing pass takes 17 delays, 8.5 s at speed 200.
     */
    private fun startPlay() {

        if (!isPause) {

            if (iterator <= 16) {
                val view = llistWord.getChildAt(iterator)

                runOne = PlayOne(view)
                handler.postDelayed(runOne, (100000 / speed).toLong())
            } else {
                // displayWords also sets iterator to 0, so the walk restarts at row 0 either way.
                this.iterator = 0
                displayWords(15)
                if (seconds > 0) {
                    startPlay()
                }
            }
        }
    }

    /**
     * Callback for clearing the old mark; success and failure are only printed.
     */
    private val firstUpdateCallback = object : QueryCallback {
        override fun onSuccess(type: DbOperation.Type) {
            println(type.name + "\n" + type.ordinal)

        }

        override fun onFailure(type: DbOperation.Type, exception: UnsupportedTypeException) {
            exception.printStackTrace()
        }
    }

    /**
     * Success of the second update ends the session on the result screen.
     */
    private val secondUpdateCallback = object : QueryCallback {
        override fun onSuccess(type: DbOperation.Type) {
            println(type.name + "\n" + type.ordinal)
            startActivity(Intent(this@NeuralTrainingPageActivity, NeuralResultActivity::class.java).apply {
                    putExtra(NeuralResultActivity.TYPE, 0)
                    putExtra(NeuralResultActivity.CURRENT, currentStep)
                })
            finish()
        }

        // On failure only the stack trace is printed, so the result screen does not open and the
        // activity stays with its timer finished.
        override fun onFailure(type: DbOperation.Type, exception: UnsupportedTypeException) {
            exception.printStackTrace()
        }
    }

    // Fills up to three columns of 16 words each
    @SuppressLint("InflateParams")
    private fun displayWords(count: Int) {

        // Entries are split by index: 0 to 15 go to the first column, 16 to 31 to the second, 32
        // to 47 to the third, and any more are dropped. Skipped null words shift later entries
        // forward, so a column can come up short, and its missing rows reach the runnables as null
        // views.
        val list = generateWords(count)

        // All three columns are cleared, even when the step uses fewer.
        llistWord.removeAllViewsInLayout()
        llistWord2.removeAllViewsInLayout()
        llistWord3.removeAllViewsInLayout()

        for (i in list.indices) {
            val text = list[i]

            val view = LayoutInflater.from(this).inflate(R.layout.abc_item_word_neural, null)
            val tvItem = view.findViewById<TextView>(R.id.tvItem)
            tvItem.textSize = 16f
            tvItem.typeface = Fonts.Roboto.regular(this)
            tvItem.text = text

            if (i <= 15) {
                llistWord.addView(view)
            } else if (i <= 31) {
                llistWord2.addView(view)
            } else if (i <= 47) {
                llistWord3.addView(view)
            }
        }
        // Every refill restarts the walk at row 0.
        this.iterator = 0
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps onFinish from writing to the database or starting the result screen
        // after destroy.
        timer?.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Opening the description triggers the lifecycle onPause, which pauses a running walk
            // and shows the dialog.
            R.id.action_info -> startActivity(Intent(this, NeuralDescriptionActivity::class.java))

            // super still runs after refresh and info, and its result is returned.
            R.id.action_refresh -> refresh()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Restarts the current step with new words and a full minute; speed keeps its current value.
     */
    private fun refresh() {
        removeAllCallBacks()
        timer?.cancel()
        total = 60000

        // The start routines post nothing while isPause is true, which lasts until the 1 s post
        // below clears it.
        isPause = true

        showLoading()

        if (currentStep == 0 || currentStep == 4) {

            displayWords(15)

            // Unlike in onCreate, the hide goes on handler, so removeAllCallBacks can drop it
            // along with the start.
            handler.postDelayed(
                    {
                        hideLoading()
                        isPause = false
                    },
                    1000
            )

            handler.postDelayed(
                    {
                        startPlay()
                        timer()
                    },
                    1300
            )
        } else if (currentStep == 1 || currentStep == 3) {

            displayWords(31)
            llistWord2.visibility = View.VISIBLE

            handler.postDelayed(
                    {
                        hideLoading()
                        isPause = false
                    },
                    1000
            )

            handler.postDelayed(
                    {
                        startPlayTwo()
                        timer()
                    },
                    1300
            )

        } else if (currentStep == 2) {

            llistWord3.visibility = View.VISIBLE
            displayWords(47)
            llistWord2.visibility = View.VISIBLE

            handler.postDelayed(
                    {
                        hideLoading()
                        isPause = false
                    },
                    1000
            )

            handler.postDelayed(
                    {
                        startPlayThree()
                        timer()
                    },
                    1300
            )
        }
    }

    // Step 3 shows pairs of words, step 4 groups of four, other steps single words
    private fun generateWords(count: Int): ArrayList<String> {

        val list = ArrayList<String>()

        val r = Random()
        // 0..count is inclusive, so count 15 makes 16 draws. A null word is skipped, not redrawn,
        // so the list can come up shorter.
        for (i in 0..count) {
            when (currentStep) {

                3 -> {

                    // Each word is drawn independently with replacement, so repeats can occur even
                    // within one group. An empty words list makes nextInt throw.
                    val firstWord = words!!.get(r.nextInt(words!!.size)).word

                    if (firstWord != null) {
                        list.add(
                                firstWord + " " + words!!.get(r.nextInt(words!!.size)).word
                        )
                    }
                }
                4 -> {

                    val firstWord = words!!.get(r.nextInt(words!!.size)).word

                    if (firstWord != null) {
                        list.add(
                                firstWord + " " + words!!.get(r.nextInt(words!!.size)).word + " " +
                                        words!!.get(r.nextInt(words!!.size)).word + " " + words!!.get(r.nextInt(words!!.size)).word
                        )
                    }
                }
                else -> {
                    val word = words!!.get(r.nextInt(words!!.size)).word
                    if (word != null) {
                        list.add(word)
                    }
                }
            }
        }
        return list
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {

        // Hides the third item by position, not by id.
        menu?.getItem(2)?.isVisible = false

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Takes its own copy of iterator when posted, which shadows the activity field. Its view
     * property is the left word of that row.
     */
    internal inner class PlayTwoRun(private var iterator: Int, val view: View?, private val view2: View?,
                                    var llistWord2: LinearLayout, val handler: Handler) : Runnable {

        override fun run() {
            if (iterator == 0) {

                val tvItem1 = view?.findViewById<TextView>(R.id.tvItem)
                tvItem1?.setBackgroundResource(R.drawable.abc_word_background)
                tvItem1?.setTextColor(Color.WHITE)
            } else {

                val tvItem1 = view?.findViewById<TextView>(R.id.tvItem)
                tvItem1?.setBackgroundResource(R.drawable.abc_word_background)
                tvItem1?.setTextColor(Color.WHITE)

                // This local view shadows the property only inside the else block, so the property
                // is still what goes to PlayTwoRunTwo.
                val view = llistWord2.getChildAt(iterator - 1)
                val tvItem2 = view?.findViewById<TextView>(R.id.tvItem)
                tvItem2?.setBackgroundResource(R.drawable.abc_word_background_transparent)
                tvItem2?.setTextColor(Color.BLACK)
            }

            playTwoRunTwo = PlayTwoRunTwo(view, view2)
            handler.postDelayed(playTwoRunTwo, (100000 / speed).toLong())
        }
    }

    /**
     * Reads the live activity iterator. It clears the left word, lights the right word, then
     * advances and calls startPlayTwo again.
     */
    internal inner class PlayTwoRunTwo(val view: View?, private val view2: View?) : Runnable {

        override fun run() {

            if (iterator == 0) {

                val tvItem1 = view?.findViewById<TextView>(R.id.tvItem)
                tvItem1?.setBackgroundResource(R.drawable.abc_word_background_transparent)
                tvItem1?.setTextColor(Color.BLACK)

                val tvItem2 = view2?.findViewById<TextView>(R.id.tvItem)
                tvItem2?.setBackgroundResource(R.drawable.abc_word_background)
                tvItem2?.setTextColor(Color.WHITE)

            } else {

                val tvItem2 = view2?.findViewById<TextView>(R.id.tvItem)
                tvItem2?.setBackgroundResource(R.drawable.abc_word_background)
                tvItem2?.setTextColor(Color.WHITE)

                val view = llistWord.getChildAt(iterator)
                val tvItem1 = view?.findViewById<TextView>(R.id.tvItem)
                tvItem1?.setBackgroundResource(R.drawable.abc_word_background_transparent)
                tvItem1?.setTextColor(Color.BLACK)
            }

            // While paused, iterator steps back instead, and startPlayTwo then posts nothing.
            if (!isPause) {
                iterator++
            } else {
                iterator--
            }
            startPlayTwo()
        }
    }

    /**
     * First of three links: lights the left word and clears the third column's word in the row
     * above.
     */
    internal inner class PlayThreeRun(var view: View?, private var view2: View?, private var view3: View?) : Runnable {

        override fun run() {
            if (iterator == 0) {

                val tvItem1 = view?.findViewById<TextView>(R.id.tvItem)
                tvItem1?.setBackgroundResource(R.drawable.abc_word_background)
                tvItem1?.setTextColor(Color.WHITE)
            } else {

                val tvItem1 = view?.findViewById<TextView>(R.id.tvItem)
                tvItem1?.setBackgroundResource(R.drawable.abc_word_background)
                tvItem1?.setTextColor(Color.WHITE)

                val view =  llistWord3.getChildAt(iterator - 1)
                val tvItem2 = view?.findViewById<TextView>(R.id.tvItem)
                tvItem2?.setBackgroundResource(R.drawable.abc_word_background_transparent)
                tvItem2?.setTextColor(Color.BLACK)
            }

            playThreeRunTwo = PlayThreeRunTwo(view, view2, view3)
            handler.postDelayed(playThreeRunTwo, (100000 / speed).toLong())
        }
    }

    /**
     * Middle link: moves the light from the left word to the middle word of the same row.
     */
    internal inner class PlayThreeRunTwo(var view: View?, private var view2: View?, private var view3: View?) : Runnable {

        override fun run() {
            if (iterator == 0) {

                val tvItem1 = view?.findViewById<TextView>(R.id.tvItem)
                tvItem1?.setBackgroundResource(R.drawable.abc_word_background_transparent)
                tvItem1?.setTextColor(Color.BLACK)

                val tvItem2 = view2?.findViewById<TextView>(R.id.tvItem)
                tvItem2?.setBackgroundResource(R.drawable.abc_word_background)
                tvItem2?.setTextColor(Color.WHITE)
            } else {

                val tvItem2 = view2?.findViewById<TextView>(R.id.tvItem)
                tvItem2?.setBackgroundResource(R.drawable.abc_word_background)
                tvItem2?.setTextColor(Color.WHITE)

                val view = llistWord.getChildAt(iterator)
                val tvItem1 = view?.findViewById<TextView>(R.id.tvItem)
                tvItem1?.setBackgroundResource(R.drawable.abc_word_background_transparent)
                tvItem1?.setTextColor(Color.BLACK)
            }

            playThreeRunThree = PlayThreeRunThree(view2, view3)
            handler.postDelayed(playThreeRunThree, (100000 / speed).toLong())
        }
    }

    /**
     * Last link: moves the light to the right word, then advances iterator and calls
     * startPlayThree again. Unlike the other chains, it does not step back while paused.
     */
    internal inner class PlayThreeRunThree(private var view2: View?, private var view3: View?) : Runnable {

        override fun run() {

            if (iterator == 0) {

                val tvItem2 = view2?.findViewById<TextView>(R.id.tvItem)
                tvItem2?.setBackgroundResource(R.drawable.abc_word_background_transparent)
                tvItem2?.setTextColor(Color.BLACK)

                val tvItem3 = view3?.findViewById<TextView>(R.id.tvItem)
                tvItem3?.setBackgroundResource(R.drawable.abc_word_background)
                tvItem3?.setTextColor(Color.WHITE)
            } else {

                val tvItem3 = view3?.findViewById<TextView>(R.id.tvItem)
                tvItem3?.setBackgroundResource(R.drawable.abc_word_background)
                tvItem3?.setTextColor(Color.WHITE)

                val view = llistWord2.getChildAt(iterator)
                val tvItem2 = view?.findViewById<TextView>(R.id.tvItem)
                tvItem2?.setBackgroundResource(R.drawable.abc_word_background_transparent)
                tvItem2?.setTextColor(Color.BLACK)
            }

            if (!isPause) {
                iterator++
            }
            startPlayThree()
        }
    }


    /**
     * Holds the word at iterator when posted. run lights it and clears the word above, which it
     * finds from the live iterator.
     */
    internal inner class PlayOne(var view: View?) : Runnable {

        override fun run() {

            if (iterator == 0) {

                val tvItem1 = view?.findViewById<TextView>(R.id.tvItem)
                tvItem1?.setBackgroundResource(R.drawable.abc_word_background)
                tvItem1?.setTextColor(Color.WHITE)
            } else {

                val tvItem1 = view?.findViewById<TextView>(R.id.tvItem)
                tvItem1?.setBackgroundResource(R.drawable.abc_word_background)
                tvItem1?.setTextColor(Color.WHITE)

                val view = llistWord.getChildAt(iterator - 1)
                val tvItem2 = view?.findViewById<TextView>(R.id.tvItem)
                tvItem2?.setBackgroundResource(R.drawable.abc_word_background_transparent)
                tvItem2?.setTextColor(Color.BLACK)
            }

            // As in PlayTwoRunTwo, a paused run moves iterator back and startPlay then posts
            // nothing.
            if (!isPause) {
                iterator++
            } else {
                iterator--
            }
            startPlay()
        }
    }

}
