/*
 * Shows a speed-reading course as a list of trainer exercises and moves the user through it. On
 * start it loads the first course row with isPassed 0 from the database, or builds a random one
 * and inserts it, then gives the row's stored id list and pause position to a CourseAdapter.
 * Tapping an item stores the course flags and trainer id on the shared App object and opens that
 * trainer's info or exercise screen. notifyList reads those same App flags later to advance the
 * stored pause point, or to close the course and make a new one. onActivityCreated must run before
 * notifyList, because it sets orm and the adapter.
 */
package com.mellavel.mvp.reader.ui.component.course

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import app.database.local.util.AppDatabase
import app.database.util.SelectQuery
import app.database.util.UpdateQuery
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.CourseTable
import com.mellavel.mvp.reader.ui.base.BaseFragment
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.ui.component.training.concentration.ConcentrationActivity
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
import com.mellavel.mvp.reader.util.Constants
import com.mellavel.mvp.reader.util.Prefs
import kotterknife.bindView
import java.util.Random
import java.util.regex.Pattern

class MainCourseFragment : BaseFragment() {
    /**
     * Replaced by every initCourse call, so it always matches the course row that was loaded or
     * generated last.
     */
    private var adapter: CourseAdapter? = null
    /**
     * Null until onActivityCreated runs; notifyList and initCourse both dereference it.
     */
    private var orm: AppDatabase? = null
    private var courseTable: CourseTable? = null
    /**
     * Set in initializeDagger; notifyList dereferences it with !!, so it must be set before that
     * call.
     */
    private var app: App? = null
    /**
     * Set in onActivityCreated and read by the click listener to choose between the info screen
     * and the exercise.
     */
    private lateinit var prefs: Prefs
    val rvCourse: RecyclerView by bindView(R.id.rvCourse)

    /**
     * Returns a new empty Bundle each time, so this fragment saves no state through it.
     */
    override fun state(): Bundle {
        return Bundle()
    }

    override fun updateFragment() {}

    override fun initializeDagger() {
        app = activity?.applicationContext as App
        app?.mainComponent?.inject(this)
    }

    override fun initializePresenter() {}
    /**
     * Acts only when a trainer was started from this course (isCourse) and has since been marked
     * passed (isPassed).
     */
    fun notifyList() {
        if (app!!.isCourse && app!!.isPassed) {
            // Advances only if the trainer that was run is the item the adapter reports as next;
            // running any other item leaves the course unchanged.
            if (adapter?.getNextItemId() == app?.current_trainer_id) {
                // Uses the same isPassed 0 selection as initCourse, so course[0] is the row the
                // adapter was built from.
                val selectQuery =
                    SelectQuery.SelectQueryBuilder().addCondition("isPassed", 0)
                        .build()
                val course = orm?.select(
                    CourseTable(), selectQuery
                ) as MutableList<CourseTable>
                val sqCondition =
                    SelectQuery.SelectQueryBuilder().addCondition("id", course[0].id)
                        .build()
                // Example: with 15 items and current position 14, nextPos is 15, which is not
                // below getItemCount(), so this was the last exercise.
                val nextPos = adapter!!.getCurrentPos() + 1

                //последнее упражнение: курс отмечается пройденным и создаётся новый
                if (nextPos >= adapter!!.getItemCount()) {
                    // Setting isPassed true hides this row from the isPassed 0 query, so the
                    // initCourse call that follows generates and inserts a fresh course.
                    orm!!.update(
                        CourseTable(), UpdateQuery.UpdateQueryBuilder()
                            .setCondition(sqCondition)
                            .setField("isPassed", true)
                            .setField("pausedOnId", adapter!!.getNextItemId())
                            .setField(
                                "pausedOnPosition", adapter!!.getCurrentPos()
                            )
                            .build()
                    )
                    initCourse()
                } else {
                    // setPassed runs before the update reads getNextItemId and getCurrentPos, so
                    // the stored pause point comes from the adapter's state after that call.
                    adapter!!.setPassed()
                    orm!!.update(
                        CourseTable(), UpdateQuery.UpdateQueryBuilder()
                            .setCondition(sqCondition)
                            .setField("pausedOnId", adapter!!.getNextItemId())
                            .setField(
                                "pausedOnPosition", adapter!!.getCurrentPos()
                            )
                            .build()
                    )
                }
                // Clearing both flags stops a repeated notifyList call from advancing the course a
                // second time for the same run.
                app!!.isPassed = false
                app!!.isCourse = false
            }
        }
    }

