/*
 * Shows the intro screen for the Schulte table exercise and opens the table screen when the start
 * button is pressed. It finishes itself at that point, so Back does not return here. The checkbox
 * stores the opposite of its state in the preference that says whether this screen should be shown
 * again.
 */
package com.mellavel.mvp.reader.ui.component.training.shultTable

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.Button
import android.widget.CheckBox
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.training.shultTable.shulteNew.ShultTableActivity
import kotterknife.bindView

class InfoShultActivity :BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_info_shult

    private val chbShowAgain by bindView<CheckBox>(R.id.chbShowAgain)
    private val btnStart by bindView<Button>(R.id.btnStart)

    override fun initTypeface() {}

    override fun initListeners() {
        btnStart.setOnClickListener{
            startActivity(Intent(this, ShultTableActivity::class.java))
            finish()
        }
        // Checking the box stores false, meaning the screen is not shown again. If prefs is null,
        // nothing is written.
        chbShowAgain.setOnCheckedChangeListener { _, isChecked ->
            prefs?.isShowInfoShult = !isChecked
        }
    }

    override fun initPresenter() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.shulte_table))
        setUpIconVisibility(true)
    }
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The menu is emptied before the base class prepares it, so items from earlier inflation
        // are not shown on this screen.
        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }
}
