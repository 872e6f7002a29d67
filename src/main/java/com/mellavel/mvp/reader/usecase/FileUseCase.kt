/*
 * Lists a directory's immediate children, keeping subdirectories and paths ending in .pdf in any
 * letter case, and hands them to the caller through a callback.
 */
package com.mellavel.mvp.reader.usecase

import java.io.File

class FileUseCase: IFileUsecase {

    val TAG = javaClass.simpleName

    override fun getFiles(path: String, callback: IFileUsecase.OnGetFDCallback) {
        val file = File(path)
        val listFiles = ArrayList<File>().apply {
            val children = file.listFiles()
            // listFiles() gives null for a path that is not a readable directory, and the early
            // return skips onSuccess; a directory whose children all fail the filter still reaches
            // onSuccess with an empty list.
            if(children == null || children.isEmpty()) {
                callback.onFail()
                return
            }

            children.forEach {
                if(it.isDirectory || it.path.lowercase().endsWith(PDF)) {
                    this.add(it)
                }
            }
        }

        callback.onSuccess(listFiles)
    }

    override fun getDirs(path: String, callback: IFileUsecase.OnGetFDCallback) {
    }

    companion object {
        const val PDF = ".pdf"
        const val TXT = ".txt"
        const val EPUB = ".epub"
    }
}
