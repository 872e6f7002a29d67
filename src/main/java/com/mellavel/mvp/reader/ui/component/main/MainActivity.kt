/*
 * Hosts the app's main screen: a five-tab bottom navigation bar drives a view pager whose pages
 * are five fragments in the same order, so a tab position is also a page index. onCreate builds
 * both in initUI, then logs a Firebase event and sets up Appodeal banner ads. onResume refreshes
 * the course page through the adapter when that page is showing. The tab listener only moves the
 * pager, and the adapter tracks which fragment is on screen.
 */
package com.mellavel.mvp.reader.ui.component.main

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Menu
import com.appodeal.ads.Appodeal
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager
import com.google.firebase.analytics.FirebaseAnalytics
import com.mobvista.msdk.base.fragment.BaseFragment
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.FireBaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.course.MainCourseFragment
import com.mellavel.mvp.reader.ui.component.main.adapter.MenuPagerAdapter
import com.mellavel.mvp.reader.ui.component.reading.ReadingFragment
import com.mellavel.mvp.reader.ui.component.training.TrainingListFragment
import com.mellavel.mvp.reader.util.AppRater
import kotterknife.bindView

class MainActivity : FireBaseActivity() {

    /**
     * Resolved lazily on first access, so it must not be read before the content view holding this
     * id is set; initUI first touches it from onCreate, after super.onCreate.
     */
    private val bottom_navigation: AHBottomNavigation by bindView(R.id.bottom_navigation)

    private val view_pager: AHBottomNavigationViewPager by bindView(R.id.view_pager)

    private lateinit var adapter: MenuPagerAdapter
    private var currentFragment: Fragment? = null

    /**
     * Assigned only in initializeFirebase; reading it before that hook runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mFireBaseAnalytic: FirebaseAnalytics

    override fun initializeFirebase() {
        mFireBaseAnalytic = (applicationContext as App).mFirebaseAnalytics
    }

    override fun initTypeface() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initPresenter() {

    }

    override fun initListeners() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUI()
        AppRater.app_launched(this)


        // Needs mFireBaseAnalytic already assigned, so initializeFirebase must have run by this
        // point; the event is logged on every creation, including recreation after a configuration
        // change.
        mFireBaseAnalytic.setCurrentScreen(this, null, null)
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen")
        mFireBaseAnalytic.logEvent(FirebaseAnalytics.Event.LOGIN, bundle)

        Appodeal.disableLocationPermissionCheck()
        // Points banner ads at the bannerView view, which must exist in the activity's layout.
        Appodeal.setBannerViewId(R.id.bannerView)
        Appodeal.setLogLevel(com.appodeal.ads.utils.Log.LogLevel.debug)
        // 7 is the bitmask of ad types to initialize
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", 7)
    }

    override fun onResume() {
        super.onResume()
        // Index 2 is the course page, as fixed by the matching order of addItem and addFragment in
        // initUI; other pages are left as they were.
        if (view_pager.currentItem == 2) adapter.notifyCourse()


    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Empties the menu each time it is prepared, so the activity shows no options items.
        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }

    private fun initUI() {
        bottom_navigation.setAccentColor(Color.parseColor("#3498db"))
        bottom_navigation.setInactiveColor(Color.parseColor("#747474"))
        bottom_navigation.setForceTint(true)
        bottom_navigation.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW

        val trainingItem = AHBottomNavigationItem(R.string.training, R.drawable.ic_library_books_black_24dp, R.color.colorPrimary)
        val readingItem = AHBottomNavigationItem(R.string.reading, R.drawable.ic_education_training, R.color.colorPrimary)
        val courseItem = AHBottomNavigationItem(R.string.pass_the_course, R.drawable.ic_account_balance_black_24dp, R.color.colorPrimary)
        val buyItem = AHBottomNavigationItem(R.string.buy, R.drawable.ic_account_balance_wallet_black_24dp, R.color.colorPrimary)
        val profileItem = AHBottomNavigationItem(R.string.profile, R.drawable.ic_person_black_24dp, R.color.colorPrimary)

        // These calls give tabs positions 0 to 4 in this order, which must match the addFragment
        // order below for a tab to open its own page.
        bottom_navigation.addItem(trainingItem)
        bottom_navigation.addItem(readingItem)
        bottom_navigation.addItem(courseItem)
        bottom_navigation.addItem(buyItem)
        bottom_navigation.addItem(profileItem)
        bottom_navigation.setOnTabSelectedListener(tabListener)

        // Pages 0 to 4 are training, reading, course and two plain BaseFragment pages;
        // notifyCourse falls back to index 2 as the course page.
        adapter = MenuPagerAdapter(supportFragmentManager)

        adapter.addFragment(TrainingListFragment(), getString(R.string.training))
        adapter.addFragment(ReadingFragment(), getString(R.string.reading))
        adapter.addFragment(MainCourseFragment(), getString(R.string.pass_the_course))
        adapter.addFragment(BaseFragment(), getString(R.string.buy))
        adapter.addFragment(BaseFragment(), getString(R.string.profile))
        view_pager.adapter = adapter
        // A limit equal to the page count (5) keeps every page within range of the current one, so
        // no page is destroyed when switching tabs.
        view_pager.offscreenPageLimit = adapter.count
    }

    /**
     * Initialized when the activity is constructed, so it already exists when initUI registers it
     * from onCreate.
     */
    val tabListener: AHBottomNavigation.OnTabSelectedListener = object :
            AHBottomNavigation.OnTabSelectedListener {

        override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
            if (currentFragment == null) {
                currentFragment = adapter.currentFragment
            }
            // false switches pages without the smooth-scroll animation; returning true lets the
            // bar mark the tab as selected.
            view_pager.setCurrentItem(position, false)
            return true
        }
    }
}
