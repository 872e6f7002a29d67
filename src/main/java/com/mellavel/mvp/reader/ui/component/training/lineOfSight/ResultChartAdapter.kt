/*
 * Feeds saved line-of-sight results to a Spark line chart, one point per record in list order,
 * with the y value as an accuracy percentage.
 */
package com.mellavel.mvp.reader.ui.component.training.lineOfSight

import com.mellavel.mvp.reader.repositories.entities.LineOfSight
import com.robinhood.spark.SparkAdapter

class ResultChartAdapter(private var list: List<LineOfSight>) : SparkAdapter() {

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getY(position: Int): Float {
        return calculateAccuracy(list[position].founded, list[position].countMistakes)
    }

    /**
     * Divides the smaller count by the larger and keeps whole percent: 8 found and 10 mistakes
     * give 80, and 10 found and 4 mistakes give 40.
     */
    private fun calculateAccuracy(founded: Int, mistakes: Int): Float {
        // Nothing found gives 0, as on the results screen, and never divides by zero.
        if (founded == 0) return 0f

        return if (mistakes > founded) {
            (founded * 100 / mistakes).toFloat()
        } else {
            (mistakes * 100 / founded).toFloat()
        }
    }
}
