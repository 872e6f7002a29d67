/*
 * Shows the list of training exercises and starts the screen for whichever one is tapped.
 * onActivityCreated loads Prefs, schedules the banner to expand, and fills the RecyclerView from
 * the training_list string array through TrainingAdapter, whose row clicks come back to the
 * listener field. That listener clears the course flag on App, then reads a Prefs flag for the
 * chosen exercise to pick either its info activity or the exercise activity itself. The banner's
 * two buttons either collapse it or open the speed test.
 */
package com.mellavel.mvp.reader.ui.component.training

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.ui.base.BaseFragment
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.speedTest.SpeedTestActivity
import com.mellavel.mvp.reader.ui.component.training.adapter.TrainingAdapter
import com.mellavel.mvp.reader.ui.component.training.concentration.ConcentrationNewActivity
import com.mellavel.mvp.reader.ui.component.training.concentration.InfoConcentrationActivity
import com.mellavel.mvp.reader.ui.component.training.evenNumbers.EvenNumbersActivity
import com.mellavel.mvp.reader.ui.component.training.evenNumbers.InfoEvenNumbersActivity
import com.mellavel.mvp.reader.ui.component.training.greenDotActivity.GreenDotActivity
import com.mellavel.mvp.reader.ui.component.training.greenDotActivity.InfoGreenDotActivity
import com.mellavel.mvp.reader.ui.component.training.lineOfSight.InfoLineOfSightActivity
import com.mellavel.mvp.reader.ui.component.training.lineOfSight.LineOfSightActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.InfoNeuralActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.startPage.NeuralAcceleratorStartActivity
import com.mellavel.mvp.reader.ui.component.training.pairsOfWords.InfoPairsOfWordsActivity
import com.mellavel.mvp.reader.ui.component.training.pairsOfWords.PairsOfWordsActivity
import com.mellavel.mvp.reader.ui.component.training.rememberNumber.InfoRememberNumberActivity
import com.mellavel.mvp.reader.ui.component.training.rememberNumber.RememberNumberActivity
import com.mellavel.mvp.reader.ui.component.training.shultTable.InfoShultActivity
import com.mellavel.mvp.reader.ui.component.training.shultTable.shulteNew.ShultTableActivity
import com.mellavel.mvp.reader.ui.component.training.speedReading.InfoSpeedActivity
import com.mellavel.mvp.reader.ui.component.training.speedReading.SpeedReadingActivity
import com.mellavel.mvp.reader.util.Prefs
import com.mellavel.mvp.reader.util.ViewAnimationUtils
import kotterknife.bindView

class TrainingListFragment : BaseFragment() {

    lateinit var prefs: Prefs
    /**
     * Returns a new, empty Bundle on every call; no field of this fragment is put into it.
     */
    override fun state() = Bundle()

    /**
     * Left empty; no presenter is created for this screen.
     */
    override fun initializePresenter() {
    }

    override fun initializeDagger() {
        // The row listener reaches app through a safe call, so isCourse is left unset while app is
        // still null.
        app = activity?.applicationContext as App
    }

    override fun updateFragment() {
    }

