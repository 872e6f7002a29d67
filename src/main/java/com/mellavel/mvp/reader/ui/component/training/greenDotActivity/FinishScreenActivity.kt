/*
 * End screen of a green dot session. It shows the duration label for the index saved in
 * Prefs.greenTimeItem and offers a menu to restart, open settings or show info. Restart broadcasts
 * the "finish_a" action before launching a fresh GreenDotActivity. Settings launches
 * GreenDotActivity with DotSettingsActivity on top of it. Both paths finish this screen.
 */
package com.mellavel.mvp.reader.ui.component.training.greenDotActivity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.util.Prefs
import kotterknife.bindView

class FinishScreenActivity : BaseActivity() {

    private val tvDuration: TextView by bindView(R.id.tvDuration)

    override fun getLayoutId(): Int = R.layout.activity_finish_screen

    override fun initTypeface() {}

    override fun initListeners() {}

    override fun initPresenter() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setUpIconVisibility(true)

        setTitle(getString(R.string.green_dot))

        // The preference is read once here, so the label reflects the value saved when the screen
        // was created.
        setProg(Prefs.getInstance(this).greenTimeItem)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            R.id.action_refresh -> {
                // Ask the running training screens to close before restarting
                val intent = Intent()
                intent.action = "finish_a"
                sendBroadcast(intent)
                startActivity(Intent(this, GreenDotActivity::class.java))
                finish() }

            // In startActivities the last intent is the one shown, so settings appear with
            // GreenDotActivity beneath them. Back from settings then returns to the training and
            // not to this finished screen.
            R.id.action_settings -> {startActivities(arrayOf(Intent(this, GreenDotActivity::class.java), Intent(this, DotSettingsActivity::class.java)))
                finish()}

            R.id.action_info -> {showInfoDialog(R.layout.abc_info_dialog_green_dot).show()}
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Hides the item at index 2, as DotSettingsActivity does.
        if (menu != null && menu.size() > 0) menu.getItem(2)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Uses the same index order as the settings dialog: 4 shows "60 min". Any index outside 0 to 4
     * matches no branch and leaves the layout's text unchanged.
     */
    private fun setProg(i: Int) {
        when(i) {
            0 -> tvDuration.text = "10 min"
            1 -> tvDuration.text = "15 min"
            2 -> tvDuration.text = "20 min"
            3 -> tvDuration.text = "30 min"
            4 -> tvDuration.text = "60 min"
        }
    }

}
