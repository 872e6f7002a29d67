/*
 * Checks FileUseCase.getFiles on real temporary folders, with list turning the callback into a
 * string: "ok" with the sorted names it received, or "fail". A folder lists its subfolders and its
 * .pdf files whatever the case of the extension, but not other files or a file merely named pdf.
 * An empty folder, a missing folder or a path to a file fails.
 */
package com.mellavel.mvp.reader.usecase

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class FileUseCaseTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun listsSubfoldersAndPdfsInAnyCaseButNoOtherFiles() {
        val root = tmp.newFolder("root")
        File(root, "Books").mkdir()
        File(root, "a.pdf").writeText("%PDF")
        File(root, "B.PDF").writeText("%PDF")
        File(root, "notes.txt").writeText("text")
        File(root, "pdf").writeText("no extension")

        assertEquals("ok [B.PDF, Books, a.pdf]", list(root))
    }

    @Test
    fun aFolderWithNoPdfsGivesAnEmptyListing() {
        val root = tmp.newFolder("root")
        File(root, "notes.txt").writeText("text")
        assertEquals("ok []", list(root))
    }

    @Test
    fun anEmptyOrMissingFolderFails() {
        assertEquals("fail", list(tmp.newFolder("empty")))
        assertEquals("fail", list(File(tmp.root, "missing")))
        assertEquals("fail", list(tmp.newFile("file.pdf")))
    }

    private fun list(dir: File): String {
        // Each callback appends rather than sets, so a second call would show in the string; it is
        // read right after getFiles, so the callback has to come before getFiles returns.
        var result = ""
        FileUseCase().getFiles(dir.path, object : IFileUsecase.OnGetFDCallback {
            override fun onSuccess(files: ArrayList<File>) {
                // sorted() orders by code point, so "B.PDF" and "Books" come before "a.pdf".
                result += "ok " + files.map { it.name }.sorted()
            }

            override fun onFail() {
                result += "fail"
            }
        })
        return result
    }
}
