/*
 * Forwards file requests to the file use case and relays its callback to the attached view: a
 * success passes the received list straight on, while a failure is logged and shown as an empty
 * folder.
 */
package com.mellavel.mvp.reader.ui.component.reading.fm.contract

import com.mellavel.mvp.reader.ui.base.Presenter
import com.mellavel.mvp.reader.usecase.FileUseCase
import com.mellavel.mvp.reader.usecase.IFileUsecase
import com.mellavel.mvp.reader.util.L
import java.io.File

class FmPresenter(var fileUsecase: FileUseCase?): Presenter<FMContract.View>(), FMContract.Presenter{

    private val TAG = javaClass.simpleName

    private val callback = object : IFileUsecase.OnGetFDCallback {
        override fun onSuccess(dirs: ArrayList<File>) {
            view.onDirsReceived(dirs)
        }

        override fun onFail() {
            L.e(TAG, "fail while getting a directories")
            view.emptyFolder()
        }
    }

    override fun onDestroy() {}

    override fun addBookIntoLibrary(path: String) {}

    override fun getFiles(path: String) {
        // Does nothing when no use case was supplied.
        fileUsecase?.getFiles(path, callback)
    }
}
