/*
 * Shows library books in a RecyclerView, one row per LibraryTable with an icon, name and path.
 * setAll swaps in the whole list and redraws, and each BookHolder binds one row and forwards
 * clicks on it to the OnBookClickListener the owner sets.
 */
package com.mellavel.mvp.reader.ui.component.reading

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.LibraryTable
import kotterknife.bindView

class BookAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setAll is called; getItemCount then reports 0, so onBindViewHolder is not reached
     * while it is null and its !! holds.
     */
    private var list:List<LibraryTable>? = null
    /**
     * Must be assigned before the first row binds, or onBindViewHolder throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onBookClickListener: OnBookClickListener

    fun setAll(list:List<LibraryTable>) {
        this.list = list
        // Redraws every row, since the new list is not compared with the old one.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.abc_item_book, parent, false)
        return BookHolder(view)
    }

    override fun getItemCount(): Int = list?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: LibraryTable = list!![position]
        (holder as BookHolder).bind(item, onBookClickListener)
    }

    class BookHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val ivFileIc: ImageView by bindView(R.id.iv_file_ic)
        private val tvFileName: TextView by bindView(R.id.tv_file_name)
        private val tvFilePath: TextView by bindView(R.id.tv_file_path)
        private val clRoot: ConstraintLayout by bindView(R.id.cl_root)

        fun bind(item: LibraryTable, onBookClickListener: OnBookClickListener) {
            // A null name throws here; only names ending in lowercase ".pdf" show the PDF icon,
            // and a recycled row loses it for any other book.
            if (item.name?.endsWith(".pdf")!!)
                ivFileIc.setImageResource(R.drawable.ic_pdfviewpager)
            else ivFileIc.setImageDrawable(null)

            tvFileName.text = item.name
            tvFilePath.text = item.bookPath
            // Set on every bind, replacing the previous listener, so a recycled row never reports
            // the book it showed before.
            clRoot.setOnClickListener{
                // adapterPosition is read at click time, so it gives the row's current place, or
                // RecyclerView.NO_POSITION (-1) if the row was removed; item is the one captured
                // at bind.
                onBookClickListener.onBookClick(adapterPosition, item)
            }
        }
    }

    interface OnBookClickListener {
        fun onBookClick(position: Int, item:LibraryTable)
    }
}
