/*
 * Reads a JSON array from a raw resource and keeps entries whose word is 4 to 7 characters long,
 * lowercased, in a WordList. Both getWords and getDoubleWords fill the same cached wordList and
 * run the same parse, so whichever is called first builds the list and every later call to either
 * one returns that same instance. WordList is an ArrayList that adds linear lookups by word and by
 * id.
 */
package com.mellavel.mvp.reader.repositories.local.fetchers

import android.content.Context
import android.os.Build
import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.dto.WordItem
import java.io.IOException
import java.io.InputStream
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object WordsFetcher {

    var wordList: WordList? = null

    /**
     * Reads the whole resource into a buffer sized by available() with a single read call, then
     * decodes it as UTF-8; on an IOException it logs the error and returns null.
     */
    private fun getJsonFromRaw(context: Context, res: Int): String? {
        return try {
            val stream: InputStream = context.resources.openRawResource(res)
            val size = stream.available()
            val buffer = ByteArray(size)
            stream.read(buffer)
            stream.close()
            String(buffer, charset = charset("UTF-8"))
        } catch (e: IOException) {
            // Logger.getGlobal is only available from API 19 onward, so older devices skip this
            // log line and only print the stack trace.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Logger.getGlobal().log(LogRecord(Level.SEVERE, e.toString()))
            }
            e.printStackTrace()
            null
        }
    }

    /**
     * The cache is assigned before parsing, so a JSONException leaves any words added so far
     * cached, and later calls return that partial list.
     */
    fun getWords(context: Context): WordList {

        if (wordList != null) return wordList as WordList

        wordList = WordList()
        try {
            val rawJson = getJsonFromRaw(context, R.raw.raw_words)
            val json = JSONArray(rawJson)
            // Elements are cast lazily. A non-object element throws ClassCastException, which the
            // JSONException handler does not catch.
            val array = (0 until json.length()).asSequence().map { json[it] as JSONObject }
            array.forEach {
                // only words of 4 to 7 letters are kept
                val wordLen = it.getString("word").length
                // For example, "house" (length 5) is kept and "cat" (length 3) is dropped. Length
                // counts UTF-16 chars.
                if (4 <= wordLen && 7 >= wordLen) {
                    // A missing "id" or "word" key throws JSONException, which stops the loop for
                    // all remaining entries.
                    wordList!!.add(WordItem(it.getInt("id"), it.getString("word").toLowerCase()))
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return wordList as WordList
    }

    /**
     * Identical to getWords and shares its cache, so it returns exactly the same list.
     */
    fun getDoubleWords(context: Context): WordList {

        if (wordList != null) return wordList as WordList

        wordList = WordList()
        try {
            val rawJson = getJsonFromRaw(context, R.raw.raw_words)
            val json = JSONArray(rawJson)
            val array = (0 until json.length()).asSequence().map { json[it] as JSONObject }
            array.forEach {
                // only words of 4 to 7 letters are kept
                val wordLen = it.getString("word").length
                if (4 <= wordLen && 7 >= wordLen) {
                    wordList!!.add(WordItem(it.getInt("id"), it.getString("word").toLowerCase()))
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return wordList as WordList
    }

    class WordList : ArrayList<WordItem>() {

        override val size: Int
            get() = super.size

        override fun contains(element: WordItem): Boolean = super.contains(element)

        override fun indexOf(element: WordItem): Int = super.indexOf(element)

        override fun lastIndexOf(element: WordItem): Int = super.lastIndexOf(element)

        override fun remove(element: WordItem): Boolean = super.remove(element)

        override fun removeAt(index: Int): WordItem = super.removeAt(index)

        /**
         * The return inside the inline forEach exits indexOfCode itself, giving the first
         * case-insensitive match, or -1. Entries with a null word never match.
         */
        fun indexOfCode(word: String): Int {
            kotlin.run loop@{
                (0 until size).forEach {
                    if (get(it).word.equals(word.toLowerCase(), true)) {
                        return it
                    }
                }
            }
            return -1
        }

        /**
         * Linear scan returning the first index whose id matches. Duplicate ids resolve to the
         * earliest entry, and -1 means not found.
         */
        fun indexOfId(id: Int): Int {
            kotlin.run loop@{
                (0 until size).forEach {
                    if (get(it).id == id) {
                        return it
                    }
                }
            }
            return -1
        }
    }
}
