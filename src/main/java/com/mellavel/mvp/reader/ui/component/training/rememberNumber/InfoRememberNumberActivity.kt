/*
 * Shows the introduction screen for the remember-number exercise. The start button opens
 * RememberNumberActivity and finishes this screen, so going back skips it. The checkbox stores the
 * opposite of its checked state in prefs.isShowInfoRemember.
 */
package com.mellavel.mvp.reader.ui.component.training.rememberNumber

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.Button
import android.widget.CheckBox
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity
import kotterknife.bindView

class InfoRememberNumberActivity : BaseActivity() {

    private val chbShowAgain: CheckBox by bindView(R.id.chbShowAgain)
    private val btnStart: Button by bindView(R.id.btnStart)

    override fun getLayoutId(): Int = R.layout.activity_info_remember_number

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.remember_number)
        setTitle(title)
        setUpIconVisibility(true)
    }

    override fun initListeners() {
        btnStart.setOnClickListener {
            startActivity(Intent(this, RememberNumberActivity::class.java))
            finish()
        }
        // Ticking the box saves false, meaning the screen should not be shown again. If prefs is
        // null, nothing is saved.
        chbShowAgain.setOnCheckedChangeListener { _, isChecked -> prefs?.isShowInfoRemember = !isChecked }
    }

    override fun initPresenter() {

    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Removes every menu item, so this screen shows no options.
        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun initTypeface() {

    }
}
