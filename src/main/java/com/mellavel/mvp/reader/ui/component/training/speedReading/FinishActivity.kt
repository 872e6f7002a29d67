/*
 * Shows the results after a speed reading session, using Speed records read once from the local
 * database. It displays the latest record's average and best speed, the highest of each across all
 * records, and marker images when the latest session reaches those highs. A line chart plots best
 * speed per session. onCreate passes the same list to getBestAverage, getBest and
 * setChartViewData, and the refresh menu item restarts SpeedReadingActivity.
 */
package com.mellavel.mvp.reader.ui.component.training.speedReading

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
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
import app.database.local.util.AppDatabase
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.Speed
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App

class FinishActivity : BaseActivity() {
    override fun initTypeface() {}
    override fun initListeners() {}

    private val tvMaxSpeedLabel by lazy { findViewById<TextView>(R.id.tvMaxSpeedLabel) as TextView }
    private val tvMaxSpeed by lazy { findViewById<TextView>(R.id.tvMaxSpeed) as TextView }
    private val ivBestMax by lazy { findViewById<ImageView>(R.id.ivBestMax) as ImageView }

    private val tvBestScoreLabel by lazy { findViewById<TextView>(R.id.tvBestScoreLabel) as TextView }
    private val tvBestScore by lazy { findViewById<TextView>(R.id.tvBestScore) as TextView }

    private val tvAveragelabel by lazy { findViewById<TextView>(R.id.tvAveragelabel) as TextView }
    private val tvAverage by lazy { findViewById<TextView>(R.id.tvAverage) as TextView }
    private val ivBestAv by lazy { findViewById<ImageView>(R.id.ivBestAv) as ImageView }

    private val tvBestAverageLabel by lazy { findViewById<TextView>(R.id.tvBestAverageLabel) as TextView }
    private val tvBestAverage by lazy { findViewById<TextView>(R.id.tvBestAverage) as TextView }

    private val lchart by lazy { findViewById<LineChart>(R.id.lchart) as LineChart }
    override fun initPresenter() {}

    override fun getLayoutId(): Int {
        return R.layout.activity_finish
    }


    private var orm: AppDatabase? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.speed_reading))
        setUpIconVisibility(true)

        orm = (applicationContext as App).dbInstance
        // If the App holds no database instance, nothing is filled in and the views keep their
        // layout defaults.
        orm?.let {
            //setUp data
            val speedList = it.select(Speed()) as MutableList<Speed>
            // The last element is taken as the session just finished, so the order of the returned
            // list decides which record counts as current.
            val lastSpeedItem = speedList[speedList.size - 1]
            val bestAverageSpeed = getBestAverage(speedList)
            val bestMaxSpeed = getBest(speedList)

            //setUp views
            tvAverage.text = lastSpeedItem.averageSpeed.toString()
            tvMaxSpeed.text = lastSpeedItem.bestSpeed.toString()
            tvBestAverage.text = bestAverageSpeed.toString()
            tvBestScore.text = bestMaxSpeed.toString()

            // The best values are computed over the whole list, including the latest record, so
            // the marker shows only when the latest value equals the maximum. For averages 200,
            // 250, 240 the best is 250, so the marker stays hidden for 240.
            if (lastSpeedItem.averageSpeed >= bestAverageSpeed) {
                ivBestAv.visibility = View.VISIBLE
            } else {
                ivBestAv.visibility = View.GONE
            }

            if (lastSpeedItem.bestSpeed >= bestMaxSpeed) {
                ivBestMax.visibility = View.VISIBLE
            } else {
                ivBestMax.visibility = View.GONE
            }

            //set chart data
            setChartViewData(speedList)

        }
    }


    private fun setChartViewData(speedList: List<Speed>) {
        val lineEntries = ArrayList<Entry>()

        // Each session becomes one point: x is its position in the list and y is its best speed,
        // so three records give points at x 0, 1 and 2.
        for (i in speedList.indices) lineEntries.add(Entry(i.toFloat(), speedList[i].bestSpeed.toFloat()))
        val chartSet = LineDataSet(lineEntries, "")


        chartSet.color = resources.getColor(R.color.orange)
        chartSet.mode = LineDataSet.Mode.LINEAR
        chartSet.lineWidth = 1f
        chartSet.valueTextSize = 16f
        chartSet.setDrawCircles(false)
        chartSet.setCircleColor(Color.BLACK)
        chartSet.circleRadius = 4f
        chartSet.setDrawValues(false)
        // Values are not drawn, but if enabled they would appear truncated to whole numbers, e.g.
        // 245.7 as 245.
        chartSet.valueFormatter = IValueFormatter { value, _, _, _ -> value.toInt().toString() }

        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(chartSet)

        val dataLine = LineData(dataSets)

        var xAxis = lchart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTH_SIDED
        // A granularity of 1 keeps the x axis from labeling fractional positions between sessions.
        xAxis.granularity = 1.0f

        var yLeft = lchart.axisLeft
        yLeft.setDrawLabels(false)
        yLeft.setDrawGridLines(true)

        var yRight = lchart.axisRight
        yRight.setDrawLabels(false)
        yRight.setDrawGridLines(true)

        // Null removes the chart's default description text.
        lchart.description = null
        lchart.data = dataLine
        lchart.invalidate()

    }

    /**
     * Keeps a running maximum that starts at 0. Because a sequence handles one element at a time,
     * each filter test sees the value set by the previous forEach. For 120, 180, 150, the 120 and
     * 180 pass and 150 is skipped, giving 180. An empty list, or one with only non-positive
     * speeds, yields 0.
     */
    private fun getBest(speedList: MutableList<Speed>): Int {
        var bestSpeed = 0
        speedList.asSequence().filter { it.bestSpeed > bestSpeed }.forEach { bestSpeed = it.bestSpeed }
        return bestSpeed
    }

    /**
     * Uses the same running-maximum approach over averageSpeed, also floored at 0.
     */
    private fun getBestAverage(speedList: MutableList<Speed>): Int {
        var bestAverage = 0

        speedList.asSequence().filter { it.averageSpeed > bestAverage }.forEach { bestAverage = it.averageSpeed }
        return bestAverage
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_info -> showInfoDialog(R.layout.abc_info_dialog_speed_reading).show()
            R.id.action_refresh -> {
                // Finishing this activity after starting a new SpeedReadingActivity replaces the
                // results screen instead of stacking a new one on top.
                startActivity(Intent(this, SpeedReadingActivity::class.java))
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Hides the third menu item by position, so this depends on the menu's item order; the
        // null-safe call does nothing when the menu is null.
        menu?.getItem(2)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }
}
