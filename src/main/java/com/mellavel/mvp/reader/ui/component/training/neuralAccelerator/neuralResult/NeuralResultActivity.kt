/*
 * Shows the result screen at the end of a neural accelerator exercise. The launching intent says
 * which exercise ran (TYPE) and, for the training page, which step (CURRENT). Next only closes the
 * screen. The refresh action maps the stored type back to its activity, starts it again and then
 * closes this screen. The info action opens the description screen and leaves this one open.
 */
package com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.neuralResult

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.flashWords.FlashWordsFirstActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.flashWords.FlashWordsThreeActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.flashWords.FlashWordsTwoActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.neuralDescription.NeuralDescriptionActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.startPage.NeuralAcceleratorStartActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.trainingPage.NeuralTrainingPageActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.wordsBlock.WordsBlockActivity
import com.mellavel.mvp.reader.util.Fonts

import kotterknife.bindView

class NeuralResultActivity : BaseActivity() {


    companion object {
        /**
         * These are the intent extra keys the launcher must set; if an extra is missing it reads
         * as 0, which refresh treats as the training page at step 0.
         */
        val TYPE = "TYPE"
        val CURRENT = "CURRENT"
    }

    private val btnNext: Button by bindView(R.id.btnNext)
    private val tvDurationLabel: TextView by bindView(R.id.tvDurationLabel)
    private val tvDuration: TextView by bindView(R.id.tvDuration)

    /**
     * Refresh reads type as 0 for the training page, 1 to 3 for the three flash words exercises
     * and 4 for the words block; any other value starts nothing and only finishes this screen.
     */
    private var type = 0
    private var current = 0

    override fun initTypeface() {
        btnNext.typeface = Fonts.Roboto.regular(this)
        tvDurationLabel.typeface = Fonts.Roboto.regular(this)
        tvDuration.typeface = Fonts.Roboto.regular(this)
    }

    override fun initPresenter() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_neural_result
    }

    override fun initListeners() {
        btnNext.setOnClickListener {
            finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpIconVisibility(true)
        setTitle(getString(R.string.neural_accelerator))
        // Both values are read once in onCreate and kept for the refresh action.
        type = intent.getIntExtra(TYPE, 0)
        current = intent.getIntExtra(CURRENT, 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_info) {
            val intent = Intent(this, NeuralDescriptionActivity::class.java)
            startActivity(intent)
        } else if (id == R.id.action_refresh) {
            // For example, type 2 restarts FlashWordsTwoActivity, and type 0 with current 3
            // reopens the training page with CURRENT_STEP 3.
            when (type) {
                0 -> {
                    // it means that its NeuralTrainingActivity
                    val intent = Intent(this, NeuralTrainingPageActivity::class.java)
                    intent.putExtra(NeuralAcceleratorStartActivity.CURRENT_STEP, current)
                    startActivity(intent)
                }
                1 -> startActivity(Intent(this, FlashWordsFirstActivity::class.java))
                2 -> startActivity(Intent(this, FlashWordsTwoActivity::class.java))
                3 -> startActivity(Intent(this, FlashWordsThreeActivity::class.java))
                4 -> startActivity(Intent(this, WordsBlockActivity::class.java))
            }
            // Finishing after the start means pressing back from the restarted exercise does not
            // return to this old result screen.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // This hides the third menu item, so the menu must hold at least three items.
        menu?.getItem(2)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }
}
