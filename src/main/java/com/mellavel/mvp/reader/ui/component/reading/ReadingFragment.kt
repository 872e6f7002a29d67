/*
 * Shows the books saved in the library table as a list, with an add button that opens a file
 * manager for picking new books. The database handle is taken from the application object in
 * onCreate and read in onResume, which queries the table again each time the fragment comes back
 * into view. Books added in the file manager therefore appear on return. The add button first
 * needs write access to external storage. Tapping a book opens the PDF reader with that book's id.
 */
package com.mellavel.mvp.reader.ui.component.reading

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.widget.TextView
import android.widget.Toast

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.LibraryTable
import com.mellavel.mvp.reader.ui.base.BaseFragment
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.reading.fm.FileManagerActivity
import com.mellavel.mvp.reader.ui.component.reading.readingActivity.ReadingPdfAcitivty

import app.database.local.util.AppDatabase

import kotterknife.bindView

class ReadingFragment :BaseFragment() {


    /**
     * Set in onCreate, which Android runs before onResume, so the query in onResume reads a handle
     * that is already assigned.
     */
    var orm : AppDatabase? = null

    val tvLibraryEmpty : TextView by bindView(R.id.tv_library_empty)

    val fab_add_book : FloatingActionButton by bindView(R.id.fab_add_book)

    val rvBooks : RecyclerView by bindView(R.id.rv_books)

    /**
     * Only has to match between requestPermissions and the check in onRequestPermissionsResult;
     * nothing else reads it.
     */
    val FM_REQUEST_CODE = 1001

    override fun state(): Bundle {
        return Bundle()
    }

    override fun initTypeface() {

    }


    override fun initListeners() {

        fab_add_book.setOnClickListener {
            // When permission is missing, the click only asks for it and returns. A later grant
            // does not open the file manager, so the user has to tap again.
            if (ActivityCompat.checkSelfPermission(activity
                            ?: throw NullPointerException(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The fragment's own request, so the answer reaches onRequestPermissionsResult below.
                requestPermissions(
                        arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        FM_REQUEST_CODE)
                return@setOnClickListener
            }
            startActivity( Intent(activity, FileManagerActivity::class.java) )
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_reading
    }

    override fun updateFragment(){

    }

    override fun initializePresenter() {

    }

    override fun initializeDagger() {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assumes the application class is App; any other application type makes this cast throw.
        orm = (activity?.applicationContext as App).dbInstance
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        setTitle(getString(R.string.reading))
        rvBooks.layoutManager = LinearLayoutManager(activity)

    }


    override fun onResume() {
        super.onResume()

        // Runs on every resume rather than once, so the list is rebuilt with a fresh adapter after
        // returning from the file manager.
        val list = orm?.select(LibraryTable()) as MutableList<LibraryTable>
        val adapter = BookAdapter()

        // The empty-library label and the list share the screen, so the label is hidden as soon as
        // one row exists.
        if(list.isEmpty()) tvLibraryEmpty.visibility = TextView.VISIBLE
        else tvLibraryEmpty.visibility = TextView.GONE

        adapter.onBookClickListener = onBookClickListener
        adapter.setAll(list)

        rvBooks.adapter = adapter

    }

    private val onBookClickListener =  object : BookAdapter.OnBookClickListener{
        override fun onBookClick(position: Int, item: LibraryTable) {

            // Only the book id is passed; the reading activity is left to look up the rest of the
            // row.
            startActivity(activity?.let { ReadingPdfAcitivty.newInstance(it, item.id) })
        }

    }


    override fun onPrepareOptionsMenu(menu: Menu?) {
        // Clearing before the base call leaves this screen with no menu items, whatever the host
        // activity added.
        menu?.clear()
        super.onPrepareOptionsMenu(menu)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == FM_REQUEST_CODE)
            // An empty result array, as when the request is cancelled, is treated the same as a
            // denial.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                Toast.makeText(activity, "Do not have enough permission", Toast.LENGTH_SHORT).show()
    }

}
