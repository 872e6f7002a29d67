/*
 * Runs AppDatabase against the application's own database instance. The tests insert entities,
 * read them back with and without SelectQuery conditions, update rows through UpdateQuery and
 * delete per table. Calls records what reaches the QueryCallback. The expected ids assume each
 * test starts with empty tables.
 */
package app.database

import app.callback.QueryCallback
import app.database.error.UnsupportedTypeException
import app.database.local.util.AppDatabase
import app.database.util.DbOperation
import app.database.util.SelectQuery
import app.database.util.UpdateQuery
import com.mellavel.mvp.reader.repositories.entities.CourseTable
import com.mellavel.mvp.reader.repositories.entities.LibraryTable
import com.mellavel.mvp.reader.repositories.entities.NeuralStep
import com.mellavel.mvp.reader.ui.component.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's AppDatabase over its real SQLite file (App.dbInstance, in the test's filesDir).
 */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    /**
     * Read on each use rather than stored, so each db reference goes through the App's dbInstance
     * getter.
     */
    private val db: AppDatabase get() = (RuntimeEnvironment.getApplication() as App).dbInstance

    /** Records what reaches the callback. */
    private class Calls : QueryCallback {
        /**
         * Kept in call order, so comparing against a one-element list also proves there was only
         * one call.
         */
        val successes = mutableListOf<DbOperation.Type>()
        val failures = mutableListOf<Pair<DbOperation.Type, UnsupportedTypeException>>()
        override fun onSuccess(type: DbOperation.Type) { successes.add(type) }
        override fun onFailure(type: DbOperation.Type, unsupportedTypeException: UnsupportedTypeException) {
            failures.add(type to unsupportedTypeException)
        }
    }

    private fun book(name: String?, path: String?, page: Int = 0) =
            LibraryTable().apply { this.name = name; bookPath = path; bookmarkPage = page }

    /**
     * A fixed dateTime lets the Long be compared exactly after the round trip.
     */
    private fun course(ids: String) = CourseTable().apply { trainersIds = ids; dateTime = 1546300800123L }

    @Test
    fun insertedRowsSelectBack() {
        val calls = Calls()
        val database = db
        // Only this insert passes calls, so successes should hold exactly one INSERT. The other
        // inserts have no callback and would throw on failure.
        database.insert(book("Tom's book.pdf", "/sdcard/Tom's book.pdf", 12), calls)
        // The null path is bound with setNull and must read back as null.
        database.insert(book("b.pdf", null))
        database.insert(CourseTable().apply { trainersIds = "1,4,2"; isPassed = true; dateTime = 1546300800123L })
        assertEquals(listOf(DbOperation.Type.INSERT), calls.successes)

        // Read back through another instance, as every screen builds its own.
        database.close()
        val books = db.select(LibraryTable())
        // id is left out of the insert, so AUTOINCREMENT numbers the two books 1 and 2.
        assertEquals(listOf(1, 2), books.map { it.id })
        // The apostrophe goes through a bound parameter, so it needs no quoting.
        assertEquals(listOf("Tom's book.pdf", "b.pdf"), books.map { it.name })
        assertEquals("/sdcard/Tom's book.pdf", books[0].bookPath)
        assertNull(books[1].bookPath)
        assertEquals(listOf(12, 0), books.map { it.bookmarkPage })
        // single() also checks that exactly one CourseTable row exists.
        val course = db.select(CourseTable()).single()
        assertEquals("1,4,2", course.trainersIds)
        assertTrue(course.isPassed)
        assertEquals(1546300800123L, course.dateTime)

        // The instance opens again after close().
        assertEquals(2, database.select(LibraryTable()).size)
    }

    @Test
    fun selectTakesAConditionAndOr() {
        db.insert(book("a.pdf", "/sdcard/a.pdf"))
        db.insert(book("b.pdf", "/sdcard/b.pdf"))
        db.insert(book("c.pdf", "/sdcard/c.pdf"))

        val one = db.select(LibraryTable(), SelectQuery.SelectQueryBuilder().addCondition("id", 2).build())
        assertEquals(listOf("b.pdf"), one.map { it.name })
        // The OR matches rows 1 and 3, which are expected back in insertion order.
        val either = db.select(LibraryTable(), SelectQuery.SelectQueryBuilder()
                .addCondition("name", "a.pdf").addOr().addCondition("bookPath", "/sdcard/c.pdf").build())
        assertEquals(listOf("a.pdf", "c.pdf"), either.map { it.name })
        // A condition that matches nothing gives an empty list, not an error.
        assertEquals(0, db.select(LibraryTable(), SelectQuery.SelectQueryBuilder()
                .addCondition("name", "x.pdf").build()).size)
    }

    @Test
    fun updateChangesOnlyTheRowsItsConditionSelects() {
        db.insert(course("1,2"))
        db.insert(course("3,4"))

        val calls = Calls()
        // The condition limits the update to id 1, so row 2 keeps its false and "3,4".
        db.update(CourseTable(), UpdateQuery.UpdateQueryBuilder()
                .setCondition(SelectQuery.SelectQueryBuilder().addCondition("id", 1).build())
                .setField("isPassed", true)
                .setField("trainersIds", "5,6")
                .build(), calls)

        assertEquals(listOf(DbOperation.Type.UPDATE), calls.successes)
        val rows = db.select(CourseTable())
        assertEquals(listOf(true, false), rows.map { it.isPassed })
        assertEquals(listOf("5,6", "3,4"), rows.map { it.trainersIds })
        // The screens select on the boolean column as 0/1.
        assertEquals(listOf(2), db.select(CourseTable(),
                SelectQuery.SelectQueryBuilder().addCondition("isPassed", 0).build()).map { it.id })
    }

    @Test
    fun deleteRemovesEveryRowOfThatTypeOnly() {
        // Three NeuralStep rows, with current true only for the first.
        repeat(3) { i -> db.insert(NeuralStep().apply { name = "step $i"; current = i == 0 }) }
        db.insert(book("a.pdf", "/sdcard/a.pdf"))

        // delete has no condition, so it empties the NeuralStep table. LibraryTable is a separate
        // table and keeps its row.
        db.delete(NeuralStep())

        assertEquals(0, db.select(NeuralStep()).size)
        assertEquals(1, db.select(LibraryTable()).size)
    }

    @Test
    fun aFailedOperationReachesOnFailure() {
        db.insert(course("1,2"))
        val calls = Calls()

        // SQLite rejects the unknown column with an SQLException. execute wraps its message in an
        // UnsupportedTypeException and hands it to onFailure instead of throwing.
        db.update(CourseTable(), UpdateQuery.UpdateQueryBuilder().setField("noSuchColumn", 1).build(), calls)

        assertEquals(emptyList<DbOperation.Type>(), calls.successes)
        assertEquals(listOf(DbOperation.Type.UPDATE), calls.failures.map { it.first })
        // The message is passed as the assertion text, so a failure shows what SQLite reported.
        assertTrue(calls.failures[0].second.message, calls.failures[0].second.message.contains("noSuchColumn"))
    }
}
