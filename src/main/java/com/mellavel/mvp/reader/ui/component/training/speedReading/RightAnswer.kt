/*
 * Shows a six-choice answer screen for a speed reading round, taking six words and the index of
 * the correct one from the launching Intent. onCreate puts the words on the buttons and shows the
 * stored speed. Once initListeners has registered the buttons, each click goes through onClick to
 * checkAnswer with its 0–5 position. checkAnswer adjusts, colors and saves the speed in Prefs,
 * removes the listeners so only one answer counts, then closes the screen after 1.5 seconds.
 */
package com.mellavel.mvp.reader.ui.component.training.speedReading

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.util.Prefs
import kotterknife.bindView

class RightAnswer : BaseActivity(), View.OnClickListener {

    /**
     * Zero-based position of the correct word among the six buttons; stays 0 if the RIGHT_WORD
     * extra is absent.
     */
    private var rightIndex: Int = 0

    override fun initPresenter() {}
    override fun initTypeface() {}

    private val tvSpeedLabel: TextView by bindView(R.id.tvSpeedLabel)
    private val tvSpeedCount: TextView by bindView(R.id.tvSpeedCount)

    private val btnOne: Button by bindView(R.id.btnOne)
    private val btnTwo: Button by bindView(R.id.btnTwo)
    private val btnThree: Button by bindView(R.id.btnThree)
    private val btnFour: Button by bindView(R.id.btnFour)
    private val btnFive: Button by bindView(R.id.btnFive)
    private val btnSix: Button by bindView(R.id.btnSix)

    companion object {
        private val LIST = "LIST"
        private val RIGHT_WORD = "RIGHT_WORD"

        // The list needs at least six entries because setTextToButtons reads indexes 0 to 5, and
        // rightWord must use the same zero-based button order.
        fun newInstance(context: Context, listWords: ArrayList<String>, rightWord: Int): Intent {
            val intent = Intent(context, RightAnswer::class.java)
            intent.putExtra(LIST, listWords)
            intent.putExtra(RIGHT_WORD, rightWord)
            return intent
        }
    }


    /**
     * Positions match the order in which setTextToButtons fills the buttons; clicks from any other
     * view fall through and do nothing.
     */
    override fun onClick(v: View?) {
        when {
            v == btnOne -> checkAnswer(0)
            v == btnTwo -> checkAnswer(1)
            v == btnThree -> checkAnswer(2)
            v == btnFour -> checkAnswer(3)
            v == btnFive -> checkAnswer(4)
            v == btnSix -> checkAnswer(5)
        }
    }

    override fun initListeners() {
        btnOne.setOnClickListener(this)
        btnTwo.setOnClickListener(this)
        btnThree.setOnClickListener(this)
        btnFour.setOnClickListener(this)
        btnFive.setOnClickListener(this)
        btnSix.setOnClickListener(this)
    }


    /**
     * Example: a stored speed of 300 becomes 350 in green on a right answer and 250 in red on a
     * wrong one, while a stored 100 stays 100 on a wrong answer.
     */
    private fun checkAnswer(answer: Int) {
        var speedInt = Prefs.getInstance(this).speedReading
        if (answer == rightIndex) {
            speedInt += 50
            tvSpeedCount.text = speedInt.toString()
            tvSpeedCount.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
        } else {
            // 100 is the lowest speed
            if (speedInt != 100) speedInt -= 50
            tvSpeedCount.text = speedInt.toString()
            tvSpeedCount.setTextColor(ContextCompat.getColor(this, R.color.colorRed))
        }
        Prefs.getInstance(this).speedReading = speedInt
        // Clearing the listeners stops further taps from changing the speed again during the delay
        // before the screen closes.
        clearListeners()
        // Set to true after every answer, whether it was right or wrong.
        Prefs.getInstance(this).flagIsBackSpeed = true

        //finish
        Handler().postDelayed({
            finish()
        }, 1500)
    }

    private fun clearListeners() {
        btnOne.setOnClickListener(null)
        btnTwo.setOnClickListener(null)
        btnThree.setOnClickListener(null)
        btnFour.setOnClickListener(null)
        btnFive.setOnClickListener(null)
        btnSix.setOnClickListener(null)
    }

    override fun getLayoutId(): Int = R.layout.activity_right_answer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setUpIconVisibility(true)
        val title = getString(R.string.speed_reading)
        setTitle(title)

        if (intent != null) {
            rightIndex = intent.getIntExtra(RIGHT_WORD, 0)
            val list = intent.getStringArrayListExtra(LIST)
            setTextToButtons(rightIndex, list)
        }

        // Shows the saved speed before any answer, so checkAnswer's change is visible against it.
        val speedInt = Prefs.getInstance(this).speedReading
        tvSpeedCount.text = speedInt.toString()
    }

    private fun setTextToButtons(rightIndex: Int, list: ArrayList<String>) {
        btnOne.text = list[0]
        btnTwo.text = list[1]
        btnThree.text = list[2]
        btnFour.text = list[3]
        btnFive.text = list[4]
        btnSix.text = list[5]
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Hides the menu item at position 2, whichever item the menu resource places there.
        menu?.getItem(2)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_info -> {
                showInfoDialog(R.layout.abc_info_dialog_speed_reading).show()
            }
            R.id.action_refresh -> {
                // Finishing here replaces this screen with a new round, so the old answer screen
                // does not stay behind it.
                startActivity(SpeedReadingActivity.newInstance(this))
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
