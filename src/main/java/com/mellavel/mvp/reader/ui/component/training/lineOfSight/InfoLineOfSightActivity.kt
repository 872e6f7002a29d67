/*
 * Shows an introductory screen for the line-of-sight exercise before the exercise itself starts,
 * with a checkbox whose state is saved as a preference and a start button that opens the exercise.
 * The BaseActivity hooks supply the layout and register both listeners.
 */
package com.mellavel.mvp.reader.ui.component.training.lineOfSight

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.Button
import android.widget.CheckBox
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity
import kotterknife.bindView

class InfoLineOfSightActivity : BaseActivity() {

    private val chbShowAgain: CheckBox by bindView(R.id.chbShowAgain)
    private val btnStart: Button by bindView(R.id.btnStart)

    override fun getLayoutId() = R.layout.activity_info_line_of_sight

    override fun initPresenter() {}

    override fun initTypeface() {}

    override fun initListeners() {
        // finish() runs right after launching the exercise, so pressing back there does not return
        // to this info screen.
        btnStart.setOnClickListener {
            startActivity(Intent(this, LineOfSightActivity::class.java))
            finish()
        }

        // A checked box means the user wants to skip this screen, so the flag is stored inverted;
        // if prefs is null the change is not saved.
        chbShowAgain.setOnCheckedChangeListener { _, isChecked ->
            prefs?.isShowInfoLineOfSight = !isChecked
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.line_of_sight))
        setUpIconVisibility(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Menu items are removed before the base call, so this screen opens with an empty options
        // menu.
        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }

}
