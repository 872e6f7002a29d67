/*
 * Feeds an array of digits to an AdapterView as Schulte grid cells. getView inflates a cell only
 * when no recycled view is given, keeps a DigitHolder in the view's tag and rebinds it each time.
 * The cell whose digit equals rightDigit gets the good background and every other cell gets the
 * bad one. The setters for text size, target digit, coloring and row height call
 * notifyDataSetChanged, so the grid redraws with the new value.
 */
package com.mellavel.mvp.reader.ui.component.training.shultTable

import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.mellavel.mvp.reader.R

class ShulteTableAdapter(private var digits: IntArray)
    : BaseAdapter() {
    var textSize: Float = 32f
        get() = field
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var rightDigit: Int = 1
        get() = field
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var isShuffle: Boolean = false

    var isMulticolor: Boolean = false
        get() = field
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    private var onDigitClickListener: OnDigitClickListener? = null
    /**
     * 0 means the item layout keeps its own height, because DigitHolder skips the change for 0.
     */
    var rowHeight: Int = 0
        get() = field
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val result: View
        val holder: DigitHolder?
        if (convertView == null) {
            result = LayoutInflater.from(parent?.context).inflate(R.layout.abc_item_digit, parent, false)
            holder = DigitHolder(result)
            result.tag = holder
        } else {
            result = convertView
            holder = convertView.tag as DigitHolder?
        }

        // For example, with rightDigit 3 and digits [5, 3, 1], only position 1 gets the good
        // background.
        if (rightDigit == digits[position]){
            holder?.clRoot?.background = ContextCompat.getDrawable(result.context,R.drawable.selected_good_back_shulte)
        } else {
            holder?.clRoot?.background = ContextCompat.getDrawable(result.context,R.drawable.selected_bad_back_shulte)
        }

        holder?.tvDigit?.textSize = textSize
        holder?.bind(position, digits[position], onDigitClickListener, isMulticolor, rowHeight)
        return result
    }

    override fun getItem(position: Int): Any = digits[position]

    /**
     * The digit itself is the id, so two cells holding the same digit share an id.
     */
    override fun getItemId(position: Int): Long = digits[position].toLong()

    override fun getCount(): Int = digits.size

    /**
     * Returns the current array reference itself, not a copy.
     */
    val items get() = digits

    /**
     * Swaps in the new array and redraws, and getCount follows the new size.
     */
    fun setNewItems(arr: IntArray) {
        digits = arr
        notifyDataSetChanged()
    }

    /**
     * Cells already bound keep the listener they got and pick up this one only when they are bound
     * again.
     */
    fun setOnDigitClickListener(onDigitClickListener: OnDigitClickListener) {
        this.onDigitClickListener = onDigitClickListener
    }
}
