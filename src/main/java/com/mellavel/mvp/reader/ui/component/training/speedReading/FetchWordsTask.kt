package com.mellavel.mvp.reader.ui.component.training.speedReading

import java.util.Random
import java.util.TimerTask

/**
 * Runs on the Timer thread; every view change is posted to the UI thread.
 */
class FetchWordsTask(private val activity: SpeedReadingActivity,
                     private val generatedWords: ArrayList<String>): TimerTask() {

    override fun run() {
        if (activity.current < generatedWords.size) {
            // The word is taken here, where the index is checked, so a tick that comes before the
            // UI thread has run the last block moves on to the next word.
            val word = generatedWords[activity.current++]
            activity.runOnUiThread {
                activity.clearAll()
                // cellIndex picks the cell, cycling 0..8 over the nine views while current walks
                // through the word list.
                when (activity.cellIndex) {
                    0 -> activity.tvOne.text = word
                    1 -> activity.tvTwo.text = word
                    2 -> activity.tvThree.text = word
                    3 -> activity.tvFour.text = word
                    4 -> activity.tvFive.text = word
                    5 -> activity.tvSix.text = word
                    6 -> activity.tvSeven.text = word
                    7 -> activity.tvEight.text = word
                    8 -> activity.tvNine.text = word
                }
                activity.cellIndex++
                if (activity.cellIndex == 9) activity.cellIndex = 0
            }
        } else {
            // Once the list is exhausted the timer is cancelled, so this branch does not repeat.
            activity.timer?.cancel()
            activity.timer?.purge()

            activity.current = 0
            activity.runOnUiThread {
                activity.clearAll()
                activity.rightList = activity.generateWords(7)
                // rightPlace is 0..5. The 7-call draws ten candidates, and the last shown word
                // replaces the one at that index before the list and index go to the answer
                // screen.
                val rightPlace = Random().nextInt(6)
                activity.rightList?.set(rightPlace, generatedWords[generatedWords.size - 1])
                activity.startActivity(
                        RightAnswer.newInstance(
                                activity,
                                activity.rightList!!,
                                rightPlace))
            }
        }
    }

}
