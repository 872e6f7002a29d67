/*
 * Shows the results screen for the pairs-of-words training. On creation it reads the WordPairs
 * rows returned by the app database and shows the last row's score beside the highest score. It
 * also plots every row's score as a line chart in list order. The menu's refresh action restarts
 * the training activity and closes this screen, and the menu item at index 2 is hidden each time
 * the menu is prepared.
 */
package com.mellavel.mvp.reader.ui.component.training.pairsOfWords

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import app.database.local.util.AppDatabase
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.ViewPortHandler
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.WordPairs
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.views.LineChartView
import kotterknife.bindView

class PairsOfWordsResultsActivity : BaseActivity() {

    /**
     * Index in the menu, not an item id, so which item gets hidden depends on the order of the
     * menu's items.
     */
    private val settingsItemPosition = 2

    private val tvScore by bindView<TextView>(R.id.tvScore)
    private val tvBest by bindView<TextView>(R.id.tvBest)
    private val ivBest by bindView<ImageView>(R.id.ivBest)
    private val lchart by bindView<LineChart>(R.id.lchart)
    /**
     * Set in onCreate from the App's dbInstance; it stays null when that instance is null, and
     * then nothing is read.
     */
    private var orm: AppDatabase? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_even_numbers_results
    }

    override fun initPresenter() {}
    override fun initListeners() {}
    override fun initTypeface() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.pairs_of_words)
        setTitle(title)
        setUpIconVisibility(true)
        orm = (applicationContext as App).dbInstance

        // When there is no database or no rows, the score texts and the chart keep whatever the
        // layout gives them.
        if (orm != null) {
            val results = orm?.select(WordPairs()) as MutableList<WordPairs>
            if(results.isNotEmpty()) {
                val bestValue = getBestValue(results)
                // The last element of the list is taken as the current score, so this relies on
                // the order in which select returns rows.
                val score = results[results.lastIndex].scores
                tvBest.text = String.format(getString(R.string.best_s), bestValue)
                tvScore.text = String.format(getString(R.string.scores_s), score)

                // The crown shows only when the latest score reaches the maximum: scores 3, 7, 5
                // give best 7 and score 5, so it is hidden; 3, 5, 7 show it.
                if (bestValue <= score) ivBest.visibility = View.VISIBLE else ivBest.visibility = View.GONE

                setChartViewData(results)
            }
        }
    }

    private fun setChartViewData(dataList: List<WordPairs>) {

        val values = ArrayList<Entry>()

        // X is the row's position in the list, so one point is plotted per result, in the same
        // order used for the current score.
        for (i in dataList.indices) {
            val y = dataList[i].scores
            values.add(Entry(i.toFloat(), y.toFloat()))
        }

        val dataSet = LineDataSet(values, "")
        dataSet.color = ContextCompat.getColor(this, R.color.orange)
        dataSet.mode = LineDataSet.Mode.LINEAR
        dataSet.lineWidth = 1f
        dataSet.valueTextSize = 16f
        // Neither values nor circles are drawn, so only the line shows; the integer formatter
        // below matters only if values are switched on.
        dataSet.setDrawValues(false)
        dataSet.valueTextColor = Color.BLACK
        dataSet.circleRadius = 4f
        dataSet.setDrawCircles(false)
        dataSet.valueFormatter = object : IValueFormatter {
            override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
                return value.toInt().toString()
            }
        }

        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(dataSet)

        val data = LineData(dataSets)

        val xAxis: XAxis = lchart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTH_SIDED
        // A granularity of 1 keeps x-axis labels on whole indices, matching one entry per result
        // instead of fractional steps between them.
        xAxis.granularity = 1f

        val leftAxis: YAxis = lchart.axisLeft
        leftAxis.setDrawGridLines(false)
        leftAxis.setDrawLabels(true)



        val rightAxis: YAxis = lchart.axisRight
        rightAxis.setDrawGridLines(false)
        rightAxis.setDrawLabels(true)

        // No description text is drawn on the chart.
        lchart.description = null
        lchart.data = data
        // Invalidate is needed so the chart redraws with the data just assigned.
        lchart.invalidate()

    }

    private fun getTextList(list: List<WordPairs>): ArrayList<LineChartView.Data> {
        val textList = ArrayList<LineChartView.Data>()
        list.forEach {
            val data = LineChartView.Data(it.scores)
            textList.add(data)
        }
        return textList
    }

    /**
     * Returns the highest scores value, or 0 for an empty list or when no score is above 0. The
     * sequence is lazy, so each filter check sees the best found so far: 3, 7, 5 sets best to 3,
     * then 7, and skips 5.
     */
    private fun getBestValue(results: List<WordPairs>): Int {
        var best = 0
        results
                .asSequence()
                .filter { it.scores > best }
                .forEach { best = it.scores }
        return best
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_info -> showInfoDialog(R.layout.abc_info_dialog_pairs_of_words).show()
            // Finishing after the start replaces this screen with a fresh training run, so Back
            // does not return to these results.
            R.id.action_refresh -> {
                val intent = Intent(this, PairsOfWordsActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
        // The super result is returned even for the handled items.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.getItem(settingsItemPosition)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }
}
