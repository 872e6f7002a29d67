/*
 * Provides the shared lifecycle and toolbar plumbing for the app's screens. onCreate runs a fixed
 * sequence of prefs, layout, dependency hook, presenter, toolbar, listeners and fonts. It then
 * asks Appodeal to show an ad, shows a second ad type on a listed set of result and info screens
 * when one is loaded, and keeps the screen on. Views are bound optionally, so each helper does
 * nothing on a layout that lacks the toolbar, title or loading views. Subclasses supply the layout
 * and the init hooks, and the rest of the class offers dialogs, loading-overlay control and action
 * bar helpers.
 */
package com.mellavel.mvp.reader.ui.base

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.appodeal.ads.Appodeal
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.listeners.ActionBarView
import com.mellavel.mvp.reader.ui.base.listeners.BaseView
import com.mellavel.mvp.reader.ui.component.training.concentration.ConcentrationResultActivity
import com.mellavel.mvp.reader.ui.component.training.concentration.InfoConcentrationActivity
import com.mellavel.mvp.reader.ui.component.training.evenNumbers.EvenNumbersResultsActivity
import com.mellavel.mvp.reader.ui.component.training.evenNumbers.InfoEvenNumbersActivity
import com.mellavel.mvp.reader.ui.component.training.greenDotActivity.FinishScreenActivity
import com.mellavel.mvp.reader.ui.component.training.lineOfSight.InfoLineOfSightActivity
import com.mellavel.mvp.reader.ui.component.training.lineOfSight.SightResultActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.InfoNeuralActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.neuralResult.NeuralResultActivity
import com.mellavel.mvp.reader.ui.component.training.pairsOfWords.InfoPairsOfWordsActivity
import com.mellavel.mvp.reader.ui.component.training.pairsOfWords.PairsOfWordsResultsActivity
import com.mellavel.mvp.reader.ui.component.training.rememberNumber.InfoRememberNumberActivity
import com.mellavel.mvp.reader.ui.component.training.rememberNumber.RememberNumberResultsActivity
import com.mellavel.mvp.reader.ui.component.training.shultTable.InfoShultActivity
import com.mellavel.mvp.reader.ui.component.training.shultTable.shulteResults.ShulteResultsActivity
import com.mellavel.mvp.reader.ui.component.training.speedReading.FinishActivity
import com.mellavel.mvp.reader.ui.component.training.speedReading.InfoSpeedActivity
import com.mellavel.mvp.reader.util.CircularProgressBar
import com.mellavel.mvp.reader.util.Fonts
import com.mellavel.mvp.reader.util.Prefs
import kotterknife.bindOptionalView

abstract class BaseActivity : AppCompatActivity(), ActionBarView, BaseView {
    /**
     * Not assigned in this class; any value comes from a subclass.
     */
    protected var presenter: Presenter<*>? = null
    protected open var prefs: Prefs? = null
    val TAG = javaClass.simpleName
    /**
     * bindOptionalView yields null instead of throwing when the id is missing from the layout,
     * which is why every use below is null-checked.
     */
    private val titleView: TextView? by bindOptionalView(R.id.txt_toolbar_title)

    private val toolBar: Toolbar? by bindOptionalView(R.id.toolbar)

    private val rootLoading: ConstraintLayout? by bindOptionalView(R.id.rootLoading)

    private val grav: CircularProgressBar? by bindOptionalView(R.id.grav)
    var menu: android.view.Menu? = null

    /**
     * Layout resource id
     */
    abstract fun getLayoutId(): Int

    /**
     * Presenter's initialisation
     */
    abstract fun initPresenter()

    /**
     * Initialise listeners.
     */
    abstract fun initListeners()

    /**
     * Apply fonts to the views.
     */
    abstract fun initTypeface()

    /**
     * Creating Activity, connecting to Dagger and initialising a View
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = Prefs.getInstance(this)
        // Inflation must come before the steps below, because they and the optional bindings read
        // views from this layout.
        setContentView(getLayoutId())
        // Empty in this class, so injection happens only in subclasses that override it. It runs
        // before initPresenter so that the presenter can use injected objects.
        initializeDagger()
        initPresenter()
        initializeToolbar()
        initListeners()
        initTypeface()
        //Show banner
        Appodeal.show(this, 64)
        //Show Interstitial on some Result Activity
        if ((this is ShulteResultsActivity)
                || (this is NeuralResultActivity)
                || (this is RememberNumberResultsActivity)
                || (this is SightResultActivity)
                || (this is FinishActivity)
                || (this is PairsOfWordsResultsActivity)
                || (this is EvenNumbersResultsActivity)
                || (this is FinishScreenActivity)
                || (this is ConcentrationResultActivity)
                || (this is InfoConcentrationActivity)
                || (this is InfoShultActivity)
                || (this is InfoNeuralActivity)
                || (this is InfoRememberNumberActivity)
                || (this is InfoLineOfSightActivity)
                || (this is InfoSpeedActivity)
                || (this is InfoPairsOfWordsActivity)
                || (this is InfoEvenNumbersActivity)) {
            // The second ad is shown only if it is already loaded when the screen is created;
            // otherwise nothing is shown and this code does not retry.
            if (Appodeal.isLoaded(3)) {
                Appodeal.show(this, 3)
            }
        }
        //keep the Screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Запуск анимации загрузки
     */
    fun showLoading() {
        // The overlay appears at once. The progress animation to 100 over 500 ms is posted on
        // rootLoading 400 ms later, so it never runs on a layout that has grav but no rootLoading.
        rootLoading?.visibility = View.VISIBLE
        if (grav != null) {
            rootLoading?.postDelayed({ grav?.setProgressValueWithAnimation(100F, 500) }, 400)
        }
    }