    override fun initListeners() {}
    override fun initTypeface() {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_blank
    }

    /**
     * The layout manager and orm are set before initCourse, which needs both to query the database
     * and attach the adapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle(getString(R.string.pass_the_course))
        prefs = Prefs.getInstance(activity!!)
        rvCourse.layoutManager = LinearLayoutManager(activity)
        courseTable = CourseTable()
        orm = (activity?.applicationContext as App)
            .dbInstance
        initCourse()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.e(TAG, "setUserVisibleHint")
    }

    /**
     * Resumes the first unpassed course at its stored pausedOnPosition, or when none exists,
     * generates, saves and shows a new course starting at position 0.
     */
    private fun initCourse() {
        var trainerPos = 0
        val selectQuery =
            SelectQuery.SelectQueryBuilder().addCondition("isPassed", 0).build()
        val courseTables = orm?.select(
            CourseTable(), selectQuery
        ) as MutableList<CourseTable>
        if (courseTables.isNotEmpty()) {
            Log.d(TAG, "Course loaded")
            // The ids are stored as text and parsed back here; pausedOnPosition becomes the
            // adapter's starting position.
            val trainersIds = convertStringToIntArray(courseTables[0].trainersIds!!)
            trainerPos = courseTables[0].pausedOnPosition
            adapter = CourseAdapter(trainersIds, trainerPos)
            adapter!!.onItemClick = listener
            rvCourse.adapter = adapter
        } else {
            Log.d(TAG, "Generate course")
            val trainersArrayList = ArrayList<Int>()
            //случайный курс: не больше 100 попыток, пока в нём меньше 15 упражнений,
            //каждое новое упражнение добавляется от 1 до 3 раз подряд
            for (i in 0..99) {
                if (trainersArrayList.size >= 15) {
                    break
                }
                // group is 0 to 2, so the inner loop adds the chosen id 1 to 3 times in a row.
                val group = Random().nextInt(3)
                // nextInt(7) gives 0 to 6 and 0 is remapped to 1, so ids are 1 to 6 and 1 is twice
                // as likely as each other id.
                var id = Random().nextInt(7)
                id = if (id == 0)
                    id + 1
                else
                    id
                // An id that is already in the list is skipped, so at most six distinct ids
                // appear. The size check comes before each addition, so the list can end with up
                // to 17 entries. Example: 14 entries plus a new id with group 2 gives 17.
                if (!trainersArrayList.contains(id)) {
                    for (k in 0..group) {
                        trainersArrayList.add(id)
                    }
                }
            }
            val mCourse = CourseTable()
            mCourse.isPassed = false
            mCourse.dateTime = System.currentTimeMillis()
            // The first pass of the loop always adds an id, so index 0 exists.
            mCourse.pausedOnId = trainersArrayList[0]
            // ArrayList.toString produces text like "[3, 3, 5]", the format
            // convertStringToIntArray parses.
            mCourse.trainersIds = trainersArrayList.toString()
            mCourse.pausedOnPosition = 0
            orm!!.insert(mCourse)
            val trainersIds = convertStringToIntArray(mCourse.trainersIds!!)
            adapter = CourseAdapter(trainersIds, 0)
            adapter!!.onItemClick = listener
            rvCourse.adapter = adapter
        }
    }

