/*
 * Runs a number-memory drill: each round flashes a random digit string, hides it, and lets the
 * user retype it on an on-screen keypad. The flow runs from onCreate to startRemember, where
 * Handler delays show the digits and then blank them. Each tapped digit goes through onClick and
 * setText; once enough digits are typed, checkAnswer scores them and the next round is queued. The
 * number of digit slots in play grows or shrinks with streaks of right or wrong rounds. After 16
 * checked rounds the score is saved as a RememberNumber row and the results screen opens.
 */
package com.mellavel.mvp.reader.ui.component.training.rememberNumber

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.RememberNumber
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.util.Fonts
import com.mellavel.mvp.reader.util.Prefs

import app.callback.QueryCallback
import app.database.error.UnsupportedTypeException
import app.database.util.DbOperation
import app.database.local.util.AppDatabase

import kotterknife.bindView

import java.util.Random

/**
 * Acts as the one click listener for all eleven keypad buttons; onClick tells them apart by
 * comparing the view reference.
 */
class RememberNumberActivity : BaseActivity(), View.OnClickListener {
    /**
     * The nine digit slots, filled left to right; one to four are never hidden, five to nine are
     * shown or hidden according to countVisible.
     */
    private val edtOne: TextView by bindView(R.id.edtOne)
    private val edtTwo: TextView by bindView(R.id.edtTwo)
    private val edtThree: TextView by bindView(R.id.edtThree)
    private val edtFour: TextView by bindView(R.id.edtFour)
    private val edtFive: TextView by bindView(R.id.edtFive)
    private val edtSix: TextView by bindView(R.id.edtSix)
    private val edtSeven: TextView by bindView(R.id.edtSeven)
    private val edtEight: TextView by bindView(R.id.edtEight)
    private val edtNine: TextView by bindView(R.id.edtNine)
    /**
     * Current score label, rewritten after every checked round.
     */
    private val tvScores: TextView by bindView(R.id.tvScores)
    /**
     * Shows the highest rightCount among saved RememberNumber rows, computed once in onCreate.
     */
    private val tvBestScores: TextView by bindView(R.id.tvBestScores)
    /**
     * Keypad digits zero to nine; each tap writes its digit into the first empty slot.
     */
    private val btnOne: Button by bindView(R.id.btnOne)
    private val btnTwo: Button by bindView(R.id.btnTwo)
    private val btnThree: Button by bindView(R.id.btnThree)
    private val btnFour: Button by bindView(R.id.btnFour)
    private val btnFive: Button by bindView(R.id.btnFive)
    private val btnSix: Button by bindView(R.id.btnSix)
    private val btnSeven: Button by bindView(R.id.btnSeven)
    private val btnEight: Button by bindView(R.id.btnEight)
    private val btnNine: Button by bindView(R.id.btnNine)
    private val btnZero: Button by bindView(R.id.btnZero)

    /**
     * Keypad back button; it clears the last filled slot through backSpace.
     */
    private val btnBack: ImageButton by bindView(R.id.btnBack)
    /**
     * Row of slots whose border is blinked orange at the start of each round.
     */
    private val pinLl: LinearLayout by bindView(R.id.pinLl)
    /**
     * Round progress; it runs from 0 to its max of 15 over the 16 rounds.
     */
    private val progressSeek: ProgressBar by bindView(R.id.progressSeek)
    /**
     * Running score. It goes up by one per matching digit and down by one per wrong digit, and
     * never drops below zero.
     */
    private var scores = 0
    /**
     * Full generated number for the current round; only its first countVisible characters are
     * checked.
     */
    private var rightAnswer = ""
    /**
     * True while the number is on screen or between rounds; while it is set, onClick ignores
     * keypad input.
     */
    private var isStart = true
    /**
     * Set by checkAnswer; it is true only when every checked slot matched.
     */
    private var isRight = true
    /**
     * Number of rounds checked so far; it drives the progress bar and the 16-round limit.
     */
    private var countAnswers = 0
    /**
     * Streak counter. It is positive for consecutive right rounds and negative for consecutive
     * wrong ones; countRightCheck reads it at 3 and at -2.
     */
    private var countRight = 0
    /**
     * How many slots, from 4 to 9, are in play; it is loaded from and saved to prefs.
     */
    private var countVisible = 4
    /**
     * Highest countVisible reached this session; it is stored with the result.
     */
    private var maxVisible = 4
    /**
     * Digits typed in the current round. The answer is checked when this equals countVisible.
     */
    private var typedCount = 0
    /**
     * Database taken from the App instance; it is used to read past results and insert the new
     * one.
     */
    private var orm: AppDatabase? = null
    /**
     * Result row filled in and inserted when the session ends.
     */
    private var rememberItem: RememberNumber? = null

