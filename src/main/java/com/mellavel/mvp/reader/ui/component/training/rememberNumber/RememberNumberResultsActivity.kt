/*
 * Shows the results of the remember-number exercise, using every RememberNumber record read from
 * the app database. The last record's rightCount is the current score, and the highest rightCount
 * is the best. A best-score icon appears when the two are equal. Every record is plotted as one
 * line chart point, in list order. The menu hides its third item. Info opens a help dialog, and
 * refresh starts a new exercise and closes this screen.
 */
package com.mellavel.mvp.reader.ui.component.training.rememberNumber

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.database.local.util.AppDatabase
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.RememberNumber
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.util.Prefs
import com.mellavel.mvp.reader.views.LineChartView
import kotterknife.bindView

class RememberNumberResultsActivity : BaseActivity() {

    private val tvScore: TextView by bindView(R.id.tvMistakes)
    private val tvBest: TextView by bindView(R.id.tvBest)
    private val lchart: LineChart by bindView(R.id.lchart)
    private val ivBest: ImageView by bindView(R.id.ivBest)

    /**
     * Taken from the App instance in onCreate. While it is null, onCreate fills in no results.
     */
    private var orm: AppDatabase? = null

    override fun getLayoutId(): Int = R.layout.activity_remember_number_results

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.remember_number)
        setTitle(title)
        setUpIconVisibility(true)

        orm = (applicationContext as App).dbInstance
        prefs = Prefs.getInstance(this)

        orm?.let {

            val list = it.select(RememberNumber()) as MutableList<RememberNumber>

            val max = getMaxValue(list)
            // The last element of the list gives the score shown as the current result.
            val score = list[list.lastIndex].rightCount

            tvBest.text = max.toString()
            tvScore.text = score.toString()

            // The max is at least as large as every rightCount, including the last, so this is
            // true only when they are equal. Counts [3,7,7] give max 7 and score 7, so the icon
            // shows. Counts [3,7,5] give 7 and 5, so it is hidden.
            if (max <= score) ivBest.visibility = View.VISIBLE
            else ivBest.visibility = View.GONE

            setChartViewData(list)
        }
    }

    private fun setChartViewData(list: List<RememberNumber>) {

        val values = ArrayList<Entry>()

        // The x value is the record's position and the y value is its rightCount. Three records
        // give points at x = 0, 1 and 2.
        for (i in list.indices)
            values.add(Entry(i.toFloat(), list[i].rightCount.toFloat()))

        val dataSet = LineDataSet(values, "")

        val color = resources.getColor(R.color.orange)

        dataSet.color = color
        dataSet.setMode(LineDataSet.Mode.LINEAR)
        dataSet.lineWidth = 1f
        dataSet.valueTextSize = 16f
        dataSet.setDrawCircles(false)
        dataSet.setCircleColor(Color.BLACK)
        dataSet.circleRadius = 4f
        dataSet.setDrawValues(false)
        // Labels would show as whole numbers, but drawing values is switched off just above.
        dataSet.setValueFormatter { value, _, _, _ -> value.toInt().toString() }

        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(dataSet)

        val data = LineData(dataSets)

        val xAxis = lchart.getXAxis()
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED)
        // A granularity of 1 keeps x-axis steps at whole numbers, matching the list positions.
        xAxis.granularity = 1f

        val leftAxis = lchart.getAxisLeft()
        leftAxis.setDrawLabels(false)
        leftAxis.setDrawGridLines(true)

        val rightAxis = lchart.getAxisRight()
        rightAxis.setDrawLabels(false)
        rightAxis.setDrawGridLines(true)

        lchart.setDescription(null)
        lchart.setData(data)
        lchart.invalidate()
    }

    private fun getTextList(list: List<*>): ArrayList<LineChartView.Data> {

        val textList = ArrayList<LineChartView.Data>()

        list.forEach {
            val text = (it as RememberNumber).rightCount
            textList.add(LineChartView.Data(text))
        }
        return textList
    }

    /**
     * Returns the largest rightCount, with 0 as the floor. An empty list, or one with no positive
     * counts, returns 0. Every element is cast to RememberNumber.
     */
    private fun getMaxValue(list: List<*>): Int {
        var maxScore = 0

        // The sequence is lazy, so each filter check sees maxScore as already raised by earlier
        // elements. For [4,2,9], 4 passes and sets 4, 2 fails, and 9 passes and sets 9.
        list.asSequence()
            .filter { (it as RememberNumber).rightCount > maxScore }
            .forEach { maxScore = (it as RememberNumber).rightCount }

        return maxScore
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Hides the item by its position, so this depends on the order of the menu items.
        menu?.let { it.getItem(2)?.isVisible = false }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_info -> {
                showInfoDialog(R.layout.abc_info_dialog_remember_numbers).show()
            }

            R.id.action_refresh -> {
                // Starts a fresh exercise and finishes this screen, so going back does not return
                // to these old results.
                startActivity(Intent(this, RememberNumberActivity::class.java))
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun initListeners() {

    }

    override fun initPresenter() {

    }

    override fun initTypeface() {

    }
}
