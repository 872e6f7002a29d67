/*
 * Activity base that calls the subclass's initializeFirebase right after BaseActivity's onCreate
 * completes.
 */
package com.mellavel.mvp.reader.ui.base

import android.os.Bundle

abstract class FireBaseActivity : BaseActivity() {

    abstract fun initializeFirebase()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeFirebase()
    }
}
