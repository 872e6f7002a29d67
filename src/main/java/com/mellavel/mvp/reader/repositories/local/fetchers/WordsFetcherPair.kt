/*
 * Loads two lists of lowercase word pairs from JSON arrays stored as raw resources, and keeps the
 * most recently loaded lists in shared mutable fields of a singleton. getJsonFromRaw reads a whole
 * resource into a UTF-8 string. getWords and getRightWordsPair each replace their field with a
 * fresh WordList, parse the array and add one WordItemPair per element. WordList adds linear
 * lookups by first word or by id.
 */
package com.mellavel.mvp.reader.repositories.local.fetchers

import android.content.Context
import android.os.Build
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.dto.WordItemPair
import java.io.IOException
import java.nio.charset.Charset
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fetching words from the raw.
 */
object WordsFetcherPair {
    /**
     * Replaced by a new list on every getRightWordsPair call, so it holds only the latest result;
     * oddList works the same way for getWords.
     */
    var rightList: WordList? = null
    var oddList: WordList? = null

    /**
     * Reads the resource in one read sized by available(). On IOException it logs through the
     * global java.util.logging logger on KitKat and above, prints the trace and returns null.
     */
    private fun getJsonFromRaw(context: Context, resIdPairs: Int): String? {
        try {
            val stream = context.resources.openRawResource(resIdPairs)
            val buffer = ByteArray(stream.available())

            stream.read(buffer)
            stream.close()
            return String(buffer, Charset.forName("UTF-8"))
        } catch (e: IOException) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Logger.getGlobal().log(LogRecord(Level.SEVERE, e.toString()))
            }
            e.printStackTrace()
        }
        return null
    }

    fun getWords(context: Context): WordList {
        oddList = WordList()
        try {
            // On a JSONException the list keeps any pairs added before the failure, and that
            // partial list is returned.
            val json = getJsonFromRaw(context, R.raw.raw_words_pairs_not_right)
            val jsonArray = JSONArray(json)
            (0 until jsonArray.length())
                    .asSequence()
                    .map { jsonArray.get(it) as JSONObject }
                    .forEach {
                        // Each element must be an object with an int "id" and strings "first" and
                        // "second". Both strings are lowercased with the default locale.
                        oddList?.add(WordItemPair(it.getInt("id")
                                , it.getString("first").toLowerCase()
                                , it.getString("second").toLowerCase()))
                    }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return oddList!!
    }

    fun getRightWordsPair(context: Context): WordList {
        rightList = WordList()
        try {
            val json = getJsonFromRaw(context, R.raw.raw_words_pairs_right)
            val jsonArray = JSONArray(json)
            (0 until jsonArray.length())
                    .asSequence()
                    .map { jsonArray.get(it) as JSONObject }
                    .forEach {
                        rightList?.add(WordItemPair(it.getInt("id")
                                , it.getString("first").toLowerCase()
                                , it.getString("second").toLowerCase()))
                    }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return rightList!!
    }

    /**
     * List of [WordItemPair].
     */
    class WordList : ArrayList<WordItemPair>() {

        /**
         * Returns the index of the first pair whose first word matches ignoring case, or -1; for
         * example, "Cat" finds a stored "cat". The second word is never compared.
         */
        fun indexOfWord(word: String): Int {
            for (i in 0 until this.size)
                if (this.get(i).first.equals(word.toLowerCase(), ignoreCase = true))
                    return i
            return -1
        }

        /**
         * Returns the position of the earliest pair with this id, or -1 when none has it.
         */
        fun indexOfId(inId: Int): Int {
            for (i in 0 until this.size) {
                if (this[i].id == inId) {
                    return i
                }
            }
            return -1
        }
    }
}
