/*
 * Settings screen for the green dot training, where the user picks a session duration from five
 * choices. The chosen position is saved in Prefs.greenTimeItem as an index, not as minutes.
 * FinishScreenActivity reads that index back and maps it to a label in the same order. Tapping
 * llDuration opens the picker. The menu can restart GreenDotActivity after broadcasting the
 * "finish_a" action, or show the green dot info dialog.
 */
package com.mellavel.mvp.reader.ui.component.training.greenDotActivity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.util.Prefs
import kotterknife.bindView

class DotSettingsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_dot_settings_activiy

    private val llDuration: LinearLayout by bindView(R.id.llDuration)

    override fun initTypeface() {}

    override fun initListeners() {
        llDuration.setOnClickListener {showDialog()}
    }

    override fun initPresenter() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setUpIconVisibility(true)
        setUpIcon(R.drawable.ic_close_white_24dp)

        setTitle(getString(R.string.green_dot))
    }

    private fun showDialog() {
        // The array order defines the stored index: picking "20 min" saves 2. It must stay in step
        // with setProg in FinishScreenActivity.
        val list =  arrayOf(
                "10 min",
                "15 min",
                "20 min",
                "30 min",
                "60 min")

        // The saved index preselects the current choice. A tap saves at once and closes the
        // dialog, so the OK button, which has a null listener, only dismisses it.
        AlertDialog.Builder(this).setSingleChoiceItems(list, Prefs.getInstance(this).greenTimeItem)
                { dialog, which -> Prefs.getInstance(this).greenTimeItem = which
                            dialog.dismiss()}
                .setPositiveButton("OK", null)
                .create()
                .show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.action_refresh -> {
                // Ask the running training screens to close before restarting
                val intent = Intent()
                intent.action = "finish_a"
                sendBroadcast(intent)
                startActivity(Intent(this, GreenDotActivity::class.java))
                // Finishing this screen keeps it off the back stack behind the new
                // GreenDotActivity.
                finish()
            }

            R.id.action_info -> {
                showInfoDialog(R.layout.abc_info_dialog_green_dot).show()
            }
        }

        // Both handled cases still fall through to the superclass, which receives every item.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Hides the item at index 2 on this screen whenever the menu is not empty.
        if (menu != null && menu.size() > 0) menu.getItem(2)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

}
