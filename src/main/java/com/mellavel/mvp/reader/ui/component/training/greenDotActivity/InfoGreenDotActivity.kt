/*
 * Shows an introduction screen before the green dot training. Start opens GreenDotActivity and
 * closes this screen. The checkbox stores in prefs whether the introduction should appear again,
 * and the options menu is emptied so that no action items appear here.
 */
package com.mellavel.mvp.reader.ui.component.training.greenDotActivity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.Button
import android.widget.CheckBox

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity

import kotterknife.bindView

class InfoGreenDotActivity : BaseActivity() {
    private val chbShowAgain: CheckBox by bindView(R.id.chbShowAgain)
    private val btnStart: Button by bindView(R.id.btnStart)

    override fun getLayoutId(): Int = R.layout.activity_info_green_dot

    override fun initPresenter() {

    }

    override fun initListeners() {
        btnStart.setOnClickListener {
            startActivity(Intent(this@InfoGreenDotActivity, GreenDotActivity::class.java))
            finish()
        }
        // A checked box means "do not show again", so the stored flag is its negation: checking
        // stores false and unchecking stores true. Nothing is stored while prefs is null.
        chbShowAgain.setOnCheckedChangeListener { buttonView, isChecked ->
            if (prefs != null) {
                prefs!!.isShowInfoGreenDot = !isChecked
            }
        }
    }

    override fun initTypeface() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setUpIconVisibility(true)

        setTitle(getString(R.string.green_dot))

    }

    /**
     * The menu is cleared each time it is prepared, so any items added by the base class do not
     * show on this screen.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }
}
