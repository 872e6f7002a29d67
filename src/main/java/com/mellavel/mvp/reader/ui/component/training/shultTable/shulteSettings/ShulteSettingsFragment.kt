/*
 * Preference screen for the Shulte table, built on creation by inflating the R.xml.shulte_settings
 * resource into a platform PreferenceFragment.
 */
package com.mellavel.mvp.reader.ui.component.training.shultTable.shulteSettings

import android.os.Bundle
import android.preference.PreferenceFragment
import com.mellavel.mvp.reader.R

class ShulteSettingsFragment : PreferenceFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.shulte_settings)
    }
}
