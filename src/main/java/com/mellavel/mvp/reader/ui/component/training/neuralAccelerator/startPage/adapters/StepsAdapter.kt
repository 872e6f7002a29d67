/*
 * Feeds a nullable list of NeuralStep into StepHolder rows and serves as the holders'
 * OnCurrentListener, so current starts at the first current step's index and is then overwritten
 * by each position a bound holder reports. Clicks go to currentListener, which must be set before
 * the first bind.
 */
package com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.startPage.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.NeuralStep

class StepsAdapter(private var list: List<NeuralStep>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StepHolder.OnCurrentListener {

    private var FIRST: Int = 0
    private val MIDDLE = 1
    private val LAST = 2

    /**
     * The index of the first step marked current in the list.
     */
    var current: Int = list?.indexOfFirst { it.current } ?: 0
        /**
         * With a list that has no current step, the start value is -1, since indexOfFirst returns
         * -1; the 0 fallback covers only a null list.
         */
        private set

    lateinit var currentListener: StepHolder.OnItemClickListener

    override fun onCurrent(adapterPosition: Int) {
        this.current = adapterPosition
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as StepHolder
        viewHolder.bind(position, list!![position], itemCount, this, currentListener)
    }

    /**
     * Position 0 is checked before the last-row test, so a one-item list reports FIRST; for 4
     * items the types are 0, 1, 1, 2.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return FIRST
        }
        val list = list
        if (list != null && position == list.size - 1) {
            return LAST
        }
        return MIDDLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StepHolder(LayoutInflater.from(parent.context).inflate(R.layout.abc_item_neural_step_top, parent, false))
    }
}
