/*
 * Tests WordsFetcher and WordsFetcherPair. A ContextWrapper whose Resources answers every raw
 * resource with a fixed JSON string feeds WordsFetcher chosen input. The static wordList cache is
 * cleared around each test, so only the caching test sees a cached list.
 */
package com.mellavel.mvp.reader.repositories

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import com.mellavel.mvp.reader.repositories.local.fetchers.WordsFetcher
import com.mellavel.mvp.reader.repositories.local.fetchers.WordsFetcherPair
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayInputStream
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class WordsFetcherTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    @After
    fun clearCache() {
        // Runs both before and after each test, so a cached list never leaks between tests or test
        // classes.
        WordsFetcher.wordList = null
    }

    /** A context whose raw resources all read as the given JSON. */
    @Suppress("DEPRECATION")
    private fun rawJson(json: String): Context = object : ContextWrapper(app) {
        // Built from the application's assets, display metrics and configuration through the
        // deprecated Resources constructor, hence the suppression.
        private val resources = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            // Ignores the resource id, so every raw resource reads as the same JSON.
            override fun openRawResource(id: Int): InputStream = ByteArrayInputStream(json.toByteArray())
        }

        override fun getResources(): Resources = resources
    }

    @Test
    fun keepsWordsOfFourToSevenLettersLowercased() {
        // cat has 3 letters and elephant 8, so both are dropped; Book (4), Seventy (7) and tree
        // (4) stay, giving ids 2, 3 and 5 in lowercase.
        val context = rawJson("""[{"id": 1, "word": "cat"}, {"id": 2, "word": "Book"},
            {"id": 3, "word": "Seventy"}, {"id": 4, "word": "elephant"}, {"id": 5, "word": "tree"}]""")

        val words = WordsFetcher.getWords(context)

        assertEquals(listOf(2, 3, 5), words.map { it.id })
        assertEquals(listOf("book", "seventy", "tree"), words.map { it.word })
    }

    @Test
    fun theFirstListIsCachedForBothGetters() {
        // Uses the application's real raw resource to fill the cache.
        val words = WordsFetcher.getWords(app)
        assertTrue(words.isNotEmpty())

        val other = rawJson("""[{"id": 1, "word": "other"}]""")
        // The cached list is returned as the same instance, and the other context's JSON is never
        // read.
        assertSame(words, WordsFetcher.getWords(other))
        // getDoubleWords returns that same cached list.
        assertSame(words, WordsFetcher.getDoubleWords(other))
    }

    @Test
    fun pairFetcherReadsTheRightAndTheDifferingPairs() {
        // Both lists come from the application's real resources.
        val right = WordsFetcherPair.getRightWordsPair(app)
        val odd = WordsFetcherPair.getWords(app)

        assertTrue(right.isNotEmpty() && odd.isNotEmpty())
        right.forEach { assertEquals(it.first, it.second) }
        // Right pairs repeat one word and odd pairs hold two different words.
        odd.forEach { assertNotEquals(it.first, it.second) }
    }
}