    override fun getLayoutId(): Int = R.layout.activity_remember_number

    override fun initPresenter() {}

    /**
     * Slots and score labels use the regular font and keypad buttons use the medium font.
     */
    override fun initTypeface() {
        tvScores.typeface = Fonts.Roboto.regular(this)
        tvBestScores.typeface = Fonts.Roboto.regular(this)
        edtOne.typeface = Fonts.Roboto.regular(this)
        edtTwo.typeface = Fonts.Roboto.regular(this)
        edtThree.typeface = Fonts.Roboto.regular(this)
        edtFour.typeface = Fonts.Roboto.regular(this)
        edtFive.typeface = Fonts.Roboto.regular(this)
        edtSix.typeface = Fonts.Roboto.regular(this)
        edtSeven.typeface = Fonts.Roboto.regular(this)
        edtEight.typeface = Fonts.Roboto.regular(this)
        edtNine.typeface = Fonts.Roboto.regular(this)
        btnOne.typeface = Fonts.Roboto.medium(this)
        btnTwo.typeface = Fonts.Roboto.medium(this)
        btnThree.typeface = Fonts.Roboto.medium(this)
        btnFour.typeface = Fonts.Roboto.medium(this)
        btnFive.typeface = Fonts.Roboto.medium(this)
        btnSix.typeface = Fonts.Roboto.medium(this)
        btnSeven.typeface = Fonts.Roboto.medium(this)
        btnEight.typeface = Fonts.Roboto.medium(this)
        btnNine.typeface = Fonts.Roboto.medium(this)
        btnZero.typeface = Fonts.Roboto.medium(this)
    }

    override fun initListeners() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The loading overlay is hidden after 1500 ms. The first round starts at 2500 ms, so its
        // digits appear at 3800 ms and are blanked at 4300 ms.
        setUpIconVisibility(true)
        showLoading()

