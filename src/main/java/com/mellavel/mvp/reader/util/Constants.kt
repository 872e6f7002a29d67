/*
 * Holds integer identifiers 0 through 8, one per exercise, plus two API key strings, all as
 * companion values read without an instance.
 */
package com.mellavel.mvp.reader.util

class Constants {

    companion object {
        val NEURAL_ACCELERATOR = 0
        val SHULTE_TABLE = 1
        val REMEMBER_NUMBER = 2
        val LINE_OF_SIGHT = 3
        val SPEED_READINGS = 4
        val PAIRS_OF_WORDS = 5
        val EVEN_NUMBERS = 6
        val GREEN_DOT = 7
        val CONCENTRATION = 8


        val YAPI_KEY = "YAPI_KEY_PLACEHOLDER"
        val AMPLITUDE_API_KEY = "AMPLITUDE_API_KEY_PLACEHOLDER"
    }

}
