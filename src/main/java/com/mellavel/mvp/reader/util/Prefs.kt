/*
 * Wraps one private SharedPreferences file as typed properties for exercise settings, reading
 * speeds, a best score and flags for whether each exercise's info screen is shown. Each getter
 * returns the stored value or a fixed default, and each setter writes at once through apply(),
 * which updates memory immediately and disk in the background. getInstance shares one object
 * process-wide, but any Prefs built directly reads and writes the same named file.
 */
package com.mellavel.mvp.reader.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

class Prefs(private val mContext: Context) {

    companion object {
        /**
         * getInstance keeps the Context from its first call, and while instance is non-null later
         * calls ignore their argument.
         */
        @SuppressLint("StaticFieldLeak")
        var instance: Prefs? = null

        /**
         * Synchronized so two threads calling at the same time cannot both see null and build two
         * instances.
         */
        @Synchronized
        fun getInstance(context: Context): Prefs {
            if (instance == null) {
                instance = Prefs(context)
            }
            // instance was set just above if it was null, so the cast only narrows Prefs? to
            // Prefs.
            return instance as Prefs
        }
    }

    private val USER_PREFS = "userPrefs"
    /**
     * Every property reads and writes this one file, and MODE_PRIVATE limits it to this app.
     */
    private var userPrefs: SharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE)

    val context: Context
        get() = mContext

    /**
     * Renaming any key orphans the value already saved under the old name, so existing users would
     * fall back to the default.
     */
    private object KEYS {
        val BEST_SCORE = "BEST_SCORE"
        val VISIBLE_NUMBERS = "VISIBLE_NUMBERS"
        val VISIBLE_BALLS = "VISIBLE_BALLS"
        val SPEED_READING = "SPEED_READING"
        val SPEED_NEURAL = "SPEED_NEURAL"
        val SPEED_NEURAL1 = "SPEED_NEURAL1"
        val SPEED_NEURAL11 = "SPEED_NEURAL11"
        val SPEED_NEURAL111 = "SPEED_NEURAL111"
        val SPEED_NEURAL22 = "SPEED_NEURAL22"
        val SPEED_NEURAL4 = "SPEED_NEURAL4"
        val SPEED_NEURAL_FLASH_1 = "SPEED_NEURAL_FLASH_1"
        val SPEED_NEURAL_FLASH_2 = "SPEED_NEURAL_FLASH_2"
        val SPEED_NEURAL_FLASH_3 = "SPEED_NEURAL_FLASH_3"
        val SPEED_NEURAL_WORD_PAIRS = "SPEED_NEURAL_WORD_PAIRS"
        val IS_BACK = "IS_BACK"
        val BEST_SPEED = "BEST_SPEED"
        val AVERAGE_SPEED = "AVERAGE_SPEED"
        val MIN_SPEED = "MIN_SPEED"
        val GREEN_TIME_ITEM = "GREEN_TIME_ITEM"
        val SIGHT_BOARD_SIZE = "SIGHT_BOARD_SIZE"
        val SIGHT_FIELD_TYPE = "SIGHT_FIELD_TYPE"

        val INFO_CONCENTRATION = "INFO_CONCENTRATION"
        val INFO_EVEN_NUMBERS = "INFO_EVEN_NUMBERS"
        val INFO_GREEN_DOT = "INFO_GREEN_DOT"
        val INFO_LINE_OF_SIGHT = "INFO_LINE_OF_SIGHT"
        val INFO_NEURAL = "INFO_NEURAL"
        val INFO_PAIRS = "INFO_PAIRS"
        val INFO_REMEMBER = "INFO_REMEMBER"
        val INFO_SHULTE = "INFO_SHULTE"
        val INFO_SPEED = "INFO_SPEED"
    }

    /**
     * Every info flag defaults to true, so an info screen counts as shown until its flag is set to
     * false.
     */
    var isShowInfoSpeed: Boolean
        get() = userPrefs.getBoolean(KEYS.INFO_SPEED, true)
        set(show) = userPrefs.edit().putBoolean(KEYS.INFO_SPEED, show).apply()

    var isShowInfoShult: Boolean
        get() = userPrefs.getBoolean(KEYS.INFO_SHULTE, true)
        set(show) = userPrefs.edit().putBoolean(KEYS.INFO_SHULTE, show).apply()

    var isShowInfoRemember: Boolean
        get() = userPrefs.getBoolean(KEYS.INFO_REMEMBER, true)
        set(show) = userPrefs.edit().putBoolean(KEYS.INFO_REMEMBER, show).apply()

    var isShowInfoPairs: Boolean
        get() = userPrefs.getBoolean(KEYS.INFO_PAIRS, true)
        set(show) = userPrefs.edit().putBoolean(KEYS.INFO_PAIRS, show).apply()

    var isShowInfoNeural: Boolean
        get() = userPrefs.getBoolean(KEYS.INFO_NEURAL, true)
        set(show) = userPrefs.edit().putBoolean(KEYS.INFO_NEURAL, show).apply()

    var isShowInfoLineOfSight: Boolean
        get() = userPrefs.getBoolean(KEYS.INFO_LINE_OF_SIGHT, true)
        set(show) = userPrefs.edit().putBoolean(KEYS.INFO_LINE_OF_SIGHT, show).apply()

    var isShowInfoGreenDot: Boolean
        get() = userPrefs.getBoolean(KEYS.INFO_GREEN_DOT, true)
        set(show) = userPrefs.edit().putBoolean(KEYS.INFO_GREEN_DOT, show).apply()

    var isShowInfoEvenNumbers: Boolean
        get() = userPrefs.getBoolean(KEYS.INFO_EVEN_NUMBERS, true)
        set(show) = userPrefs.edit().putBoolean(KEYS.INFO_EVEN_NUMBERS, show).apply()

    var isShowInfoConcentration: Boolean
        get() = userPrefs.getBoolean(KEYS.INFO_CONCENTRATION, true)
        set(show) = userPrefs.edit().putBoolean(KEYS.INFO_CONCENTRATION, show).apply()

    var visibleBalls: Int
        get() = userPrefs.getInt(KEYS.VISIBLE_BALLS, 6)
        set(count) = userPrefs.edit().putInt(KEYS.VISIBLE_BALLS, count).apply()

    /**
     * Each neural speed has its own key and defaults to 200, so setting one leaves the other eight
     * unchanged.
     */
    var neuralSpeed_1: Int
        get() = userPrefs.getInt(KEYS.SPEED_NEURAL1, 200)
        set(speed) = userPrefs.edit().putInt(KEYS.SPEED_NEURAL1, speed).apply()

    var neuralSpeed_1_1: Int
        get() = userPrefs.getInt(KEYS.SPEED_NEURAL11, 200)
        set(speed) = userPrefs.edit().putInt(KEYS.SPEED_NEURAL11, speed).apply()


    var neuralSpeed_1_1_1: Int
        get() = userPrefs.getInt(KEYS.SPEED_NEURAL111, 200)
        set(speed) = userPrefs.edit().putInt(KEYS.SPEED_NEURAL111, speed).apply()

    var neuralSpeed_2_2: Int
        get() = userPrefs.getInt(KEYS.SPEED_NEURAL22, 200)
        set(speed) = userPrefs.edit().putInt(KEYS.SPEED_NEURAL22, speed).apply()

    var neuralSpeed_4: Int
        get() = userPrefs.getInt(KEYS.SPEED_NEURAL4, 200)
        set(speed) = userPrefs.edit().putInt(KEYS.SPEED_NEURAL4, speed).apply()

    var neuralSpeedFlash_1: Int
        get() = userPrefs.getInt(KEYS.SPEED_NEURAL_FLASH_1, 200)
        set(speed) = userPrefs.edit().putInt(KEYS.SPEED_NEURAL_FLASH_1, speed).apply()

    var neuralSpeedFlash_2: Int
        get() = userPrefs.getInt(KEYS.SPEED_NEURAL_FLASH_2, 200)
        set(speed) = userPrefs.edit().putInt(KEYS.SPEED_NEURAL_FLASH_2, speed).apply()

    var neuralSpeedFlash_3: Int
        get() = userPrefs.getInt(KEYS.SPEED_NEURAL_FLASH_3, 200)
        set(speed) = userPrefs.edit().putInt(KEYS.SPEED_NEURAL_FLASH_3, speed).apply()

    var neuralSpeedWordPairs: Int
        get() = userPrefs.getInt(KEYS.SPEED_NEURAL_WORD_PAIRS, 200)
        set(speed) = userPrefs.edit().putInt(KEYS.SPEED_NEURAL_WORD_PAIRS, speed).apply()

    var flagIsBackSpeed: Boolean
        get() = userPrefs.getBoolean(KEYS.IS_BACK, false)
        set(isBack) = userPrefs.edit().putBoolean(KEYS.IS_BACK, isBack).apply()

    /**
     * Defaults to 9999 when unset, and the setter overwrites without comparing, so callers decide
     * whether a new value beats the stored one.
     */
    var bestScore: Int
        get() = userPrefs.getInt(KEYS.BEST_SCORE, 9999)
        set(time) = userPrefs.edit().putInt(KEYS.BEST_SCORE, time).apply()


    /**
     * Defaults to 100 and is left untouched by clearSpeedReading, unlike the best, average and min
     * values below.
     */
    var speedReading: Int
        get() = userPrefs.getInt(KEYS.SPEED_READING, 100)
        set(speed) = userPrefs.edit().putInt(KEYS.SPEED_READING, speed).apply()
    
    /**
     * Best, average and min speeds all default to 0.
     */
    var bestSpeedReading: Int
        get() = userPrefs.getInt(KEYS.BEST_SPEED, 0)
        set(speed) = userPrefs.edit().putInt(KEYS.BEST_SPEED, speed).apply()

    var averageSpeedReading: Int
        get() = userPrefs.getInt(KEYS.AVERAGE_SPEED, 0)
        set(speed) = userPrefs.edit().putInt(KEYS.AVERAGE_SPEED, speed).apply()

    var minSpeedReading: Int
        get() = userPrefs.getInt(KEYS.MIN_SPEED, 0)
        set(speed) = userPrefs.edit().putInt(KEYS.MIN_SPEED, speed).apply()

    var countVisible: Int
        get() = userPrefs.getInt(KEYS.VISIBLE_NUMBERS, 4)
        set(count) = userPrefs.edit().putInt(KEYS.VISIBLE_NUMBERS, count).apply()

    /**
     * Holds an index, going by the setter's argument name, and defaults to 0.
     */
    var greenTimeItem: Int
        get() = userPrefs.getInt(KEYS.GREEN_TIME_ITEM, 0)
        set(index) = userPrefs.edit().putInt(KEYS.GREEN_TIME_ITEM, index).apply()

    /**
     * Field type and board size are stored under the SIGHT_ keys and both default to 0.
     */
    var fieldType: Int
        get() = userPrefs.getInt(KEYS.SIGHT_FIELD_TYPE, 0)
        set(value) = userPrefs.edit().putInt(KEYS.SIGHT_FIELD_TYPE, value).apply()

    var boardSize: Int
        get() = userPrefs.getInt(KEYS.SIGHT_BOARD_SIZE, 0)
        set(value) = userPrefs.edit().putInt(KEYS.SIGHT_BOARD_SIZE, value).apply()

    /**
     * Writes 0 to the three statistics, which matches their getter defaults, so after clearing
     * they read the same as if never set.
     */
    fun clearSpeedReading() {
        // Each line opens its own editor and applies it, so the three values are committed one
        // after another rather than as a single batch.
        userPrefs.edit().putInt(KEYS.BEST_SPEED, 0).apply()
        userPrefs.edit().putInt(KEYS.AVERAGE_SPEED, 0).apply()
        userPrefs.edit().putInt(KEYS.MIN_SPEED, 0).apply()
    }
}
