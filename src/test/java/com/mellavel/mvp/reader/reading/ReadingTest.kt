/*
 * Robolectric tests of adding a book from the Reading tab. The first test writes a tiny PDF under
 * Books in the external storage directory and grants write permission. It then walks from the add
 * button through FileManagerActivity into the folder and taps the file to store a LibraryTable
 * row. Tapping the file a second time is refused with a toast. Resuming MainActivity shows the
 * book, which opens in ReadingPdfAcitivty. The second test leaves the permission ungranted and
 * feeds a denial back to the activity.
 */
package com.mellavel.mvp.reader.reading

import android.Manifest
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.LibraryTable
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.main.MainActivity
import com.mellavel.mvp.reader.ui.component.reading.ReadingFragment
import com.mellavel.mvp.reader.ui.component.reading.fm.FileManagerActivity
import com.mellavel.mvp.reader.ui.component.reading.readingActivity.ReadingPdfAcitivty
import com.mellavel.mvp.reader.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReadingTest {

    private val app get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun setUp() {
        Prefs.instance = null
    }

    @Test
    fun aPdfAddedFromTheFileManagerIsListedOnTheReadingTabAndOpens() {
        // Under Robolectric the external storage directory is a test directory; mkdirs creates
        // Books so the file manager can list it.
        val books = File(Environment.getExternalStorageDirectory(), "Books").apply { mkdirs() }
        // Holds only a PDF header and end marker, enough for a file named .pdf to be listed and
        // stored.
        val pdf = File(books, "x.pdf").apply { writeText("%PDF-1.4\n%%EOF\n") }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val controller = startOnReadingTab()
        val main = controller.get()
        val reading = readingView(main)
        // An empty library shows this label before any book is added.
        assertEquals(View.VISIBLE, reading.findViewById<View>(R.id.tv_library_empty).visibility)

        reading.findViewById<View>(R.id.fab_add_book).performClick()
        val fmIntent = shadowOf(main).nextStartedActivity
        assertEquals(FileManagerActivity::class.java.name, fmIntent.component!!.className)
        val fm = Robolectric.buildActivity(FileManagerActivity::class.java, fmIntent).setup().get()
        val files = fm.findViewById<RecyclerView>(R.id.rv_list)
        // Lets the file manager load its directory listing before rows are looked up.
        idle()
        row(files, "Books").performClick()
        idle()
        // After entering Books, a "..." row comes first, then the file.
        assertEquals(listOf("...", "x.pdf"), names(files))

        row(files, "x.pdf").performClick()
        idle()
        val stored = app.dbInstance.select(LibraryTable())
        // The stored row keeps the file name and its absolute path.
        assertEquals(listOf("x.pdf" to pdf.absolutePath), stored.map { it.name to it.bookPath })
        // The confirmation is looked for anywhere in the file manager's view tree.
        assertTrue(texts(fm.window.decorView).contains("Book added"))

        row(files, "x.pdf").performClick()
        assertEquals("This book already added", ShadowToast.getTextOfLatestToast())
        // A second tap on the same file shows a toast and inserts no second row.
        assertEquals(1, app.dbInstance.select(LibraryTable()).size)

        // back on the Reading tab the library lists the book
        controller.pause().resume()
        idle()
        assertEquals(View.GONE, reading.findViewById<View>(R.id.tv_library_empty).visibility)
        val shelf = reading.findViewById<RecyclerView>(R.id.rv_books)
        row(shelf, "x.pdf").performClick()
        val readerIntent = shadowOf(main).nextStartedActivity
        val reader = Robolectric.buildActivity(ReadingPdfAcitivty::class.java, readerIntent).setup().get()
        // The reader's toolbar shows the book's name.
        assertEquals("x.pdf", reader.findViewById<TextView>(R.id.txt_toolbar_title).text.toString())
    }

    @Test
    fun withoutStoragePermissionTheFileManagerStaysShutAndADenialIsTold() {
        val main = startOnReadingTab().get()
        readingView(main).findViewById<View>(R.id.fab_add_book).performClick()
        // Drains every started intent until none is left, so no file manager start can hide behind
        // another activity.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        assertTrue(started.none { it.component?.className == FileManagerActivity::class.java.name })

        // The recorded request supplies the request code and permissions that are passed back with
        // a denial.
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Do not have enough permission", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Tab index 1 is Reading.
     */
    private fun startOnReadingTab(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        controller.get().findViewById<AHBottomNavigation>(R.id.bottom_navigation).setCurrentItem(1)
        idle()
        return controller
    }

    /**
     * Fails unless the activity holds exactly one ReadingFragment with a view.
     */
    private fun readingView(main: MainActivity): View =
            main.supportFragmentManager.fragments.filterIsInstance<ReadingFragment>().single().view!!

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Both the file manager list and the book shelf show names in tv_file_name, so one helper
     * serves both.
     */
    private fun names(list: RecyclerView) =
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_file_name).text.toString() }

    /**
     * The name must be on a laid-out row; otherwise indexOf gives -1, getChildAt returns null and
     * the lookup throws.
     */
    private fun row(list: RecyclerView, name: String): View =
            list.getChildAt(names(list).indexOf(name)).findViewById(R.id.cl_root)

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
