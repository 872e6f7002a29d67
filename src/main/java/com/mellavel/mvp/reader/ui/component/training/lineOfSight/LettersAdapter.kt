/*
 * Feeds a grid of single letters to an AdapterView, marking four or eight fixed cells as targets
 * and the middle cell as a fixation dot. The init block picks the target positions from the list
 * size, and getView passes them to LetterHolder.bind, which draws each cell. Until setNewLetters
 * supplies target letters, target cells show a dot with a white-to-green-to-white background
 * pulse. Once letters are supplied they replace those dots, in the order first to fourth and then
 * fifth to eighth. setRowHeight forces every cell to a square of the given size.
 */
package com.mellavel.mvp.reader.ui.component.training.lineOfSight

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.mellavel.mvp.reader.R
import kotterknife.bindView

class LettersAdapter(private val list: List<String>?, private val dotsCount: Int) : BaseAdapter() {

    /**
     * Zero means no size was given yet, and bind then keeps the layout's own cell size.
     */
    private var rowHeight = 0
    /**
     * Holds the letters for the target cells: index 0 goes to first, 1 to second, and so on. When
     * it is not empty it needs at least four entries, or eight in 8-dot mode, or bind will index
     * past its end.
     */
    private var fourLetters = arrayListOf<String>()
    private var newIsSetted = false
    /**
     * Grid positions of the target cells. They are set only for lists of 45, 63 or 81 items, and
     * fifth to eighth only when dotsCount is 8. For any other size they all stay 0, so position 0
     * is the only target cell.
     */
    var first = 0
    var second = 0
    var third = 0
    var fourth = 0
    var fifth = 0
    var sixth = 0
    var seventh = 0
    var eighth = 0

    init {
        // count reads list.size, which is already set because constructor properties are
        // initialised before init runs.
        when (count) {
            45 -> {
                first = 4
                second = 18
                third = 26
                fourth = 40
                if (dotsCount == 8) {
                    fifth = 0
                    sixth = 8
                    seventh = 36
                    eighth = 44
                }
            }
            63 -> {
                first = 4
                second = 27
                third = 35
                fourth = 58
                if (dotsCount == 8) {
                    fifth = 0
                    sixth = 8
                    seventh = 54
                    eighth = 62
                }
            }
            81 -> {
                first = 4
                second = 36
                third = 44
                fourth = 76
                if (dotsCount == 8) {
                    fifth = 0
                    sixth = 8
                    seventh = 72
                    eighth = 80
                }
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: LetterHolder
        // Inflates a cell and its holder only when there is no view to recycle. Otherwise it
        // reuses the holder stored in the recycled view's tag.
        if (convertView == null) {
            view = LayoutInflater.from(parent?.context).inflate(R.layout.abc_item_letter, parent, false)
            holder = LetterHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as LetterHolder
        }

        // Cells whose list entry is null are left as inflated or with the recycled view's old
        // content.
        if (list?.get(position) != null) {
            holder.bind(position, list[position], fourLetters, rowHeight, count, dotsCount, first, second, third,
                    fourth, fifth, sixth, seventh, eighth)
        }

        return view
    }

    /**
     * Stores the given list itself and redraws every cell, so target cells switch from the pulsing
     * dot to their letters.
     */
    fun setNewLetters(newLetters: ArrayList<String>) {
        fourLetters = newLetters
        newIsSetted = true
        notifyDataSetChanged()
    }

    fun setRowHeight(rowHeight: Int) {
        this.rowHeight = rowHeight
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): String? = list?.get(position)
    
    override fun getCount() = list?.size ?: 0

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Extends RecyclerView.ViewHolder only to get itemView; within this adapter it is created and
     * reused through the view tag.
     */
    class LetterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvLetter: TextView by bindView(R.id.tvLetter)

        fun bind(position: Int,
                 item: String,
                 fourLetters: ArrayList<String>,
                 rowHeight: Int, count: Int,
                 dotsCount: Int,
                 first: Int,
                 second: Int,
                 third: Int,
                 fourth: Int,
                 fifth: Int,
                 sixth: Int,
                 seventh: Int,
                 eighth: Int) {

            if (rowHeight != 0) {
                itemView.layoutParams.height = rowHeight
                itemView.layoutParams.width = rowHeight
            }

            if (dotsCount == 8) {
                eightDots(first, second, third, fourth, fourLetters, item, count, position, fifth, sixth, seventh, eighth)
            } else {
                // With 45 items, position 18 is second, so it shows fourLetters[1], or the dot and
                // pulse while fourLetters is empty.
                if (position == first || position == second || position == third || position == fourth) {
                    if (!fourLetters.isEmpty()) {
                        when (position) {
                            first -> tvLetter.text = fourLetters[0]
                            second -> tvLetter.text = fourLetters[1]
                            third -> tvLetter.text = fourLetters[2]
                            else -> tvLetter.text = fourLetters[3]
                        }
                    } else {
                        tvLetter.text = " • "

                        itemView.animate()
                        val colorFrom = ContextCompat.getColor(itemView.context, R.color.colorGreen)
                        val colorTo = ContextCompat.getColor(itemView.context, R.color.colorWhite)

                        // Animates from white to green and back to white over 3000 ms, starting
                        // after 550 ms, and repaints the background on every frame.
                        ValueAnimator.ofObject(ArgbEvaluator(), colorTo, colorFrom, colorTo).apply {
                            startDelay = 550
                            duration = 3000
                            addUpdateListener { animator -> itemView.setBackgroundColor(animator.animatedValue as Int) }
                        }.start()
                    }
                } else if (position == count / 2) {
                    tvLetter.text = "•"
                    tvLetter.textSize = 22f
                } else {
                    tvLetter.text = item
                }
            }
        }

        fun eightDots(first: Int,
                      second: Int,
                      third: Int,
                      fourth: Int,
                      fourLetters: ArrayList<String>,
                      item: String,
                      count: Int,
                      position: Int,
                      fifth: Int,
                      sixth: Int,
                      seventh: Int,
                      eighth: Int) {

            // fifth to eighth are checked together with first to fourth, so eight cells can take
            // letters. For 45 items these are 4, 18, 26, 40, 0, 8, 36 and 44.
            if (position == first || position == second || position == third || position == fourth ||
                    position == fifth || position == sixth || position == seventh || position == eighth) {

                if (!fourLetters.isEmpty()) {
                    when (position) {
                        first -> tvLetter.text = fourLetters[0]
                        second -> tvLetter.text = fourLetters[1]
                        third -> tvLetter.text = fourLetters[2]
                        fourth -> tvLetter.text = fourLetters[3]
                        fifth -> tvLetter.text = fourLetters[4]
                        sixth -> tvLetter.text = fourLetters[5]
                        seventh -> tvLetter.text = fourLetters[6]
                        else -> tvLetter.text = fourLetters[7]
                    }
                } else {
                    tvLetter.text = " • "

                    itemView.animate()
                    val colorFrom = ContextCompat.getColor(itemView.context, R.color.colorGreen)
                    val colorTo = ContextCompat.getColor(itemView.context, R.color.colorWhite)

                    ValueAnimator.ofObject(ArgbEvaluator(), colorTo, colorFrom, colorTo).apply {
                        startDelay = 550
                        // The same white-green-white pulse as in 4-dot mode, but lasting 1500 ms.
                        duration = 1500
                        addUpdateListener { animator -> itemView.setBackgroundColor(animator.animatedValue as Int) }
                    }.start()
                }
            } else if (position == count / 2) {
                tvLetter.text = "•"
            } else {
                tvLetter.text = item
            }
        }
    }
}