    /**
     * Removes brackets and all whitespace, then splits on commas. Example: "[3, 3, 5]" becomes
     * "3,3,5" and then [3, 3, 5]. "[]" becomes "", whose single empty piece is dropped by
     * dropLastWhile, giving an empty array.
     */
    private fun convertStringToIntArray(trainersIds: String): IntArray {
        val openBracket = Pattern.compile("\\[")
        var newString = openBracket.matcher(trainersIds).replaceAll("")
        val closeBracket = Pattern.compile("]")
        newString = closeBracket.matcher(newString).replaceAll("")
        val whiteSpace = Pattern.compile("\\s")
        newString = whiteSpace.matcher(newString).replaceAll("")
        val numbers = newString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val ids = IntArray(numbers.size)
        for (i in numbers.indices) {
            // A token that fails to parse leaves its slot at IntArray's default of 0.
            try {
                ids[i] = numbers[i].toInt()
            } catch (e: NumberFormatException) {
                e.stackTrace
            }
        }
        return ids
    }

    private val listener: CourseAdapter.OnItemClickListener =
        object : CourseAdapter.OnItemClickListener {
            // isPassed is reset to false when the trainer starts, so only a pass recorded after
            // this click can make notifyList advance the course.
            override fun onItemClick(position: Int, trainerId: Int) {
                app?.isCourse = true
                app?.isPassed = false
                app?.current_trainer_id = trainerId

                // Each trainer constant has its own Prefs flag. When the flag is true, the info
                // screen opens instead of the exercise. An id that matches no constant starts
                // nothing, but the App flags above are still set.
                if (trainerId == Constants.NEURAL_ACCELERATOR) {
                    if (prefs.isShowInfoNeural) {
                        startActivity(Intent(activity, InfoNeuralActivity::class.java))
                    } else startActivity(
                        Intent(
                            activity,
                            NeuralAcceleratorStartActivity::class.java
                        )
                    )
                } else if (trainerId == Constants.SHULTE_TABLE) {
                    if (prefs.isShowInfoShult) {
                        startActivity(Intent(activity, InfoShultActivity::class.java))
                    } else {
                        startActivity(Intent(activity, ShultTableActivity::class.java))
                    }
                } else if (trainerId == Constants.REMEMBER_NUMBER) {
                    if (prefs.isShowInfoRemember) {
                        startActivity(Intent(activity, InfoRememberNumberActivity::class.java))
                    } else {
                        startActivity(Intent(activity, RememberNumberActivity::class.java))
                    }
                } else if (trainerId == Constants.LINE_OF_SIGHT) {
                    if (prefs.isShowInfoLineOfSight) {
                        startActivity(Intent(activity, InfoLineOfSightActivity::class.java))
                    } else {
                        startActivity(Intent(activity, LineOfSightActivity::class.java))
                    }
                } else if (trainerId == Constants.SPEED_READINGS) {
                    if (prefs.isShowInfoSpeed) {
                        startActivity(Intent(activity, InfoSpeedActivity::class.java))
                    } else {
                        startActivity(Intent(activity, SpeedReadingActivity::class.java))
                    }
                } else if (trainerId == Constants.PAIRS_OF_WORDS) {
                    if (prefs.isShowInfoPairs) {
                        startActivity(Intent(activity, InfoPairsOfWordsActivity::class.java))
                    } else {
                        startActivity(Intent(activity, PairsOfWordsActivity::class.java))
                    }
                } else if (trainerId == Constants.EVEN_NUMBERS) {
                    if (prefs.isShowInfoEvenNumbers) {
                        startActivity(Intent(activity, InfoEvenNumbersActivity::class.java))
                    } else {
                        startActivity(Intent(activity, EvenNumbersActivity::class.java))
                    }
                } else if (trainerId == Constants.GREEN_DOT) {
                    if (prefs.isShowInfoGreenDot) {
                        startActivity(Intent(activity, InfoGreenDotActivity::class.java))
                    } else {
                        startActivity(Intent(activity, GreenDotActivity::class.java))
                    }
                } else if (trainerId == Constants.CONCENTRATION) {
                    if (prefs.isShowInfoConcentration) {
                        startActivity(Intent(activity, InfoConcentrationActivity::class.java))
                    } else {
                        startActivity(Intent(activity, ConcentrationActivity::class.java))
                    }
                }
            }
        }
}
