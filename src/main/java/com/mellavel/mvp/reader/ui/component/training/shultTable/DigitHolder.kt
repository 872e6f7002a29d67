/*
 * Holds the root layout and digit text of one Schulte grid cell and fills them in on each bind.
 * The adapter creates one holder per inflated cell view and stores it in the view's tag, so a
 * recycled view reuses the same holder.
 */
package com.mellavel.mvp.reader.ui.component.training.shultTable

import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.mellavel.mvp.reader.R
import java.util.Random

class DigitHolder(private val view: View) {
    var clRoot: ConstraintLayout? = view.findViewById(R.id.clRoot)
    var tvDigit: TextView? = view.findViewById(R.id.tvDigit)
    private val colors: IntArray =
            intArrayOf(
                    R.color.colorRed,
                    R.color.colorBlack,
                    R.color.colorGreen,
                    R.color.orange
            )

    fun bind(position: Int, digit: Int,
             onDigitClickListener: OnDigitClickListener?,
             isMulticolor: Boolean, height: Int) {
        // A height of 0 leaves the layout's own height in place, so the adapter's default
        // rowHeight of 0 does not collapse cells.
        if (height != 0) view.layoutParams?.height = height
        if (isMulticolor){
            // A new random color is picked from the four on every bind, so a cell can change color
            // whenever the grid redraws.
            tvDigit?.setTextColor(ContextCompat.getColor(view.context, colors[Random().nextInt(colors.size)]))
        } else {
            tvDigit?.setTextColor(Color.BLACK)
        }
        tvDigit?.text = digit.toString()
        // The click listener is set again on each bind so a recycled view reports its new position
        // and digit.
        view.setOnClickListener {
            onDigitClickListener?.onClicked(position, digit, view)
        }
    }
}
