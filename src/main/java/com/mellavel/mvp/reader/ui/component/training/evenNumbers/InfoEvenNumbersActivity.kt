/*
 * Shows the introduction screen for the even-numbers training, where the start button opens
 * EvenNumbersActivity and closes this screen. The checkbox stores whether this introduction should
 * appear again, and the options menu is emptied each time it is prepared.
 */
package com.mellavel.mvp.reader.ui.component.training.evenNumbers

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.Button
import android.widget.CheckBox
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity
import kotterknife.bindView

class InfoEvenNumbersActivity : BaseActivity() {

    private val chbShowAgain: CheckBox by bindView(R.id.chbShowAgain)

    private val btnStart: Button by bindView(R.id.btnStart)

    override fun getLayoutId(): Int = R.layout.activity_info_even_numbers

    override fun initTypeface() {

    }

    override fun initListeners() {
        btnStart.setOnClickListener {
            startActivity(Intent(this, EvenNumbersActivity::class.java))
            finish()
        }


        // A checked box means the screen should not be shown again, so the stored flag is the
        // inverse, and unchecking the box sets it back to true.
        chbShowAgain.setOnCheckedChangeListener { _, isChecked -> prefs?.isShowInfoEvenNumbers = !isChecked }
    }

    override fun initPresenter() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.even_numbers))
        setUpIconVisibility(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Removes every menu item so this screen shows no options.
        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }
}
