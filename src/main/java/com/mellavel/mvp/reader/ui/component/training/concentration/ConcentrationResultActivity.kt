/*
 * Loads every stored concentration result from the app database in onCreate, shows the highest and
 * the most recent score, and plots all scores in a line chart. The database handle comes from the
 * App instance, and when it is null nothing is filled in. One list feeds the best-score scan, the
 * last-entry lookup and the chart, so the row order returned by select decides which result counts
 * as latest and the chart's left-to-right order. The options menu hides its third item, opens an
 * info dialog, or closes the screen.
 */
package com.mellavel.mvp.reader.ui.component.training.concentration

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.database.local.util.AppDatabase
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.components.XAxis
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.ConcentrationTable
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.views.LineChartView
import kotterknife.bindView

class ConcentrationResultActivity: BaseActivity(){

    private var orm: AppDatabase? = null

    override fun getLayoutId(): Int = R.layout.activity_concentration_result

    override fun initTypeface() {

    }

    override fun initPresenter() {

    }

    override fun initListeners() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpIconVisibility(true)
        setTitle(getString(R.string.concentration))

        orm = (applicationContext as App).dbInstance
        orm?.let {
            val concentrationList = it.select(ConcentrationTable())
            val bestResults = getBestValue(concentrationList)
            // The last row counts as the latest result; an empty list gives 0 here and also 0 as
            // the best value.
            val lastScoreValue: Int = if(concentrationList.size > 0){ concentrationList[concentrationList.size - 1].scores }
                                        else 0
            tvBest.text = bestResults.toString()
            tvScores.text = lastScoreValue.toString()

            // Best is the maximum over the same list, so the badge shows only when the latest
            // score equals it: scores 3, 7, 5 give best 7 and last 5, so it is hidden, while 3, 5,
            // 7 show it; an empty list shows it too, as 0 <= 0.
            if(bestResults <= lastScoreValue)
                ivBest.visibility = View.VISIBLE
            else
                ivBest.visibility = View.GONE


            setChartViewData(concentrationList)
        }

    }

    private val tvScores: TextView by bindView(R.id.tvScores)

    private val tvBest: TextView by bindView(R.id.tvBest)

    private val ivBest: ImageView by bindView(R.id.ivBest)

    private val lchart: LineChart by bindView(R.id.lchart)

    /**
     * Each result becomes a point with its list position as x and its score as y, so the first row
     * sits at x = 0.
     */
    private fun setChartViewData(list: List<ConcentrationTable>){
        val entries = ArrayList<Entry>()
        list.forEachIndexed { index, table ->
            entries.add(Entry(index.toFloat(), table.scores.toFloat()))
        }

        val dataSet = LineDataSet(entries, "")
        with(dataSet){
            setColor(resources.getColor(R.color.orange))
            mode = LineDataSet.Mode.LINEAR
            lineWidth = 1f
            valueTextSize = 16f
            setDrawCircles(false)
            setCircleColor(Color.BLACK)
            circleRadius = 4f
            setDrawValues(false)
            // Point values would be printed truncated to whole numbers, though value drawing is
            // switched off just above.
            valueFormatter = IValueFormatter { value, paramEntry, paramInt, paramViewPortHandler -> value.toInt().toString() }
        }

        val chartDataSet = ArrayList<ILineDataSet>()
        chartDataSet.add(dataSet)

        val lineData = LineData(chartDataSet)

        with(lchart.xAxis){
            position = XAxis.XAxisPosition.BOTH_SIDED
            // Granularity 1 keeps x-axis labels on whole steps, matching the integer indexes used
            // as x.
            granularity = 1f
        }

        with(lchart.axisLeft){
            setDrawLabels(false)
            setDrawGridLines(true)
        }

        with(lchart.axisRight){
            setDrawLabels(false)
            setDrawGridLines(true)
        }

        with(lchart){
            description = null
            data = lineData
            invalidate()
        }
    }

    private fun getTextList(list: List<ConcentrationTable>): ArrayList<LineChartView.Data>{
        val textList = ArrayList<LineChartView.Data>()
        for(item in list){
            textList.add(LineChartView.Data(item.scores))
        }
        return textList
    }

    /**
     * Starting at 0 means the result is the highest positive score, or 0 for an empty list or one
     * with no score above 0.
     */
    private fun getBestValue(list: List<ConcentrationTable>): Int{
        var best = 0
        for(item in list){
            if(item.scores > best){
                best = item.scores
            }
        }
        return best
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Hides the menu item at index 2, the third one, on this screen only.
        menu?.getItem(2)?.setVisible(false)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Both handled items still fall through to the superclass call; refresh closes this screen
     * rather than reloading data.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.action_info -> {
                showInfoDialog(R.layout.abc_info_dialog_concentration).show()
            }
            R.id.action_refresh -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
