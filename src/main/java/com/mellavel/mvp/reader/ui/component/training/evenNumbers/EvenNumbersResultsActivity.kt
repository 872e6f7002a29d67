/*
 * Shows the results of the even-numbers training by reading every stored EvenNumbers record from
 * the app database and showing the last record's score, the highest score, a badge when the last
 * score matches that highest score, and a line chart of all scores in stored order. onCreate
 * drives the work: it takes the database from App, then, only if records exist, calls
 * getBestValue, getTextList and setChartViewData. The menu opens an info dialog or restarts the
 * training, which replaces this screen.
 */
package com.mellavel.mvp.reader.ui.component.training.evenNumbers

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.EvenNumbers
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.views.LineChartView
import kotterknife.bindView

class EvenNumbersResultsActivity : BaseActivity() {

    private var orm: app.database.local.util.AppDatabase? = null

    private val tvScore: TextView by bindView(R.id.tvScore)

    private val tvBest: TextView by bindView(R.id.tvBest)

    private val ivBest: ImageView by bindView(R.id.ivBest)

    private val lchart: LineChart by bindView(R.id.lchart)

    override fun getLayoutId(): Int = R.layout.activity_even_numbers_results

    override fun initTypeface() {}

    override fun initListeners() {}

    override fun initPresenter() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.even_numbers))
        setUpIconVisibility(true)
        orm = (applicationContext as App).dbInstance

        orm?.let {
            // The order of this list decides which record counts as the latest score and where
            // each score sits on the chart's x axis.
            val evenNumbersList = it.select(EvenNumbers()) as MutableList<EvenNumbers>

            // With no stored records, the text views, badge and chart stay as the layout defines
            // them.
            if (evenNumbersList.isNotEmpty()) {
                val bestValue = getBestValue(evenNumbersList)
                val score = evenNumbersList.last().scores

                tvBest.text = String.format(getString(R.string.best_s), bestValue)
                tvScore.text = String.format(getString(R.string.scores_s), score)

                val display =  windowManager.defaultDisplay
                val list = getTextList(evenNumbersList)

                // Because bestValue is the maximum over all scores, including the last, the badge
                // shows only when the last score equals that maximum: scores [3, 5, 7] show it,
                // and [3, 7, 5] hide it.
                if (bestValue <= score) ivBest.visibility = View.VISIBLE else ivBest.visibility = View.GONE
                Log.e("TAG RESULTS", "${list.size} ${display.width}")

                setChartViewData(evenNumbersList)
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Hides the item at index 2, the third item in menu order, on this screen.
        menu?.getItem(2)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Plots each record's score against its list index, so scores [4, 9] become points (0, 4) and
     * (1, 9).
     */
    private fun setChartViewData(evenNumbersList: MutableList<EvenNumbers>) {
        val entries = ArrayList<Entry>()

        for (i in evenNumbersList.indices) {
            entries.add(Entry(i.toFloat(), evenNumbersList[i].scores.toFloat()))
        }


        val dataSet = LineDataSet(entries, "")
        dataSet.color = resources.getColor(R.color.orange)
        dataSet.mode = LineDataSet.Mode.LINEAR
        dataSet.lineWidth = 1.0F
        dataSet.circleRadius = 16.0F
        dataSet.setDrawValues(false)
        dataSet.valueTextColor = Color.BLACK
        dataSet.valueTextSize = 4.0F
        dataSet.setDrawCircles(false)
        dataSet.valueFormatter  = IValueFormatter { value, _, _, _ -> value.toInt().toString() }
        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(dataSet)

        val data = LineData(dataSets)
        val xAxis = lchart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTH_SIDED
        // A granularity of 1 keeps x-axis labels on whole indices, one per stored result.
        xAxis.granularity = 1.0f
        val axisLeft = lchart.axisLeft
        axisLeft.setDrawLabels(false)
        axisLeft.setDrawGridLines(true)
        val axisRight = lchart.axisRight
        axisRight.setDrawLabels(false)
        axisRight.setDrawGridLines(true)

        // Clearing the description removes the chart's default description label.
        lchart.description = null
        lchart.data = data
        lchart.invalidate()
    }

    /**
     * Wraps each score in a LineChartView.Data in list order; apply returns tempList itself after
     * it is filled.
     */
    private fun getTextList(list: MutableList<EvenNumbers>) : ArrayList<LineChartView.Data> {
        val tempList = ArrayList<LineChartView.Data>()
        return tempList.apply {
            list.asSequence().forEach {
                tempList.add(LineChartView.Data(it.scores))
            }
        }
    }

    /**
     * Keeps a running maximum that starts at 0; the lazy filter compares each score against the
     * current value, so [3, 7, 5] gives 7, and a list with no positive scores gives 0.
     */
    private fun getBestValue(list: MutableList<EvenNumbers>) : Int {
        var number = 0
        list.asSequence().filter { it.scores > number }.forEach {
            number = it.scores
        }

        return number
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_info -> {
                showInfoDialog(R.layout.abc_info_dialog_even_number).show()
            }

            // Starts a new training run and finishes this screen, so Back does not return to these
            // results.
            R.id.action_refresh -> {
                startActivity(Intent(this, EvenNumbersActivity::class.java))
                finish()
            }
        }
        // The superclass handler also runs for the items handled above.
        return super.onOptionsItemSelected(item)
    }
}
