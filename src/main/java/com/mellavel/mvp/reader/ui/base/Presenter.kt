package com.mellavel.mvp.reader.ui.base

import android.os.Bundle

import com.mellavel.mvp.reader.ui.base.listeners.BaseView

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

abstract class Presenter<T : BaseView> {

    /**
     * It is true from start() until finalizeView().
     */
    protected var isViewAlive = AtomicBoolean()

    private var viewRef: WeakReference<T>? = null

    /**
     * Reading this throws if no view was set or if the weak reference has been cleared.
     */
    var view: T
        get() = viewRef!!.get()!!
        set(view) {
            this.viewRef = WeakReference(view)
        }


    fun start() {
        isViewAlive.set(true)
    }

    /**
     * Finalizes view. Call this method, when view is no longer need to receive specific callbacks
     */
    fun finalizeView() {
        isViewAlive.set(false)
    }

    /**
     * This does nothing unless a subclass overrides it.
     */
    fun initialize(extras: Bundle) {}
}
