/*
 * Application class that starts the crash reporting and analytics SDKs at launch and then builds
 * the Dagger MainComponent. The component is stored on the companion for static access and is also
 * exposed on the instance as mainComponent.
 */
package com.mellavel.mvp.reader.ui.component

import android.annotation.SuppressLint
import android.support.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.mellavel.mvp.reader.di.DaggerMainComponent
import com.mellavel.mvp.reader.di.MainComponent
import com.mellavel.mvp.reader.di.MainModule
import com.mellavel.mvp.reader.util.Constants
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import app.database.local.util.AppDatabase
import io.fabric.sdk.android.Fabric

class App : MultiDexApplication() {

    companion object {
        /**
         * This is lateinit, so reading it before onCreate has finished throws
         * UninitializedPropertyAccessException.
         */
        lateinit var component: MainComponent
    }


    lateinit var mFirebaseAnalytics: FirebaseAnalytics

    val mainComponent: MainComponent
        get() = component

    /**
     * Each read builds a new AppDatabase for reader.db in the app's internal files directory; no
     * instance is cached.
     */
    val dbInstance: AppDatabase
        get() {
            val path = applicationContext.filesDir.absolutePath
            return AppDatabase("reader.db", path)
        }

    var isPassed = false

    var isCourse = false

    var current_trainer_id = -1

    @SuppressLint("WakelockTimeout")
    override fun onCreate() {
        super.onCreate()

        Fabric.with(this, Crashlytics())

        // Creating an extended library configuration.
        val config = YandexMetricaConfig.newConfigBuilder(Constants.YAPI_KEY).build()
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(applicationContext, config)
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // The component is built last, after the SDKs and analytics are set up, and its MainModule
        // receives this application.
        component = DaggerMainComponent.builder()
                .mainModule(MainModule(this))
                .build()
    }
}
