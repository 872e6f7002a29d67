/*
 * Hosts a libGDX ConcentrationGame inside a support fragment and lets the hosting activity pause
 * or resume it through the ConcentrationInteractor callback.
 */
package com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.mellavel.mvp.reader.ui.component.training.concentration.ConcentrationNewActivity

class ConcentrationLauncher : AndroidFragmentApplication(), ConcentrationNewActivity.ConcentrationInteractor {
    /**
     * Assigned only in onCreateView, so setPauseStatus called before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var concentrationAppAdapter: ConcentrationGame

    override fun setPauseStatus(paused: Boolean) {
        if (paused) concentrationAppAdapter.pause()
        else concentrationAppAdapter.resume()
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val config = AndroidApplicationConfiguration()
        // Keeps the system status bar visible over the game view.
        config.hideStatusBar = false
        concentrationAppAdapter = ConcentrationGame()
        // Wraps the game in an Android view that becomes the fragment's content.
        return initializeForView(concentrationAppAdapter, config)
    }

    companion object {
        fun newInstance(): Fragment {
            return ConcentrationLauncher()
        }
    }
}