    /**
     * Скрываем крутилку
     */
    fun hideLoading() {
        // Hiding is immediate, and the ring is reset to 0 after 400 ms, so a later showLoading
        // animates from 0 again.
        rootLoading?.visibility = View.GONE
        if (grav != null) {
            rootLoading?.postDelayed({ grav?.setProgressValue(0F) }, 400)
        }
    }

    open fun initializeDagger() {

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        // Keeps the inflated menu for later access; it stays null until the framework calls this
        // method.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu)
    }

    private fun initializeToolbar() {
        // Screens without a toolbar view keep whatever action bar the theme gives. When there is
        // one, its title is cleared because setTitle writes to titleView instead.
        if (toolBar != null) {
            setSupportActionBar(toolBar)
            supportActionBar?.setTitle("")
        }
    }

    /**
     * Set up the back button icon drawable.
     */
    fun setUpIcon(iconRes: Int) {
        supportActionBar?.setHomeAsUpIndicator(iconRes)
    }

    /**
     * Hide or Show AppBar with animation.
     */
    private fun hideAppBar(hide: Boolean) {
        if (hide) {
            supportActionBar?.hide()
        } else {
            supportActionBar?.show()
        }
    }

    /**
     * Show Material Dialog with message in AppCompat theme.
     * @param msg message for info dialog
     * @return material design AlertDialog with setting.
     */
    fun showInfoDialog(msg: String): AlertDialog {
        // The dialog is built but not shown, so callers must call show() on it. With no listener,
        // OK just dismisses it.
        return AlertDialog.Builder(this)
                .setMessage(msg)
                .setTitle(getString(R.string.info))
                .setPositiveButton("OK", null)
                .create()
    }

    /**
     * Show Material Dialog with message in AppCompat theme.
     * @param layoutId layout message for info dialog
     * @return material design AlertDialog with setting.
     */
    fun showInfoDialog(layoutId: Int): AlertDialog {
        return AlertDialog.Builder(this)
                .setView(LayoutInflater.from(this)?.inflate(layoutId, null))
                .setTitle(getString(R.string.info))
                .setPositiveButton("OK", null)
                .create()
    }

    /**
     * Unlike the other overloads, OK calls cancel(), so the cancel listener fires for the button
     * as well as for back presses and outside touches.
     */
    fun showInfoDialog(layoutId: Int, cancelListener: DialogInterface.OnCancelListener): AlertDialog {
        return AlertDialog.Builder(this)
                .setView(LayoutInflater.from(this)?.inflate(layoutId, null))
                .setOnCancelListener(cancelListener)
                .setTitle(getString(R.string.info))
                .setPositiveButton("OK") { dialog, _ -> dialog.cancel() }
                .create()
    }

    /**
     * Set up the back button icon Visible or invisible.
     */
    override fun setUpIconVisibility(visible: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(visible)
    }

    /**
     * @return ActionBar height
     */
    @SuppressLint("ObsoleteSdkInt")
    protected fun getActionBarHeight(): Int {
        // Requires an action bar. Before layout its height is 0, so the theme's actionBarSize is
        // converted to pixels instead; if that attribute does not resolve, 0 is returned.
        var actionBarHeight = supportActionBar!!.height
        if (actionBarHeight != 0) {
            return actionBarHeight
        }
        val tv = TypedValue()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
            }
        } else {
            // Older platforms resolve the AppCompat attribute instead of the framework one.
            if (theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
            }
        }
        return actionBarHeight
    }

    /**
     * Set up the fixed title on the toolbar.
     */
    override fun setTitle(titleKey: String) {
        // The text and Roboto medium font go to the custom titleView, not the action bar's own
        // title. Nothing changes when there is no action bar or titleView.
        if (supportActionBar != null) {
            titleView?.text = titleKey
            titleView?.typeface = Fonts.Roboto.medium(this)
        }
    }

    /**
     * Change the subtitle on the fly. Subtitle changes on toolbar.
     */
    override fun setSubTitle(subTitle: String) {
        supportActionBar?.setSubtitle(subTitle)
    }

    /**
     * Set up the back button click to onBackPressed().
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home is routed to onBackPressed, and the superclass call still runs for every item, so
        // its result is what the framework receives.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
