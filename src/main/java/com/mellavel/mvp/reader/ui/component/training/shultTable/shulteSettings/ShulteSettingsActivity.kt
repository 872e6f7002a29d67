/*
 * Hosts the Shulte table settings screen. On creation it sets the title, shows the up icon and
 * places a ShulteSettingsFragment into the R.id.content container. Both menu callbacks clear the
 * menu, so no option items appear.
 */
package com.mellavel.mvp.reader.ui.component.training.shultTable.shulteSettings

import android.os.Bundle
import android.view.Menu
import android.widget.FrameLayout
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseActivity

open class ShulteSettingsActivity : BaseActivity() {
    override fun initTypeface() {}
    val content by lazy { findViewById<FrameLayout>(R.id.content) as FrameLayout }
    override fun initListeners() {}
    override fun initPresenter() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.settings))
        setUpIconVisibility(true)
        // PreferenceFragment is an android.app fragment, so it needs the platform fragmentManager;
        // replace keeps a single fragment in the container when the activity is recreated.
        fragmentManager.beginTransaction()
                .replace(R.id.content, ShulteSettingsFragment())
                .commit()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        return super.onCreateOptionsMenu(menu)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_shulte_settings
    }
}
