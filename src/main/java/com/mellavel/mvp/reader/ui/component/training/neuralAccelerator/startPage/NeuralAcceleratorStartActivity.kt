/*
 * Lists the ten neural accelerator steps stored in the app database and launches the exercise for
 * the step the user picks. Each resume loads all NeuralStep rows. On first run, when there are
 * none, it seeds ten steps from the neural_steps string array, opening the first and last, marking
 * the first as current, and then commits. The list feeds a StepsAdapter. Its row click listener
 * and the Start button route a step index the same way: 0 to 4 open the training page with the
 * index as CURRENT_STEP, 5 to 7 open the three flash words exercises, and 8 opens the words block.
 */
package com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.startPage

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.NeuralStep
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.flashWords.FlashWordsFirstActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.flashWords.FlashWordsThreeActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.flashWords.FlashWordsTwoActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.neuralDescription.NeuralDescriptionActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.startPage.adapters.StepHolder
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.startPage.adapters.StepsAdapter
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.trainingPage.NeuralTrainingPageActivity
import com.mellavel.mvp.reader.ui.component.training.neuralAccelerator.wordsBlock.WordsBlockActivity

import app.database.local.util.AppDatabase

import kotterknife.bindView

class NeuralAcceleratorStartActivity : BaseActivity(), View.OnClickListener {

    companion object {
        val CURRENT_STEP = "CURRENT_STEP"
    }

    /**
     * The database is fetched from App on each resume rather than kept from creation.
     */
    private var orm: AppDatabase? = null
    private var adapter: StepsAdapter? = null

    private val rvMenu: RecyclerView by bindView(R.id.rvMenu)
    private val btnStart: Button by bindView(R.id.btnStart)


    override fun initListeners() {
        btnStart.setOnClickListener(this)
    }

    override fun initTypeface() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.neural_accelerator))
        setUpIconVisibility(true)
        rvMenu.layoutManager = LinearLayoutManager(this)
    }

    override fun onResume() {
        super.onResume()
        orm = (applicationContext as App).dbInstance
        // The cast needs select to return a non-null mutable list. Seeded steps are added to this
        // same list, so the first run can show them without reading the database again.
        val list = orm?.select(NeuralStep()) as MutableList<NeuralStep>
        if (list.isEmpty()) {
            // The neural_steps array must hold at least ten entries, since strings[i] is read for
            // each i from 0 to 9.
            val strings = resources.getStringArray(R.array.neural_steps)
            for (i in 0..9) {
                val step = NeuralStep()

                step.dateTime = System.currentTimeMillis()

                step.name = strings[i]
                // For example, i=0 is opened and current, i=9 is opened but not current, and i=1
                // to 8 are neither.
                step.opened = i == 0 || i == 9
                step.current = i == 0
                list.add(step)
                // Each step is inserted inside the loop, but the commit after the loop persists
                // all ten together.
                orm?.insert(step)
            }
            orm?.commit()
        }

        // This prints each step's id, name, opened and current fields to standard output.
        for (step in list) {
            println(step.id)
            println(step.name)
            println(step.opened)
            println(step.current)
        }

        // A new adapter is built on every resume, so the list matches the database as read at that
        // moment.
        showList(list)
    }

    override fun onClick(view: View?) {
        if (view == btnStart) {
            // The index comes from the adapter's current step. Anything outside 0 to 8, including
            // null when no adapter exists yet, starts nothing.
            val current = adapter?.current

            when (current) {
                0, 1, 2, 3, 4 -> {
                    val intent = Intent(this, NeuralTrainingPageActivity::class.java)
                    // This branch only runs when current matched 0 to 4, so the adapter exists
                    // here.
                    intent.putExtra(CURRENT_STEP, adapter?.current!!)
                    startActivity(intent)
                }

                5 -> {
                    val intent = Intent(this, FlashWordsFirstActivity::class.java)
                    startActivity(intent)
                }

                6 -> {
                    val intent = Intent(this, FlashWordsTwoActivity::class.java)
                    startActivity(intent)
                }

                7 -> {
                    val intent = Intent(this, FlashWordsThreeActivity::class.java)
                    startActivity(intent)
                }

                8 -> {
                    val intent = Intent(this, WordsBlockActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }

    private fun showList(list: MutableList<NeuralStep>) {
        adapter = StepsAdapter(list)
        // The row listener is set before the adapter is attached, so every row click goes through
        // onClick below.
        adapter?.currentListener = onClick
        rvMenu.adapter = adapter
    }

    /**
     * This uses the same index-to-activity mapping as the Start button, but takes the index
     * straight from the clicked row.
     */
    val onClick = object : StepHolder.OnItemClickListener {
        override fun onClick(current: Int) {
            when (current) {
                0 -> {
                    val intent = Intent(this@NeuralAcceleratorStartActivity, NeuralTrainingPageActivity::class.java)
                    intent.putExtra(CURRENT_STEP, current)
                    startActivity(intent)
                }

                1 -> {
                    val intent = Intent(this@NeuralAcceleratorStartActivity, NeuralTrainingPageActivity::class.java)
                    intent.putExtra(CURRENT_STEP, current)
                    startActivity(intent)
                }

                2 -> {
                    val intent = Intent(this@NeuralAcceleratorStartActivity, NeuralTrainingPageActivity::class.java)
                    intent.putExtra(CURRENT_STEP, current)
                    startActivity(intent)
                }

                3 -> {
                    val intent = Intent(this@NeuralAcceleratorStartActivity, NeuralTrainingPageActivity::class.java)
                    intent.putExtra(CURRENT_STEP, current)
                    startActivity(intent)
                }

                4 -> {
                    val intent = Intent(this@NeuralAcceleratorStartActivity, NeuralTrainingPageActivity::class.java)
                    intent.putExtra(CURRENT_STEP, current)
                    startActivity(intent)
                }

                5 -> {
                    val intent = Intent(this@NeuralAcceleratorStartActivity, FlashWordsFirstActivity::class.java)
                    startActivity(intent)
                }

                6 -> {
                    val intent = Intent(this@NeuralAcceleratorStartActivity, FlashWordsTwoActivity::class.java)
                    startActivity(intent)
                }

                7 -> {
                    val intent = Intent(this@NeuralAcceleratorStartActivity, FlashWordsThreeActivity::class.java)
                    startActivity(intent)
                }

                8 -> {
                    val intent = Intent(this@NeuralAcceleratorStartActivity, WordsBlockActivity::class.java)
                    startActivity(intent)
                }
            }
        }


    }

    /**
     * The info action opens the description screen, and every item is still passed on to the base
     * handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.action_info) {
            val intent = Intent(this, NeuralDescriptionActivity::class.java)
            startActivity(intent)
        }


        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // This hides the first and third menu items, so the menu must hold at least three items.
        menu?.getItem(0)?.isVisible = false
        menu?.getItem(2)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_neural_accelerator
    }

    override fun initPresenter() {

    }
}
