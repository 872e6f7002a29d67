/*
 * Opens one library book as a PDF: the launching intent carries the book's id, onCreate looks that
 * row up in the app database, and a pager for the book's file is added inside the reader layout.
 */
package com.mellavel.mvp.reader.ui.component.reading.readingActivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.RelativeLayout
import app.database.local.util.AppDatabase
import app.database.util.SelectQuery
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.LibraryTable
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import es.voghdev.pdfviewpager.library.PDFViewPager
import kotterknife.bindView

class ReadingPdfAcitivty : BaseActivity(){

    companion object {
        val BOOK_ID = "BOOK_ID"
        /**
         * Builds the intent that starts this screen, storing the book id under BOOK_ID for
         * onCreate to read back.
         */
        fun newInstance(context: Context, bookId:Int): Intent {
            val intent = Intent(context, ReadingPdfAcitivty::class.java)
            intent.putExtra(BOOK_ID, bookId)
            return intent
        }
    }

    private val rlVpReader: RelativeLayout by bindView(R.id.rl_vp_reader)

    private lateinit var pager: PDFViewPager
    private var orm: AppDatabase? = null

    override fun initListeners() {
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Removes every item before the base class prepares the menu.
        menu?.clear()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun initTypeface() {}

    override fun getLayoutId(): Int = R.layout.activity_reading_pdf_acitivty

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpIconVisibility(true)
        orm = (applicationContext as App).dbInstance
        if(intent!=null){
            // Uses the first row matching the id; a missing extra falls back to id 0, and the
            // lookup needs both the database instance and at least one matching row.
            val book = orm?.select(LibraryTable(), SelectQuery.SelectQueryBuilder().addCondition("id", intent.getIntExtra(BOOK_ID,0)).build())!![0]
            setTitle(book.name.toString())
            pager = PDFViewPager(this, book.bookPath)
            rlVpReader.addView(pager)
        }
    }

    override fun initPresenter() {

    }
}
