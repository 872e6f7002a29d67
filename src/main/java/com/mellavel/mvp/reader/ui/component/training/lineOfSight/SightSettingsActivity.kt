/*
 * Lets the user pick a board size and a field type for the line-of-sight training. Each row opens
 * a single-choice dialog, and the dialog writes the tapped index straight into the matching Prefs
 * value. prefs is assigned in onCreate, and the click listeners only read it when tapped, after
 * that assignment.
 */
package com.mellavel.mvp.reader.ui.component.training.lineOfSight

import android.app.AlertDialog
import android.os.Bundle
import android.view.Menu
import android.widget.LinearLayout

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.util.Prefs

import kotterknife.bindView

class SightSettingsActivity : BaseActivity() {

    private val llBoardSize: LinearLayout by bindView(R.id.llBoardSize)
    private val llFieldType: LinearLayout by bindView(R.id.llFieldType)

    override fun getLayoutId(): Int {
        return R.layout.activity_sight_settings
    }

    override fun initPresenter() {
    }

    override fun initTypeface() {

    }

    override fun initListeners() {
        llBoardSize.setOnClickListener {
            // The dialog opens with the saved boardSize preselected. The stored value is the array
            // position: 0 Small, 1 Medium, 2 Big.
            showSingleDialog(
                    arrayOf(
                            "Small",
                            "Medium",
                            "Big"
                    ),
                    true,
                    prefs?.boardSize!!
            )
        }

        llFieldType.setOnClickListener {
            // fieldType is stored as 0 for the 4-point field or 1 for the 8-point field.
            showSingleDialog(arrayOf("Small (4 Points)", "Big (8 Points)"), false, prefs!!.fieldType)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.line_of_sight))
        setUpIcon(R.drawable.ic_close_white_24dp)
        setUpIconVisibility(true)
        prefs = Prefs.getInstance(this)
    }

    private fun showSingleDialog(items: Array<String>, isSize: Boolean, cnt: Int) {
        AlertDialog.Builder(this).
                setSingleChoiceItems(items, cnt) { dialogInterface, i ->
                    if (isSize) {
                        prefs?.boardSize = i
                    } else {
                        prefs?.fieldType = i
                    }
                    dialogInterface.dismiss()
                }.
                setPositiveButton("OK", null).
                create().
                show()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Clearing the menu leaves no action items on this screen.
        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }
}