        setTitle(getString(R.string.remember_number))
        setOnClickListeners()
        prefs = Prefs.getInstance(this)
        rememberItem = RememberNumber()
        orm = (this.applicationContext as App).dbInstance
        // Reads every saved result so the best score can be shown before play begins.
        val list = orm?.select(RememberNumber())
        val maxRight = getMaxValue(list!!)
        tvBestScores.text = String.format(getString(R.string.best_s), maxRight)
        // Resumes at the slot count saved at the end of the last session; checkCountVisible then
        // applies it to the views.
        countVisible = prefs?.countVisible!!
        //hide loading
        Handler().postDelayed({ hideLoading() }, 1500)
        checkCountVisible()
        Handler().postDelayed({ startRemember() }, 2500)
        // Set to 15 because progress shows countAnswers at the start of each round, which goes
        // from 0 to 15 across 16 rounds.
        progressSeek.max = 15
        pinLl.background = ContextCompat.getDrawable(this, R.drawable.abc_border_transparent)
    }

    // The sequence is lazy, so each filter check compares against the maximum found so far
    private fun getMaxValue(list: List<*>): Int {
        // Rows with a rightCount of zero or less are ignored, and an empty list yields 0. For
        // example, rightCounts 3, 7, 5 give max 3, then 7, and 5 is skipped, so 7 is returned.
        var max = 0
        list.asSequence()
                .filter { (it as RememberNumber).rightCount > max }
                .forEach { max = (it as RememberNumber).rightCount }
        return max
    }

    private fun checkCountVisible() {
        // Syncs slots five to nine with countVisible. Values outside 4 to 9 match no branch and
        // leave visibility as it is.
        when (countVisible) {
            4 -> {
                edtFive.visibility = View.GONE
                edtSix.visibility = View.GONE
                edtSeven.visibility = View.GONE
                edtEight.visibility = View.GONE
                edtNine.visibility = View.GONE
            }
            5 -> {
                edtFive.visibility = View.VISIBLE
                edtSix.visibility = View.GONE
                edtSeven.visibility = View.GONE
                edtEight.visibility = View.GONE
                edtNine.visibility = View.GONE
            }
            6 -> {
                edtFive.visibility = View.VISIBLE
                edtSix.visibility = View.VISIBLE
                edtSeven.visibility = View.GONE
                edtEight.visibility = View.GONE
                edtNine.visibility = View.GONE
            }
            7 -> {
                edtFive.visibility = View.VISIBLE
                edtSix.visibility = View.VISIBLE
                edtSeven.visibility = View.VISIBLE
                edtEight.visibility = View.GONE
                edtNine.visibility = View.GONE
            }
            8 -> {
                edtFive.visibility = View.VISIBLE
                edtSix.visibility = View.VISIBLE
                edtSeven.visibility = View.VISIBLE
                edtEight.visibility = View.VISIBLE
                edtNine.visibility = View.GONE
            }
            9 -> {
                edtFive.visibility = View.VISIBLE
                edtSix.visibility = View.VISIBLE
                edtSeven.visibility = View.VISIBLE
                edtEight.visibility = View.VISIBLE
                edtNine.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Проверка последовательности правильных и неправильных ответов подряд
     */
    private fun countRightCheck() {
        // On a streak of 3 right rounds, the lowest hidden slot is revealed and the streak resets.
        // When all nine are showing, no branch matches, so the streak keeps growing past 3 and
        // never triggers again until a wrong round resets it.
        if (countRight == 3 && edtFive.visibility == View.GONE) {
            edtFive.visibility = View.VISIBLE
            countRight = 0
            countVisible = 5
        } else if (countRight == 3 && edtSix.visibility == View.GONE) {
            edtSix.visibility = View.VISIBLE
            countVisible = 6
            countRight = 0
        } else if (countRight == 3 && edtSeven.visibility == View.GONE) {
            edtSeven.visibility = View.VISIBLE
            countVisible = 7
            countRight = 0
        } else if (countRight == 3 && edtEight.visibility == View.GONE) {
            edtEight.visibility = View.VISIBLE
            countVisible = 8
            countRight = 0
        } else if (countRight == 3 && edtNine.visibility == View.GONE) {
            edtNine.visibility = View.VISIBLE
            countVisible = 9
            countRight = 0
        } else if (countRight == -2 && edtNine.visibility == View.VISIBLE) {
            edtNine.visibility = View.GONE
            countVisible = 8
            countRight = 0
        } else if (countRight == -2 && edtEight.visibility == View.VISIBLE) {
            edtEight.visibility = View.GONE
            countVisible = 7
            countRight = 0
        } else if (countRight == -2 && edtSeven.visibility == View.VISIBLE) {
            edtSeven.visibility = View.GONE
            countVisible = 6
            countRight = 0
        } else if (countRight == -2 && edtSix.visibility == View.VISIBLE) {
            edtSix.visibility = View.GONE
            countVisible = 5
            countRight = 0
        } else if (countRight == -2 && edtFive.visibility == View.VISIBLE) {
            edtFive.visibility = View.GONE
            countVisible = 4
            countRight = 0
        }
    }

    private fun startRemember() {
        // Clears the right or wrong colours left from the previous check before the new number is
        // shown.
        resetBack()
        pinLl.background = ContextCompat.getDrawable(this, R.drawable.abc_border_orange)
        // Blinks the border orange at 0, 500 and 1000 ms, with transparent between, ending
        // transparent at 1250 ms, just before the digits appear.
        Handler().postDelayed({
            pinLl.background = ContextCompat.getDrawable(this, R.drawable.abc_border_transparent)
            Handler().postDelayed({
                pinLl.background = ContextCompat.getDrawable(this, R.drawable.abc_border_orange)
                Handler().postDelayed({
                    pinLl.background = ContextCompat.getDrawable(this, R.drawable.abc_border_transparent)
                    Handler().postDelayed({
                        pinLl.background = ContextCompat.getDrawable(this, R.drawable.abc_border_orange)
                        Handler().postDelayed({
                            pinLl.background = ContextCompat.getDrawable(this, R.drawable.abc_border_transparent)
                        }, 250)
                    }, 250)
                }, 250)
            }, 250)
        }, 250)
        // Must run before checkCountVisible. This step changes countVisible from the streak, and
        // the next call then makes every slot's visibility match that count.
        countRightCheck()
        checkCountVisible()
        // Tracks the largest slot count reached in the session; it is saved as maxVisible in the
        // result.
        if (maxVisible < countVisible) {
            maxVisible = countVisible
        }
        val random = getLong()
        // Shows the digits at 1300 ms, after the blinking ends. Hidden slots also get their digit
        // but are not visible; isStart blocks typing while they show.
        Handler().postDelayed({
            typedCount = 0
            isStart = true
            rightAnswer = random.toString()
            // Indexes 0 to 8 are safe because getLong returns at least nine digits. For a
            // ten-digit number, the tenth digit is never displayed or checked.
            edtOne.text = random.toString()[0].toString()
            edtTwo.text = random.toString()[1].toString()
            edtThree.text = random.toString()[2].toString()
            edtFour.text = random.toString()[3].toString()
            edtFive.text = random.toString()[4].toString()
            edtSix.text = random.toString()[5].toString()
            edtSeven.text = random.toString()[6].toString()
            edtEight.text = random.toString()[7].toString()
            edtNine.text = random.toString()[8].toString()
        }, 1300)
        // Blanks the slots 500 ms after they appear and only then opens the keypad.
        Handler().postDelayed({
            clearAllPin()
            isStart = false
        }, 1800)
        // Animates the bar where the platform supports it; older versions set progress directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressSeek.setProgress(countAnswers, true);
        } else {
            progressSeek.progress = countAnswers
        }
    }

    private fun getLong(): Long {
        // nextDouble is in [0, 1), so the product truncates to between 0 and 9899999998. Adding
        // 100000000 gives 100000000 to 9999999998, which is nine or ten digits. For example, 0.5
        // gives 4949999999 plus 100000000, which is 5049999999.
        return (Random().nextDouble() * 9899999999L).toLong() + 100000000L
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Info shows the rules dialog, and refresh restarts the session. Super is called for
            // every item.
            R.id.action_info -> showInfoDialog(R.layout.abc_info_dialog_remember_numbers).show()
            R.id.action_refresh -> refresh()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Hides the menu's third item on this screen.
        menu?.getItem(2)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    private fun refresh() {
        // Resets the score, streak and round count, but keeps countVisible and saves it to prefs
        // before the restart.
        showLoading()
        clearAllPin()
        countRight = 0
        countAnswers = 0
        scores = 0
        prefs?.countVisible = countVisible
        Handler().postDelayed({
            hideLoading()
            startRemember()
        }, 1500)
    }

    private fun setBackgroundBack() {
        // Removes slot backgrounds entirely; startRemember then sets them back to neutral.
        edtOne.background = null
        edtTwo.background = null
        edtThree.background = null
        edtFour.background = null
        edtFive.background = null
        edtSix.background = null
        edtSeven.background = null
        edtEight.background = null
        edtNine.background = null
    }

    private fun checkAnswer() {
        isRight = true
        // Compares each slot in play with the digit at the same index of rightAnswer and colours
        // it right or wrong. For example, with four slots, answer 1234, typed 1294 and a starting
        // score of 0, the score goes 1, 2, 1, 2, and isRight ends false.
        for (i in 0 until countVisible) {
            val char = rightAnswer[i]
            if (i == 0) {
                if (edtOne.text == char.toString()) {
                    scores++
                    edtOne.background = ContextCompat.getDrawable(this, R.drawable.right_rec)
                } else {
                    isRight = false
                    if (scores > 0) {
                        scores--
                    }
                    edtOne.background = ContextCompat.getDrawable(this, R.drawable.wrong_rec)
                }
            } else if (i == 1) {
                if (edtTwo.text == char.toString()) {
                    scores++
                    edtTwo.background = ContextCompat.getDrawable(this, R.drawable.right_rec)
                } else {
                    isRight = false
                    if (scores > 0) {
                        scores--
                    }
                    edtTwo.background = ContextCompat.getDrawable(this, R.drawable.wrong_rec)
                }
            } else if (i == 2) {
                if (edtThree.text == char.toString()) {
                    scores++
                    edtThree.background = ContextCompat.getDrawable(this, R.drawable.right_rec)
                } else {
                    isRight = false
                    if (scores > 0) {
                        scores--
                    }
                    edtThree.background = ContextCompat.getDrawable(this, R.drawable.wrong_rec)
                }
            } else if (i == 3) {
                if (edtFour.text == char.toString()) {
                    scores++
                    edtFour.background = ContextCompat.getDrawable(this, R.drawable.right_rec)
                } else {
                    isRight = false
                    if (scores > 0) {
                        scores--
                    }
                    edtFour.background = ContextCompat.getDrawable(this, R.drawable.wrong_rec)
                }
            } else if (i == 4) {
                if (edtFive.text == char.toString()) {
                    scores++
                    edtFive.background = ContextCompat.getDrawable(this, R.drawable.right_rec)
                } else {
                    isRight = false
                    if (scores > 0) {
                        scores--
                    }
                    edtFive.background = ContextCompat.getDrawable(this, R.drawable.wrong_rec)
                }
            } else if (i == 5) {
                if (edtSix.text == char.toString()) {
                    scores++
                    edtSix.background = ContextCompat.getDrawable(this, R.drawable.right_rec)
                } else {
                    isRight = false
                    if (scores > 0) {
                        scores--
                    }
                    edtSix.background = ContextCompat.getDrawable(this, R.drawable.wrong_rec)
                }
            } else if (i == 6) {
                if (edtSeven.text == char.toString()) {
                    scores++
                    edtSeven.background = ContextCompat.getDrawable(this, R.drawable.right_rec)
                } else {
                    isRight = false
                    if (scores > 0) {
                        scores--
                    }
                    edtSeven.background = ContextCompat.getDrawable(this, R.drawable.wrong_rec)
                }
            } else if (i == 7) {
                if (edtEight.text == char.toString()) {
                    scores++
                    edtEight.background = ContextCompat.getDrawable(this, R.drawable.right_rec)
                } else {
                    isRight = false
                    if (scores > 0) {
                        scores--
                    }
                    edtEight.background = ContextCompat.getDrawable(this, R.drawable.wrong_rec)
                }
            } else if (i == 8) {
                if (edtNine.text == char.toString()) {
                    scores++
                    edtNine.background = ContextCompat.getDrawable(this, R.drawable.right_rec)
                } else {
                    isRight = false
                    if (scores > 0) {
                        scores--
                    }
                    edtNine.background = ContextCompat.getDrawable(this, R.drawable.wrong_rec)
                }
            }
        }
        // A right round after a wrong streak first resets the streak to 0 and then counts 1. A
        // wrong round after a right streak of 2 goes to 0 and then -1.
        if (isRight) {
            if (countRight < 0) {
                countRight = 0
            }
            countRight++
        } else {
            if (countRight > 0) {
                countRight = 0
            }
            countRight--
        }
        // Counts the round even when it was wrong, so the session always lasts 16 checks.
        countAnswers++
        Log.e("Scores", String.format("Scores: %s, CountRight: %s, CountAnswers: %s", scores, countRight, countAnswers))
        tvScores.text = String.format("Scores: %s", scores)
    }

    private fun resetBack() {
        // Neutral background shown while digits are typed, before a round is checked.
        edtOne.background = ContextCompat.getDrawable(this, R.drawable.neutral_rec)
        edtTwo.background = ContextCompat.getDrawable(this, R.drawable.neutral_rec)
        edtThree.background = ContextCompat.getDrawable(this, R.drawable.neutral_rec)
        edtFour.background = ContextCompat.getDrawable(this, R.drawable.neutral_rec)
        edtFive.background = ContextCompat.getDrawable(this, R.drawable.neutral_rec)
        edtSix.background = ContextCompat.getDrawable(this, R.drawable.neutral_rec)
        edtSeven.background = ContextCompat.getDrawable(this, R.drawable.neutral_rec)
        edtEight.background = ContextCompat.getDrawable(this, R.drawable.neutral_rec)
        edtNine.background = ContextCompat.getDrawable(this, R.drawable.neutral_rec)
    }

    private fun setOnClickListeners() {
        btnOne.setOnClickListener(this)
        btnTwo.setOnClickListener(this)
        btnThree.setOnClickListener(this)
        btnFour.setOnClickListener(this)
        btnFive.setOnClickListener(this)
        btnSix.setOnClickListener(this)
        btnSeven.setOnClickListener(this)
        btnEight.setOnClickListener(this)
        btnNine.setOnClickListener(this)
        btnZero.setOnClickListener(this)
        btnBack.setOnClickListener(this)
    }

    //Вставляем цифру в пустой айдит
    private fun setText(s: String) {
        when {
            // Fills the first slot still showing the placeholder. Slots beyond countVisible are
            // never reached, because the answer is checked as soon as typedCount equals
            // countVisible.
            edtOne.text == "_" -> edtOne.text = s
            edtTwo.text == "_" -> edtTwo.text = s
            edtThree.text == "_" -> edtThree.text = s
            edtFour.text == "_" -> edtFour.text = s
            edtFive.text == "_" -> edtFive.text = s
            edtSix.text == "_" -> edtSix.text = s
            edtSeven.text == "_" -> edtSeven.text = s
            edtEight.text == "_" -> edtEight.text = s
            edtNine.text == "_" -> edtNine.text = s
        }
    }

    private fun clearAllPin() {
        // The placeholder is the marker that setText and backSpace use to find empty slots.
        // Calling resetBack here also removes any right or wrong colours.
        edtOne.text = "_"
        edtTwo.text = "_"
        edtThree.text = "_"
        edtFour.text = "_"
        edtFive.text = "_"
        edtSix.text = "_"
        edtSeven.text = "_"
        edtEight.text = "_"
        edtNine.text = "_"
        resetBack()
    }

    private fun backSpace() {
        // Keeps typedCount from going below zero when back is pressed with nothing typed.
        if (typedCount != 0) {
            typedCount--;
        }
        // Scans from the last slot back to the first and clears the first filled slot found. This
        // is the most recently typed digit, because slots fill left to right.
        if (edtNine.text != "_") {
            edtNine.text = "_"
        } else if (edtEight.text != "_") {
            edtEight.text = "_"
        } else if (edtSeven.text != "_") {
            edtSeven.text = "_"
        } else if (edtSix.text != "_") {
            edtSix.text = "_"
        } else if (edtFive.text != "_") {
            edtFive.text = "_"
        } else if (edtFour.text != "_") {
            edtFour.text = "_"
        } else if (edtThree.text != "_") {
            edtThree.text = "_"
        } else if (edtTwo.text != "_") {
            edtTwo.text = "_"
        } else if (edtOne.text != "_") {
            edtOne.text = "_"
        }
    }

    override fun onDestroy() {
        // Saves the slot count so the next session starts at the same length. After a finished
        // session this is 4, set in onSuccess.
        prefs?.countVisible = countVisible
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // typedCount counts typed digits, and Back lowers it in backSpace instead of raising it.
        // Nothing is counted while the number is on screen.
        if (v != btnBack && !isStart) {
            typedCount++;
        }
        if (!isStart) {
            when (v) {
                btnOne -> setText("1")
                btnTwo -> setText("2")
                btnThree -> setText("3")
                btnFour -> setText("4")
                btnFive -> setText("5")
                btnSix -> setText("6")
                btnSeven -> setText("7")
                btnEight -> setText("8")
                btnNine -> setText("9")
                btnZero -> setText("0")
                btnBack -> backSpace()
            }
        }
        // The check runs only on the tap that brings typedCount up to countVisible.
        if (typedCount == countVisible && !isStart) {
            checkAnswer()
            // The count has already been raised by checkAnswer, so rounds continue while it is 15
            // or less. The 16th check ends the session.
            if (countAnswers < 16) {
                // Blocks input until the next round's number has been shown and blanked.
                isStart = true
                // Leaves the right and wrong colours visible for 500 ms, then blanks the slots.
                // The next round starts at 1500 ms.
                Handler().postDelayed({
                    clearAllPin()
                }, 500)
                Handler().postDelayed({
                    setBackgroundBack()
                    startRemember()
                }, 1500)
            } else {
                // The current score is stored as rightCount, which is the field that getMaxValue
                // reads for the best score.
                rememberItem?.dateTime = System.currentTimeMillis()
                rememberItem?.maxVisible = maxVisible
                rememberItem?.rightCount = scores
                rememberItem?.let {
                    // Navigation happens only after a successful insert; on failure the stack
                    // trace is printed and the screen stays open.
                    orm?.insert(it, object : QueryCallback {
                        override fun onSuccess(type: DbOperation.Type) {
                            (this@RememberNumberActivity.applicationContext as App).isPassed = true
                            orm?.close()
                            // Resets the slot count so the next session starts at four slots;
                            // onDestroy then saves this value again.
                            countVisible = 4
                            prefs?.countVisible = 4
                            startActivity(Intent(this@RememberNumberActivity, RememberNumberResultsActivity::class.java))
                            finish()
                        }

                        override fun onFailure(type: DbOperation.Type, e: UnsupportedTypeException) {
                            e.printStackTrace()
                        }
                    })
                }
            }
        }
    }
}
