/*
 * Empty marker type that bounds Presenter's view and BaseFragment implements.
 */
package com.mellavel.mvp.reader.ui.base.listeners

interface BaseView
