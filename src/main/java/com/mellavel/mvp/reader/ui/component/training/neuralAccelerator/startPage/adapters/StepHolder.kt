/*
 * Binds one NeuralStep row of a RecyclerView: picks the card elevation and lock icon from the
 * row's position and the step's current and opened flags, reports a current step through
 * OnCurrentListener and forwards clicks on opened steps to OnItemClickListener. Every bind sets
 * elevation, icon, click listener and text again, so a recycled holder keeps nothing from its
 * previous step.
 */
package com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.startPage.adapters

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.NeuralStep

import kotterknife.bindView

class StepHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvStep: TextView by bindView(R.id.tvStep)

    private val ivLock: ImageView by bindView(R.id.ivLock)

    private val rootView: View by bindView(R.id.rootView)

    private val root: ConstraintLayout by bindView(R.id.root)

    fun bind(position: Int, step: NeuralStep, count: Int,
             currentListener: OnCurrentListener,
             listener: OnItemClickListener) {

        // First and last rows always get elevation 2, middle rows only when current. In a list of
        // 5, row 0 always shows the open icon, row 4 shows it only when current, and rows 1 to 3
        // show it when current or opened; otherwise the outline icon is used. With count 1, row 0
        // takes the first branch.
        when {
            position == 0 -> {
                root.elevation = 2f
                if (step.current) {
                    ivLock.setImageResource(R.drawable.ic_lock_open_black_24dp)
                } else {
                    ivLock.setImageResource(R.drawable.ic_lock_open_black_24dp)
                }
            }
            position == count - 1 -> {
                root.elevation = 2f
                if (step.current) {
                    ivLock.setImageResource(R.drawable.ic_lock_open_black_24dp)
                } else {
                    ivLock.setImageResource(R.drawable.ic_lock_outline_black_24dp)
                }
            }
            else -> {
                when {
                    step.current -> {

                        root.elevation = 2f
                        ivLock.setImageResource(R.drawable.ic_lock_open_black_24dp)
                    }
                    else -> {
                        root.elevation = 0f
                        if (step.opened) {
                            ivLock.setImageResource(R.drawable.ic_lock_open_black_24dp)
                        } else {
                            ivLock.setImageResource(R.drawable.ic_lock_outline_black_24dp)
                        }
                    }
                }
            }
        }

        // This fires on every bind of a current step, so the listener learns of it only once that
        // row is bound.
        if(step.current) {
            currentListener.onCurrent(position)
        }

        // Only unlocked steps react to clicks; a recycled holder must not keep an old listener
        if(step.opened)
            // adapterPosition is read when the click happens, not the position passed at bind
            // time.
            rootView.setOnClickListener { listener.onClick(adapterPosition) }
        else
            rootView.setOnClickListener(null)
        tvStep.text = step.name
    }

    public interface OnItemClickListener {
        fun onClick(position: Int)
    }

    public interface OnCurrentListener {
        fun onCurrent(adapterPosition: Int)
    }
}
