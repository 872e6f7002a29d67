/*
 * Shows the newest stored line-of-sight result and compares it with the whole history. onCreate
 * loads every LineOfSight row from the App database, shows the last row's counts and accuracy,
 * shows the best badge when that accuracy ties the best in the history, and draws one chart point
 * per row. calculateAccuracy is the only source of percentages for the text, the badge and the
 * chart. The menu can restart the training or open its settings, and both close this screen.
 */
package com.mellavel.mvp.reader.ui.component.training.lineOfSight

import android.annotation.SuppressLint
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
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IValueFormatter
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.LineOfSight
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.util.Fonts
import app.database.local.util.AppDatabase

import kotterknife.bindView

class SightResultActivity : BaseActivity() {

    private var orm: AppDatabase? = null
    private val tvAccuracy: TextView by bindView(R.id.tvAccuracy)
    private val tvAccuracyLabel: TextView by bindView(R.id.tvAccuracyLabel)
    private val tvMistakes: TextView by bindView(R.id.tvMistakes)
    private val tvMistakesLabel: TextView by bindView(R.id.tvMistakesLabel)
    private val tvFounded: TextView by bindView(R.id.tvBest)
    private val tvFoundedLabel: TextView by bindView(R.id.tvFoundedLabel)

    private val ivBest: ImageView by bindView(R.id.ivBest)
    private val lchart: LineChart by bindView(R.id.lchart)

    override fun getLayoutId(): Int {
        return R.layout.activity_sight_result
    }

    override fun initPresenter() {}

    override fun initTypeface() {
        tvAccuracy.typeface = Fonts.Roboto.regular(this)
        tvAccuracyLabel.typeface = Fonts.Roboto.regular(this)
        tvFounded.typeface = Fonts.Roboto.regular(this)
        tvFoundedLabel.typeface = Fonts.Roboto.regular(this)
        tvMistakes.typeface = Fonts.Roboto.regular(this)
        tvMistakesLabel.typeface = Fonts.Roboto.regular(this)
    }

    override fun initListeners() {

    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.line_of_sight))
        setUpIconVisibility(true)

        // The database comes from the App instance, and the whole screen stays unfilled when it is
        // null.
        this.orm = (applicationContext as App).dbInstance
        if (orm != null) {
            val list = orm!!.select(LineOfSight())

            // The last row is taken as the result just finished, so at least one row must be
            // stored before this screen opens.
            val sight = list[list.size - 1]

            tvMistakes.text = sight.countMistakes.toString()
            tvFounded.text = sight.founded.toString()
            tvAccuracy.text = "${calculateAccuracy(sight.founded, sight.countMistakes)}" + "%"

            // lastBest scans a list that includes this row, so it is never below the current
            // accuracy and the badge shows only on a tie with the best. Example: history 40, 60,
            // 60 shows the badge; history 40, 60, 50 hides it.
            if (lastBest(list) <= calculateAccuracy(sight.founded, sight.countMistakes)) {
                ivBest.visibility = View.VISIBLE
            } else {
                ivBest.visibility = View.GONE
            }
            setChartViewData(list)
        }
    }

    private fun setChartViewData(list: List<LineOfSight>) {
        val entries = ArrayList<Entry>()

        // The row index becomes the x value, so points follow storage order. For example, three
        // rows give x = 0, 1, 2.
        for (i in list.indices) {
            entries.add(Entry(i.toFloat(), calculateAccuracy(list[i].founded, list[i].countMistakes).toFloat()))
        }

        val dataSet = LineDataSet(entries, "")
        dataSet.color = resources.getColor(R.color.orange)

        dataSet.mode = LineDataSet.Mode.LINEAR
        dataSet.lineWidth = 1f
        dataSet.valueTextSize = 16f

        dataSet.setDrawCircles(false)
        dataSet.setCircleColor(Color.BLACK)
        dataSet.circleRadius = 4f
        dataSet.setDrawValues(false)
        dataSet.valueFormatter = IValueFormatter { value, _, _, _ ->
            value.toInt().toString()
        }

        val lineData = LineData(mutableListOf(dataSet))

        val xAxis: XAxis = lchart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTH_SIDED
        // Granularity 1 keeps the x labels on whole row indices when the chart is zoomed.
        xAxis.granularity = 1f

        val leftAxis: YAxis = lchart.axisLeft
        // Percentages are not labelled on either y axis, and only the grid lines remain as a
        // guide.
        leftAxis.setDrawLabels(false)
        leftAxis.setDrawGridLines(true)

        val rightAxis: YAxis = lchart.axisRight
        rightAxis.setDrawLabels(false)
        rightAxis.setDrawGridLines(true)

        lchart.description = null
        lchart.data = lineData
        // Redraws the chart with the new data.
        lchart.invalidate()
    }

    // Best accuracy reached over all stored results.
    private fun lastBest(list: List<*>): Int {
        // Starting at 0 means a history whose accuracies are all 0 returns 0.
        var accur = 0

        // The sequence is lazy, so each row passes through the filter and then the forEach before
        // the next row is tested. The filter therefore compares against the running maximum.
        // Example: accuracies 30, 50, 40 set accur to 30, then 50, and 40 is rejected.
        list.asSequence().filter {
            val sight = it as LineOfSight
            accur < calculateAccuracy(sight.founded, sight.countMistakes)
        }.forEach {
            val sight = it as LineOfSight
            accur = calculateAccuracy(sight.founded, sight.countMistakes)
            Log.e("MapTo", sight.founded.toString() + "\n" + sight.countMistakes.toString())
        }
        return accur
    }

    // Smaller of the two counts as a percentage of the larger one.
    private fun calculateAccuracy(founded: Int, mistakes: Int): Int {
        // Returning early when founded is 0 avoids a division by zero in the mistakes >= founded
        // branch.
        if (founded == 0) {
            return 0
        }

        // Integer division truncates. Example: founded 3 and mistakes 7 gives 300 / 7 = 42.
        // Founded 8 and mistakes 2 gives 25.
        return if (mistakes >= founded) {
            founded * 100 / mistakes
        } else {
            mistakes * 100 / founded
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_info -> {
                showInfoDialog(R.layout.abc_info_dialog_line_of_sight).show()
            }

            R.id.action_settings -> {
                // The training screen is started under the settings screen, so pressing back from
                // settings returns to a fresh training run.
                startActivities(
                        arrayOf(
                                Intent(this, LineOfSightActivity::class.java),
                                Intent(this, SightSettingsActivity::class.java)
                        )
                )

                // Finishing here removes this result screen from the back stack.
                finish()
            }

            R.id.action_refresh -> {
                startActivity(Intent(this, LineOfSightActivity::class.java))
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
