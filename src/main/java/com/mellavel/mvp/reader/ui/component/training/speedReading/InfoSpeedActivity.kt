/*
 * Introductory screen shown before a speed reading session. Pressing start opens
 * SpeedReadingActivity and closes this screen. A checkbox records whether the screen should appear
 * again, and the options menu is cleared so no items show.
 */
package com.mellavel.mvp.reader.ui.component.training.speedReading

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.Button
import android.widget.CheckBox
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity

class InfoSpeedActivity : BaseActivity() {
    override fun initTypeface() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_info_speed
    }

    override fun initPresenter() {}
    private val chbShowAgain by lazy { findViewById<CheckBox>(R.id.chbShowAgain) as CheckBox }
    private val btnStart by lazy { findViewById<Button>(R.id.btnStart) as Button }
    override fun initListeners() {
        btnStart.setOnClickListener {
            startActivity(Intent(this, SpeedReadingActivity::class.java))
            finish()
        }

        // The flag is stored inverted: checking the box sets isShowInfoSpeed to false and
        // unchecking sets it back to true. With no prefs object, nothing is saved.
        chbShowAgain.setOnCheckedChangeListener { _, check -> prefs?.isShowInfoSpeed = !check }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.speed_reading))
        setUpIconVisibility(true)
    }


    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }
}
