/*
 * Contract for views that set action bar title, subtitle and up icon.
 */
package com.mellavel.mvp.reader.ui.base.listeners

interface ActionBarView {
    fun setTitle(title: String)

    fun setSubTitle(subTitle: String)

    fun setUpIconVisibility(visible: Boolean)
}
