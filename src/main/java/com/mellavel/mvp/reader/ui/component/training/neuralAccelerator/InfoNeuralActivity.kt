/*
 * Explains the neural accelerator before training begins and leads to its start screen. The start
 * button opens that screen and closes this one, and the checkbox writes to preferences whether
 * this screen is shown again. The title is set on creation, and the options menu is emptied each
 * time it is prepared.
 */
package com.mellavel.mvp.reader.ui.component.training.neuralAccelerator

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.Button
import android.widget.CheckBox
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.startPage.NeuralAcceleratorStartActivity

class InfoNeuralActivity: BaseActivity() {

    private val chbShowAgain: CheckBox
        get() = findViewById(R.id.chbShowAgain)

    private val btnStart: Button
        get() = findViewById(R.id.btnStart)

    override
    fun getLayoutId(): Int {
        return R.layout.activity_info_neural
    }

    override
    fun initPresenter() {

    }

    override
    fun initListeners() {

        btnStart.setOnClickListener {
            startActivity(Intent(this, NeuralAcceleratorStartActivity::class.java))
            // Finishing keeps this screen off the back stack once training starts.
            finish()
        }

        // Checking the box means "don't show again", so the stored flag is the inverse of the
        // check state.
        chbShowAgain.setOnCheckedChangeListener { buttonView, isChecked ->
            prefs?.isShowInfoNeural = !isChecked
        }
    }

    override
    fun initTypeface() {

    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(getString(R.string.neural_accelerator))
        setUpIconVisibility(true)
    }

    override
    fun onPrepareOptionsMenu(menu: Menu?): Boolean {

        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }
}
