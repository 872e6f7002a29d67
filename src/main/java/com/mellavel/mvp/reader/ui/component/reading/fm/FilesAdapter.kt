/*
 * Lists a folder's files for the file picker, with a back entry shown as "..." always at the top.
 * Each holder picks an icon from whether the file is a folder, a PDF or anything else. Clicks go
 * to openFolder or openFile on the listener, based on isDirectory.
 */
package com.mellavel.mvp.reader.ui.component.reading.fm

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.mellavel.mvp.reader.R

import java.io.File

import kotterknife.bindView

open class FilesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the caller's list itself, not a copy.
     */
    var files: MutableList<File>? = null

    /**
     * This adds the back entry to the caller's own list. Passing the same list twice would give it
     * two back entries.
     */
    fun setAll(files: MutableList<File>) {
        this.files = files
        // the first entry stands for going back up
        this.files?.add(0, File(currentPath ?: "/"))
        notifyDataSetChanged()
    }

    var currentPath: String? = null
    var onItemClickListener : OnItemClick? = null

    interface OnItemClick {
        fun openFolder(position: Int, file: File)
        fun openFile(position: Int, file: File)
    }

    class FileHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvFileName: TextView by bindView(R.id.tv_file_name)

        val ivFileIc: ImageView by bindView(R.id.iv_file_ic)

        val clRoot: ConstraintLayout by bindView(R.id.cl_root)

        fun bind(file: File, onItemClick: OnItemClick?) {

            // adapterPosition is read at click time, so the position passed matches the row's
            // place at that moment.
            clRoot.setOnClickListener {
                if (file.isDirectory)
                    onItemClick?.openFolder(adapterPosition, file)

                else
                    onItemClick?.openFile(adapterPosition, file)
            }

            // Row 0 always reads "..." whatever its file. Other rows with an empty name, such as
            // File("/"), show "unknown".
            if (adapterPosition == 0) tvFileName.text = "..."
            else tvFileName.text = if (file.name.isEmpty()) "unknown" else file.name

            // The back entry stops here so it never gets a folder or file icon.
            if (adapterPosition == 0) {
                ivFileIc.setImageResource(R.drawable.ic_arrow_back_black_24dp)
                return
            }

            if (file.isDirectory)
                ivFileIc.setImageResource(R.drawable.ic_folder_black_24dp)
            else {
                // Lower-casing the path makes the check case-insensitive, so "Book.PDF" also gets
                // the PDF icon.
                if (file.path.toLowerCase().endsWith(".pdf".toLowerCase()))
                    ivFileIc.setImageResource(R.drawable.ic_picture_as_pdf_black_24dp)
                else
                    ivFileIc.setImageResource(R.drawable.ic_insert_drive_file_black_24dp)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.abc_item_file, parent, false)
        return FileHolder(v)
    }

    override fun getItemCount(): Int {
        // With no list set there are zero rows, so onBindViewHolder is never reached with files
        // null.
        return if (files != null) files!!.size else 0
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as FileHolder).bind((files ?: throw NullPointerException())
                .get(position), onItemClickListener)
    }

}
