/*
 * Shows the intro screen for the pairs-of-words training before a round starts. The start button
 * opens PairsOfWordsActivity and finishes this screen, so Back does not return here. The checkbox
 * stores the inverse of its state in prefs.isShowInfoPairs.
 */
package com.mellavel.mvp.reader.ui.component.training.pairsOfWords

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.Button
import android.widget.CheckBox
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity

class InfoPairsOfWordsActivity : BaseActivity() {

    private val chbShowAgain by lazy { findViewById<CheckBox>(R.id.chbShowAgain) }
    private val btnStart by lazy { findViewById<Button>(R.id.btnStart) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.pairs_of_words))
        setUpIconVisibility(true)
    }

    override fun initListeners() {
        btnStart.setOnClickListener {
            startActivity(Intent(this, PairsOfWordsActivity::class.java))
            finish()
        }
        // Checked means do not show again, so the stored flag is false; the safe call skips the
        // write when prefs is null.
        chbShowAgain.setOnCheckedChangeListener { _, isChecked -> prefs?.isShowInfoPairs = !isChecked }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Clearing the menu leaves this screen with no option items.
        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_info_pairs_of_words
    }

    override fun initTypeface() {}
    override fun initPresenter() {}
}
