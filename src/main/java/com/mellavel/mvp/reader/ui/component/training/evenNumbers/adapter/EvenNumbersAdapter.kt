/*
 * Shows a list of Long values and colours each row by parity: even numbers get selected_good_back
 * and odd ones get selected_bad_back. Rows are recycled through convertView, with an ItemHolder
 * kept in the view's tag so that lookups happen once per inflated row. ItemHolder is a
 * RecyclerView.ViewHolder but serves here only as that tag object. A row height passed to
 * setRowHeight applies to every row when the list redraws.
 */
package com.mellavel.mvp.reader.ui.component.training.evenNumbers.adapter

import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.util.Fonts
import kotterknife.bindView

class EvenNumbersAdapter(private val items: ArrayList<Long>? = null) : BaseAdapter() {

    /**
     * A value of -1 means no override, so rows keep the height from the inflated layout.
     */
    private var rowHeight: Int = -1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemView: View
        val holder: ItemHolder?

        if (convertView == null) {
            itemView = LayoutInflater.from(parent?.context).inflate(R.layout.abc_item_even_num, parent, false)
            // The holder is stored in the tag so that a recycled row can reuse its bound views
            // without inflating again.
            holder = ItemHolder(itemView); itemView.tag = holder

        } else {itemView = convertView; holder = convertView.tag as ItemHolder?}

        // The background is set on every call because a recycled row may still carry the previous
        // item's colour. For example, 14 % 2 is 0, so it gets the good background, while -7 % 2 is
        // -1, so it gets the bad one.
        if (items?.get(position)!! % 2 == 0L) holder?.clRoot?.background = itemView.context?.let {ContextCompat.getDrawable(it, R.drawable.selected_good_back)}
        else holder?.clRoot?.background = itemView.context?.let {ContextCompat.getDrawable(it, R.drawable.selected_bad_back)}

        if (rowHeight != -1) itemView.layoutParams?.height = rowHeight

        holder?.bind(position, items[position])

        return itemView
    }

    /**
     * notifyDataSetChanged makes the visible rows call getView again, so the new height takes
     * effect at once.
     */
    fun setRowHeight(rowHeight: Int) { this.rowHeight = rowHeight; notifyDataSetChanged() }

    override fun getItem(position: Int): Long = items?.get(position)!!

    /**
     * The item's own value serves as its id, so two equal numbers share an id.
     */
    override fun getItemId(position: Int): Long = items?.get(position)!!

    override fun getCount(): Int = items?.size ?: 0

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvNumber: TextView by bindView(R.id.tvNumber)
        val clRoot: ConstraintLayout by bindView(R.id.clRoot)

        init {
            tvNumber.typeface = Fonts.Roboto.regular(itemView.context)
        }

        fun bind(position: Int, item: Long) {
            tvNumber.text = item.toString()
        }

    }

}
