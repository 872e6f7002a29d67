/*
 * Pairs a view that shows directory listings, empty folders and messages with a presenter that
 * fetches the files under a path.
 */
package com.mellavel.mvp.reader.ui.component.reading.fm.contract

import com.mellavel.mvp.reader.ui.base.listeners.BaseView
import java.io.File

interface FMContract{
    interface View: BaseView {
        fun onDirsReceived(dirs: ArrayList<File>)
        fun emptyFolder()
        fun showSnackMsg(msg: String)
    }
    interface Presenter{
        fun getFiles(path: String)
        fun addBookIntoLibrary(path: String)
        fun onDestroy()
    }
}
