/*
 * Shows the neural accelerator description screen; the base activity supplies its layout, and here
 * it only sets the title and a close icon and keeps the options menu empty.
 */
package com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.neuralDescription

import android.os.Bundle
import android.view.Menu

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity

class NeuralDescriptionActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.neural_accelerator))
        setUpIconVisibility(true)
        setUpIcon(R.drawable.ic_close_white_24dp)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The menu is emptied on every preparation before delegating, so this screen never shows
        // toolbar actions.
        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun initTypeface() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_neural_description
    }

    override fun initPresenter() {

    }

    override fun initListeners() {

    }
}
