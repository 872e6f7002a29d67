/*
 * A contract for listing a path's entries, which reports them through success or failure callbacks
 * instead of returning them.
 */
package com.mellavel.mvp.reader.usecase

import java.io.File

interface IFileUsecase {

    interface OnGetFDCallback {
        fun onSuccess(files: ArrayList<File>)
        fun onFail()
    }

    fun getFiles(path: String, callback: OnGetFDCallback)
    fun getDirs(path: String, callback: OnGetFDCallback)
}