    override fun initListeners() {
        // Dismiss only hides the banner with an animation and stores nothing in Prefs, so the next
        // onActivityCreated expands it again.
        btn_dismiss.setOnClickListener {
            ViewAnimationUtils.collapse(constraint_banner)
        }

        // Opens the speed test directly, with no Prefs check and no change to App.isCourse.
        btn_pass.setOnClickListener {
            startActivity(Intent(activity, SpeedTestActivity::class.java))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle(getString(R.string.training))
        // prefs must be assigned before any row can be tapped, because the click listener reads
        // this lateinit field; the adapter is attached only further down, so no row exists before
        // this line runs. context!! throws if the fragment is not attached.
        prefs = Prefs.getInstance(context!!)

        // Handler() uses the current thread's looper, so the expand animation runs on that same
        // thread 300 ms after this call.
        Handler().postDelayed({
            ViewAnimationUtils.expand(constraint_banner)
        }, 300)

        trainingMenu.layoutManager = LinearLayoutManager(activity)
        // The order of names in training_list decides each row's position. Both this fragment's
        // listener and TrainingAdapter's bind map positions 0 to 8 to fixed exercises, so the
        // array, the click branches and the icon branches must stay in the same order.
        val trainingList = resources.getStringArray(R.array.training_list)
        val adapter = TrainingAdapter(trainingList.toList())
        trainingMenu.adapter = adapter

        // onBindViewHolder reads this lateinit field. Setting it in the same call that attaches
        // the adapter puts it in place before the RecyclerView binds any row.
        adapter.onItemClickListener = listener

    }

    /**
     * Assigned in initializeDagger from the application context and read only through a safe call
     * in the listener.
     */
    private var app: App? = null

    override fun getLayoutId() = R.layout.fragment_training_list

    /**
     * bindView looks the view up on first access, so it can be used only once the fragment's view
     * exists.
     */
    val trainingMenu: RecyclerView by bindView(R.id.trainingMenu)

    // Opens the info screen first when it is still enabled for the chosen exercise
    private val listener = object : TrainingAdapter.OnItemClickListener {
        // With position 4, isShowInfoSpeed true opens InfoSpeedActivity and false opens
        // SpeedReadingActivity. A position outside 0..8, such as -1, matches no branch and starts
        // nothing, although isCourse has already been set to false.
        override fun onItemClick(position: Int) {
            // Cleared on every tap before the branch is chosen, so it is false whenever a screen
            // is started from this list, unless app is null.
            app?.isCourse = false
            when (position) {
                0 -> {
                    if (prefs.isShowInfoShult) {
                        startActivity(Intent(activity, InfoShultActivity::class.java))
                    } else {
                        startActivity(Intent(activity, ShultTableActivity::class.java))
                    }
                }
                1 -> {
                    if (prefs.isShowInfoRemember) {
                        startActivity(Intent(activity, InfoRememberNumberActivity::class.java))
                    } else {
                        startActivity(Intent(activity, RememberNumberActivity::class.java))
                    }
                }
                2 -> {
                    if (prefs.isShowInfoPairs) {
                        startActivity(Intent(activity, InfoPairsOfWordsActivity::class.java))
                    } else {
                        startActivity(Intent(activity, PairsOfWordsActivity::class.java))
                    }
                }
                3 -> {
                    if (prefs.isShowInfoLineOfSight) {
                        startActivity(Intent(activity, InfoLineOfSightActivity::class.java))
                    } else {
                        startActivity(Intent(activity, LineOfSightActivity::class.java))
                    }
                }
                4 -> {
                    if (prefs.isShowInfoSpeed) {
                        startActivity(Intent(activity, InfoSpeedActivity::class.java))
                    } else {
                        startActivity(Intent(activity, SpeedReadingActivity::class.java))
                    }
                }
                5 -> {
                    if (prefs.isShowInfoEvenNumbers) {
                        startActivity(Intent(activity, InfoEvenNumbersActivity::class.java))
                    } else {
                        startActivity(Intent(activity, EvenNumbersActivity::class.java))
                    }
                }
                6 -> {
                    if (prefs.isShowInfoNeural) {
                        startActivity(Intent(activity, InfoNeuralActivity::class.java))
                    } else {
                        startActivity(Intent(activity, NeuralAcceleratorStartActivity::class.java))
                    }
                }
                7 -> {
                    if (prefs.isShowInfoGreenDot) {
                        startActivity(Intent(activity, InfoGreenDotActivity::class.java))
                    } else {
                        startActivity(Intent(activity, GreenDotActivity::class.java))
                    }
                }
                8 -> {
                    if (prefs.isShowInfoConcentration) {
                        startActivity(Intent(activity, InfoConcentrationActivity::class.java))
                    } else {
                        startActivity(Intent(activity, ConcentrationNewActivity::class.java))
                    }
                }
            }
        }
    }

    /**
     * The banner that is expanded after the delay in onActivityCreated and collapsed by
     * btn_dismiss.
     */
    val constraint_banner: ConstraintLayout by bindView(R.id.constraint_banner)
    val btn_dismiss: Button by bindView(R.id.btn_dismiss)
    val btn_pass: Button by bindView(R.id.btn_pass)

    /**
     * Left empty; this fragment sets no fonts itself, and row titles get theirs in
     * TrainingAdapter.ItemHolder.
     */
    override fun initTypeface() {
    }
}
