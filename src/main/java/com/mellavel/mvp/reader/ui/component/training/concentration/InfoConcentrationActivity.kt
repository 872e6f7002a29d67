/*
 * Shows instructions before a concentration exercise: the start button opens
 * ConcentrationNewActivity and closes this screen, and the checkbox records in prefs whether the
 * info should appear again. The options menu is cleared, so no actions show here.
 */
package com.mellavel.mvp.reader.ui.component.training.concentration

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity
import kotterknife.bindView

class InfoConcentrationActivity: BaseActivity(){


    override fun getLayoutId(): Int = R.layout.activity_info_concentration

    override fun initTypeface() {

    }

    override fun initPresenter() {

    }

    override fun initListeners() {
        btnStart.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@InfoConcentrationActivity, ConcentrationNewActivity::class.java))
                // Finishing takes the info screen off the back stack, so going back from the
                // exercise does not return here.
                finish()
            }
        })

        chbShowAgain.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The stored flag is the inverse of the box: ticking it saves false, meaning the
                // info screen is not to be shown again.
                prefs?.isShowInfoConcentration = !isChecked
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.concentration))
        setUpIconVisibility(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }


    private val chbShowAgain: CheckBox by bindView(R.id.chbShowAgain)

    private val btnStart: Button by bindView(R.id.btnStart)

}
