/*
 * Base fragment that ties dependency injection and a presenter to the fragment lifecycle. onCreate
 * runs initializeDagger, then initializePresenter, then retains the instance. onCreateView
 * inflates getLayoutId() and passes the fragment arguments to the presenter. onActivityCreated
 * sets up the optional toolbar, then calls initListeners and initTypeface. onStart and onStop
 * switch the presenter's view-alive flag on and off. Subclasses are expected to assign presenter
 * in initializePresenter; while it stays null, every presenter call here is skipped through the
 * safe call.
 */
package com.mellavel.mvp.reader.ui.base

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.listeners.BaseView
import com.mellavel.mvp.reader.util.Fonts

import kotterknife.bindOptionalView

abstract class BaseFragment : Fragment(), BaseView {
    val TAG: String = javaClass.name

    protected var presenter: Presenter<*>? = null
    private var rootView: View? = null

    private var toolbarTitleKey: String? = null

    protected abstract fun initializeDagger()
    protected abstract fun initializePresenter()

    abstract fun getLayoutId(): Int
    abstract fun updateFragment()
    abstract fun initTypeface()
    abstract fun state(): Bundle
    abstract fun initListeners()

    //region Inherited methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeDagger()
        initializePresenter()
        // With the instance retained, the same fragment object and its presenter survive activity
        // recreation, and onCreate is not run again in that case.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutId() , container, false)
        // The fragment must have an arguments bundle set; if it has none, the non-null assertion
        // throws here.
        presenter?.initialize(arguments!!)
        return rootView
    }

    private fun initializeToolbar() {
        // The toolbar is set up only when the inflated layout contains txt_toolbar_title, because
        // bindOptionalView yields null for a missing view.
        if (txt_toolbar_title != null) {
            txt_toolbar_title?.typeface = Fonts.Roboto.bold(this.activity!!)

            // The host must be an AppCompatActivity for this cast to succeed. The built-in action
            // bar title is cleared so that only the custom title TextView shows text.
            activity.also {
                (activity as AppCompatActivity).setSupportActionBar(toolbar)
                (activity as AppCompatActivity).supportActionBar!!.title = ""
            }
        }
    }

    val toolbar: Toolbar? by bindOptionalView(R.id.toolbar)

    val txt_toolbar_title: TextView? by bindOptionalView(com.mellavel.mvp.reader.R.id.txt_toolbar_title)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // This runs after onCreateView, so the optional toolbar views can already be resolved from
        // the inflated layout.
        initializeToolbar()
        super.onActivityCreated(savedInstanceState)
        initListeners()
        initTypeface()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Removes the items already in the menu before the superclass handles it.
        menu!!.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.finalizeView()
    }
    //endregion


    fun showToast(msg: String) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }


    fun hideSoftKeyboard(activity: Activity) {
        val inputMethodManager = activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only when a view has focus, because that view supplies the window
        // token; with no focus, nothing happens.
        if (activity.currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.currentFocus!!.windowToken, 0)
        }
    }


    /**
     * The activity must be a BaseActivity, or the cast throws. When it has a support action bar
     * and this fragment has its own toolbar, an empty title is ignored. Otherwise the toolbar is
     * looked up in the activity's views, and any title, even an empty one, is applied.
     */
    fun setTitle(title: String) {
        val baseActivity = activity as BaseActivity
        if (baseActivity.supportActionBar != null && toolbar != null) {
            val mToolbarTitle = toolbar?.findViewById<TextView>(com.mellavel.mvp.reader.R.id.txt_toolbar_title)
            if (!TextUtils.isEmpty(title) && mToolbarTitle != null) {
                mToolbarTitle.text = title
            }
        } else if (baseActivity.findViewById<Toolbar>(com.mellavel.mvp.reader.R.id.toolbar) != null) {
            val toolbarTitle = baseActivity.findViewById<Toolbar>(com.mellavel.mvp.reader.R.id.toolbar)
                    .findViewById<TextView>(com.mellavel.mvp.reader.R.id.txt_toolbar_title)
            if (toolbarTitle != null) {
                toolbarTitle.text = title
            }
        }
    }

}
