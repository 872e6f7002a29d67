/*
 * Lets the user browse external storage and add a chosen file to the library table. The injected
 * presenter loads a folder's contents through getFiles and answers with onDirsReceived or
 * emptyFolder, which fill the list. The activity tracks the storage root and the folder one level
 * above the shown one, so the back entry knows what to load. Picking a file skips it if its path
 * is already stored, and otherwise inserts a new row with the bookmark at page zero.
 */
package com.mellavel.mvp.reader.ui.component.reading.fm

import android.os.Bundle
import android.os.Environment
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.widget.TextView
import android.widget.Toast

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.LibraryTable
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.reading.fm.contract.FMContract
import com.mellavel.mvp.reader.ui.component.reading.fm.contract.FmPresenter

import app.database.local.util.AppDatabase
import app.database.util.SelectQuery

import java.io.File

import kotterknife.bindView

class FileManagerActivity : BaseActivity() , FMContract.View {


    val rvList: RecyclerView by bindView(R.id.rv_list)

    val tvBreadcrumbs : TextView by bindView(R.id.tv_breadcrumbs)

    /**
     * Filled by injection in initializeDagger and has to be set before initPresenter reads it,
     * since a lateinit read throws while unset.
     */
    lateinit var mPresenter : FmPresenter

    private var adapter : FilesAdapter? = null
    /**
     * The external storage root; going back up never moves currPath above this folder.
     */
    private lateinit var path : String
    /**
     * Holds the parent of the shown folder. For example, opening root/A/B sets it to root/A. Going
     * back loads root/A and then moves it to root.
     */
    private var currPath : String? = null

    private var orm : AppDatabase? = null

    override fun initListeners() {


    }

    override fun initTypeface() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_file_manager
    }

    override fun initPresenter() {
        super.presenter = mPresenter
        mPresenter.view = this
    }

    override fun initializeDagger() {
        (applicationContext as App).mainComponent.inject(this)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setUpIconVisibility(true)
        setTitle(getString(R.string.choose_a_file))

        rvList.layoutManager = LinearLayoutManager(this)


        orm = (applicationContext as App).dbInstance

        path = Environment.getExternalStorageDirectory().path
        mPresenter.getFiles(path)
        currPath = path
        tvBreadcrumbs.setText(path)




    }

    override fun onDirsReceived(dirs: ArrayList<File>) {
        // The adapter's setAll puts the back entry at index 0 of this same list, so every listing
        // starts with the way up.
        adapter = FilesAdapter()
        adapter?.setAll(dirs)
        adapter?.onItemClickListener = onItemClickListener

        rvList.adapter = adapter
    }

    override fun emptyFolder() {
        // The adapter still adds its back entry, so an empty folder can be left. If no listing has
        // arrived yet, the adapter is null and nothing changes.
        adapter?.setAll(ArrayList<File>())
    }

    private val onItemClickListener = object : FilesAdapter.OnItemClick {
        override fun openFolder(position: Int, file: File) {

            // A null currPath returns at once. A path ending in a slash does nothing, so only the
            // else branch navigates.
            if (currPath?.endsWith("/") ?: return)
            else {
                // position 0 is the entry that leads back up
                if (position == 0) {
                    mPresenter.getFiles(currPath?: throw NullPointerException())
                    tvBreadcrumbs.setText(File(currPath).path)
                    // Stops at the storage root. At the root, currPath stays the same and pressing
                    // back again reloads the root.
                    if (File(currPath).parent != null && File(currPath).path != path)
                        currPath = File(currPath).parent
                } else {
                    tvBreadcrumbs.setText(file.path)
                    // Remembers where this folder came from, so the back entry can return to it.
                    currPath = file.parent
                    mPresenter.getFiles(file.absolutePath)
                }
            }

        }

        override fun openFile(position: Int, file: File) {

            // Matching on the path alone, so a file with the same name in another folder is
            // another book.
            var selectQuery = SelectQuery.SelectQueryBuilder()
                    .addCondition("bookPath", file.absolutePath)
                    .build()

            // The query matches on bookPath only. A file with the same name in another folder
            // therefore counts as a different book.
            val list = orm?.select(LibraryTable(), selectQuery)
            if(list != null && !list.isEmpty()) {
                Toast.makeText(this@FileManagerActivity, "This book already added", Toast.LENGTH_SHORT)
                .show()
                return
            }


            var table = LibraryTable()
            table.name = file.name
            table.bookPath = file.absolutePath
            // A new book starts with its bookmark at page zero.
            table.bookmarkPage = 0

            orm?.insert(table)

            showSnackMsg("Book added")
        }
    }

    /**
     * Both menu hooks clear the menu, so the file picker shows no options.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The snackbar is anchored to the list, so it appears over this screen.
     */
    override fun showSnackMsg (msg : String){
        Snackbar.make(rvList, msg, Snackbar.LENGTH_SHORT)
                ?.show()
    }
}
