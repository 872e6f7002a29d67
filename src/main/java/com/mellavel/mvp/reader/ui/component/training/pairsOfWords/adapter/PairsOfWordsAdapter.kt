/*
 * Feeds a list-style view with word pairs. Each row shows a pair's first and second text and gets
 * a background chosen by whether the two texts are equal. Clicks are forwarded to the listener set
 * with setOnItemListener. Rows are recycled through an ItemHolder kept in the view's tag, and
 * setRowHeight makes every row use a given height.
 */
package com.mellavel.mvp.reader.ui.component.training.pairsOfWords.adapter

import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.dto.WordItemPair
import com.mellavel.mvp.reader.util.Fonts
import kotterknife.bindView

class PairsOfWordsAdapter(private val items: ArrayList<WordItemPair>? = null) : BaseAdapter()  {

    private var onItemListener: OnItemListener? = null
    /**
     * -1 means rows keep the height from the inflated layout.
     */
    private var rowHeight = -1


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ItemHolder?
        if (convertView == null) {
            view =  LayoutInflater.from(parent?.context).inflate(R.layout.abc_word_pair, parent, false)
            holder = ItemHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ItemHolder?
        }

        // This is applied to recycled views too, so after setRowHeight every re-bound row gets the
        // new height.
        if (rowHeight != -1) view.layoutParams?.height = rowHeight

        // When items is null, getCount returns 0, so getView is only asked for positions that
        // exist.
        holder?.bind(position, items?.get(position)!!)

        val word = items?.get(position)
        // two null words also count as equal
        val isTranslationCorrect = word?.first.equals(word?.second)
        // An equal pair gets selected_bad_back; any other pair gets selected_good_back.
        if (isTranslationCorrect) {
            holder?.rvRoot?.background = ContextCompat.getDrawable(view.context, R.drawable.selected_bad_back)
        } else {
            holder?.rvRoot?.background = ContextCompat.getDrawable(view.context, R.drawable.selected_good_back)
        }

        // The listener is read at click time, so one set after binding still gets clicks, while
        // the position is the one this row was bound to.
        view.setOnClickListener {
            onItemListener?.onClick(position, items?.get(position)!!, view)
        }




        return view
    }

    interface OnItemListener {
        fun onClick(position: Int, item: WordItemPair, view: View)
    }

    class ItemHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val tvFirst by bindView<TextView>(R.id.tvFirst)
        private val tvSecond by bindView<TextView>(R.id.tvSecond)
        val rvRoot by bindView<ConstraintLayout>(R.id.rvRoot)

        init {
            val context = itemView.context
            // Only the first text gets the Roboto regular typeface; the second keeps the layout's
            // font.
            val fontRoboto = Fonts.Roboto.regular(context!!)
            tvFirst.typeface = fontRoboto
        }

        fun bind(position: Int, item: WordItemPair)  {
            tvFirst.setText(item.first)
            tvSecond.setText(item.second)
        }
    }

    fun setOnItemListener(listener: OnItemListener) {
        this.onItemListener = listener
    }

    /**
     * notifyDataSetChanged re-binds the rows so the new height takes effect at once.
     */
    fun setRowHeight(rowHeight: Int) {
        this.rowHeight = rowHeight
        notifyDataSetChanged()
    }

    override fun getItem(index: Int): WordItemPair {
        return items?.get(index)!!
    }

    override fun getItemId(index: Int): Long {
        // This throws a NullPointerException when the item's id is null.
        return items?.get(index)?.id?.toLong()!!
    }

    override fun getCount(): Int {
        // A null list counts as empty.
        return items?.size?:0
    }
}
