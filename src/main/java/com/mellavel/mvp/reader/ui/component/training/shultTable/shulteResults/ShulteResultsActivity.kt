/*
 * Shows the results of the Schulte table exercise: the latest time, the best time, a marker when
 * the latest run equals the best, and a line chart of all stored times. onCreate loads every
 * Shulte record from the database held by App, formats the times as minutes and seconds, and
 * passes the same list to the chart. The menu can restart the exercise, open settings on top of a
 * fresh table screen, or show an info dialog. The first two options finish this screen.
 */
package com.mellavel.mvp.reader.ui.component.training.shultTable.shulteResults

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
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
import com.mellavel.mvp.reader.repositories.entities.Shulte
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.shultTable.shulteNew.ShultTableActivity
import com.mellavel.mvp.reader.ui.component.training.shultTable.shulteSettings.ShulteSettingsActivity
import com.mellavel.mvp.reader.views.LineChartView
import kotterknife.bindView

class ShulteResultsActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_shulte_results

    private val tvTime by bindView<TextView>(R.id.tvTime)
    private val tvBest by bindView<TextView>(R.id.tvBest)
    private val ivBest by bindView<ImageView>(R.id.ivBest)
    private val lchart by bindView<LineChart>(R.id.lchart)

    /**
     * Set from App in onCreate. When it is null, no labels or chart are filled in.
     */
    private var orm: app.database.local.util.AppDatabase? = null

    override fun initTypeface() {}

    override fun initListeners() {}

    override fun initPresenter() {}

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpIconVisibility(true)
        setTitle(getString(R.string.shulte_table))
        orm = (applicationContext as App).dbInstance
        orm?.let {
            val list = it.select(Shulte()) as MutableList<Shulte>
            // Times are split as seconds; for example, 125 shows as 2:05.
            val bestByTime = getBestValue(list)
            val minutes = bestByTime / 60
            val seconds = bestByTime % 60
            // The last element of the list is read as the most recent run, so the query order
            // decides which run counts as last. At least one record must exist.
            val lastByTime = list[list.size-1].time
            val minutesNow = lastByTime/60
            val secondsNow = lastByTime % 60
            // The maximum is only logged and never shown on screen.
            Log.e("max", getMaxValue(list).toString())
            Log.e("Results", "best: $bestByTime\nLast: $lastByTime" )
            tvBest.text = String.format("%d:%02d", minutes, seconds)
            tvTime.text = String.format("%d:%02d", minutesNow, secondsNow)
            // The best time is the minimum over a list that includes the last run, so this
            // condition holds only when the two are equal. For example, times 40, 35, 35 show
            // ivBest, while 40, 35, 38 hide it.
            if (bestByTime >= lastByTime) {
                ivBest.visibility = View.VISIBLE
            } else {
                ivBest.visibility = View.GONE
            }
            setChartViewData(list)
        }
    }

    /**
     * Plots one point per record, with x as its index in the list and y as its time. The result is
     * one orange linear line with no circles or value labels.
     */
    private fun setChartViewData(list: List<Shulte>){
        val entries = ArrayList<Entry>()
        for (index in list.indices){
            entries.add(Entry(index.toFloat(), list[index].time.toFloat()))
        }
        val dataSet = LineDataSet(entries, "")
        dataSet.color = resources.getColor(R.color.orange)
        dataSet.setMode(LineDataSet.Mode.LINEAR)
        dataSet.lineWidth = 1f
        dataSet.valueTextSize = 16f
        dataSet.setDrawCircles(false)
        dataSet.setCircleColor(Color.BLACK)
        dataSet.circleRadius = 4f
        dataSet.setDrawValues(false)
        dataSet.setValueFormatter(IValueFormatter { value, _, _, _ -> value.toInt().toString()})

        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(dataSet)
        val data = LineData(dataSets)

        val xAxis = lchart.xAxis
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED)
        // A granularity of 1 keeps x labels on whole run indexes.
        xAxis.granularity = 1f

        val leftAxis = lchart.axisLeft
        // Both y axes hide their labels but keep grid lines.
        leftAxis.setDrawLabels(false)
        leftAxis.setDrawGridLines(true)

        val rightAxis = lchart.axisRight
        rightAxis.setDrawLabels(false)
        rightAxis.setDrawGridLines(true)

        lchart.setDescription(null)
        lchart.data = data
        // invalidate makes the chart redraw with the data just set.
        lchart.invalidate()
    }

    private fun getTextList(list: List<Shulte>): ArrayList<LineChartView.Data>{
        val data = ArrayList<LineChartView.Data>()
        for (shulte in list) {
            data.add(LineChartView.Data(shulte.time))
        }
        return data
    }

    /**
     * Starts at 9999 and lowers the value to each smaller time, which gives the minimum. For
     * example, times 50, 42, 47 give 42. An empty list, or one where every time is at least 9999,
     * returns 9999.
     */
    private fun getBestValue(list: List<Shulte>) : Int{
        var min = 9999
        list.asSequence().filter { it.time < min }.forEach { min = it.time }
        return min
    }

    /**
     * Scans upward from 0 in the same way. It returns 0 for an empty list or when no time is above
     * 0.
     */
    private fun getMaxValue(list: List<Shulte>) : Int{
        var max = 0
        list.asSequence().filter { it.time > max }.forEach { max = it.time }
        return max
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_refresh -> {
                startActivity(Intent(this, ShultTableActivity::class.java))
                finish()
            }
            R.id.action_settings -> {
                // Both screens start together, so settings opens on top and Back from settings
                // lands on a fresh table.
                startActivities(
                        arrayOf(Intent(this, ShultTableActivity::class.java),
                                Intent(this, ShulteSettingsActivity::class.java)))
                finish()
            }
            R.id.action_info -> {
                showInfoDialog(R.layout.abc_item_dialog_shulte).show()
            }
        }
        // The base class result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }
}
