/*
 * Turns a list of exercise names into RecyclerView rows and reports taps back by position.
 * onCreateViewHolder inflates each row as an ItemHolder, and onBindViewHolder passes that holder
 * the name, its position and onItemClickListener. ItemHolder.bind sets the title, picks a
 * description string and an icon by position, and wires the row's click to the listener. The
 * listener must be set before the first bind.
 */
package com.mellavel.mvp.reader.ui.component.training.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.util.Fonts
import kotterknife.bindView

class TrainingAdapter(private val list: List<String>? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read in every onBindViewHolder, so it has to be assigned before the RecyclerView binds its
     * first row, or an UninitializedPropertyAccessException is thrown.
     */
    lateinit var onItemClickListener: OnItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.abc_training_item, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list gives 0 rows, so onBindViewHolder, which uses list!!, is never called for
        // it.
        return list?.size ?: 0
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates an ItemHolder. The position
     * indexes list directly, so row 2 shows list[2].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemHolder).bind(position, list!![position], onItemClickListener)
    }

    /**
     * Ids equal positions, so row 3 has id 3.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rootView: View by bindView(R.id.rootView)
        private val tvItem: TextView by bindView(R.id.tvItem)
        private val ivItem: ImageView by bindView(R.id.ivItem)
        private val tvDescription: TextView by bindView(R.id.tvDescription)

        init {
            // Set once when the holder is created, so recycled holders keep the typeface across
            // binds.
            tvItem.typeface = Fonts.Roboto.regular(itemView.context)
        }

        fun bind(position: Int, item: String, onItemClickListener: OnItemClickListener) {
            tvItem.text = item
            // A new click listener replaces the old one on every bind. It reads adapterPosition at
            // tap time rather than the bound position, so it reports the row's current place. For
            // a holder that is no longer in the adapter, that value is RecyclerView.NO_POSITION
            // (-1).
            rootView.setOnClickListener {
                onItemClickListener.onItemClick(adapterPosition)
            }
            // The branches follow the same 0 to 8 order as the fragment's click handling. A
            // position above 8 matches none, so the description and icon keep whatever the holder
            // showed before.
            when (position) {
                0 -> {
                    tvDescription.text = itemView.context.getString(R.string.shulte_for_what)
                    ivItem.setImageResource(R.drawable.ic_shulte_table_my)
                }
                1 -> {
                    tvDescription.text = itemView.context.getString(R.string.remember_number_for_what)
                    ivItem.setImageResource(R.drawable.ic_remember_numbers_my)
                }
                2 -> {
                    tvDescription.text = itemView.context.getString(R.string.word_pairs_for_what)
                    ivItem.setImageResource(R.drawable.ic_word_pairs_my)
                }
                3 -> {
                    tvDescription.text = itemView.context.getString(R.string.line_of_sight_for_what)
                    ivItem.setImageResource(R.drawable.ic_line_of_sight_my)
                }
                4 -> {
                    tvDescription.text = itemView.context.getString(R.string.speed_reading_for_what)
                    ivItem.setImageResource(R.drawable.ic_speed_reading_my)
                }
                5 -> {
                    tvDescription.text = itemView.context.getString(R.string.even_numbers_for_what)
                    ivItem.setImageResource(R.drawable.ic_even_numbers_my)
                }
                6 -> {
                    tvDescription.text = itemView.context.getString(R.string.accelerator_for_what_description)
                    ivItem.setImageResource(R.drawable.ic_neural_my)
                }
                7 -> {
                    tvDescription.text = itemView.context.getString(R.string.green_dot_for_what)
                    ivItem.setImageResource(R.drawable.ic_green_dot_my)
                }
                8 -> {
                    tvDescription.text = itemView.context.getString(R.string.concentration_for_what)
                    ivItem.setImageResource(R.drawable.ic_concentration_my)
                }
            }
        }
    }
}
