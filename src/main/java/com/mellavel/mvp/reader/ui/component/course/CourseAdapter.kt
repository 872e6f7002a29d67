/*
 * Shows an ordered array of integer item codes as a course in a RecyclerView, with rows at or
 * before pausedOnPos unlocked and clickable and later rows locked. The adapter owns the array and
 * the pause position, and ItemHolder reads both on every bind to choose the lock icon, set the
 * click listener and map the code to a string label. setPassed moves the position forward one
 * step, and getNextItemId reads the code at the current position. onItemClick must be assigned
 * before any row is bound, because binding passes it to every holder.
 */
package com.mellavel.mvp.reader.ui.component.course

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.util.Constants
import kotterknife.bindView

class CourseAdapter(var list: IntArray, var pausedOnPos: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var onItemClick : OnItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.abc_course_item, parent, false)
        return ItemHolder(v)
    }

    /**
     * Moving from 2 to 3 rebinds only row 3 so it now shows as unlocked; earlier rows are already
     * open and need no refresh.
     */
    fun setPassed() {
        pausedOnPos++
        notifyItemChanged(pausedOnPos)
    }

    fun getNextItemId(): Int {
        // Throws ArrayIndexOutOfBoundsException once pausedOnPos reaches list.size, for example
        // after the last item has been passed.
        return list[pausedOnPos]
    }

    fun getCurrentPos(): Int {
        return pausedOnPos
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemHolder).bind(list[position], pausedOnPos, onItemClick)

    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Int, pausedOnPos: Int, onItemClickListener: OnItemClickListener) {

            // Compares the holder's adapter position with pausedOnPos: with pausedOnPos 2, rows 0
            // to 2 are open and row 3 onward is locked.
            if (adapterPosition <= pausedOnPos) {
                ivLock.setImageResource(R.drawable.ic_lock_open_black_24dp)
                rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Reads adapterPosition when the click happens, so the reported position
                        // follows any later move of the row.
                        onItemClickListener.onItemClick(adapterPosition, item)
                    }
                })
            } else {
                ivLock.setImageResource(R.drawable.ic_lock_outline_black_24dp)
                // A recycled holder may still carry the listener of an unlocked item
                rootView.setOnClickListener(null)
            }

            // A code that matches none of the constants leaves the label that the recycled view
            // last showed.
            if(item == Constants.NEURAL_ACCELERATOR) tvItem.text = itemView.context.getString(R.string.neural_accelerator)
            else if(item == Constants.SHULTE_TABLE) tvItem.text = itemView.context.getString(R.string.shulte_table)
            else if(item == Constants.EVEN_NUMBERS) tvItem.text = itemView.context.getString(R.string.even_numbers)
            else if(item == Constants.CONCENTRATION) tvItem.text = itemView.context.getString(R.string.concentration)
            else if(item == Constants.GREEN_DOT) tvItem.text = itemView.context.getString(R.string.green_dot)
            else if(item == Constants.LINE_OF_SIGHT) tvItem.text = itemView.context.getString(R.string.line_of_sight)
            else if(item == Constants.PAIRS_OF_WORDS) tvItem.text = itemView.context.getString(R.string.pairs_of_words)
            else if(item == Constants.REMEMBER_NUMBER) tvItem.text = itemView.context.getString(R.string.remember_number)
            else if(item == Constants.SPEED_READINGS) tvItem.text = itemView.context.getString(R.string.speed_reading)

        }

        /**
         * bindView finds the view lazily on first access, not when the holder is constructed.
         */
        val ivLock: ImageView by bindView(R.id.ivLock)

        val tvItem: TextView by bindView(R.id.tvItem)

        val rootView: View by bindView(R.id.rootView)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, item: Int)
    }
}
