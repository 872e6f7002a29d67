package app.database

import app.database.util.SelectQuery
import app.database.util.UpdateQuery
import app.database.util.formatDate
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

/**
 * The SQL text the query builders produce (AppDatabase appends it to its SELECT and UPDATE).
 */
class QueryTextTest {

    @Test
    fun selectQueryWritesTheWhereClause() {
        assertEquals("", SelectQuery.SelectQueryBuilder().build().query)
        assertEquals("WHERE id = 3", SelectQuery.SelectQueryBuilder().addCondition("id", 3).build().query.trimEnd())
        // Numbers go bare, other values quoted with their quotes doubled; OR joins the conditions.
        assertEquals("WHERE name = 'Tom''s book.pdf' OR bookPath = '/sdcard/a.pdf' OR dateTime = 12345678901",
                SelectQuery.SelectQueryBuilder()
                        .addCondition("name", "Tom's book.pdf")
                        .addOr()
                        .addCondition("bookPath", "/sdcard/a.pdf")
                        .addOr()
                        .addCondition("dateTime", 12345678901L)
                        .build().query.trimEnd())
    }

    @Test
    fun updateQueryWritesTheSetListAndKeepsTheConditionApart() {
        val condition = SelectQuery.SelectQueryBuilder().addCondition("id", 7).build()
        val update = UpdateQuery.UpdateQueryBuilder()
                .setCondition(condition)
                .setField("isPassed", true)
                .setField("pausedOnId", 2)
                .setField("trainersIds", "1,'2'")
                .build()
        assertEquals("isPassed = true, pausedOnId = 2, trainersIds = '1,''2'''", update.toSql())
        assertEquals("WHERE id = 7", update.condition!!.query.trimEnd())
        assertEquals(null, UpdateQuery.UpdateQueryBuilder().setField("current", 0).build().condition)
        // A char and a date are literals too, the date in the form insert stores
        assertEquals("letter = 'Z', day = '${formatDate(Date(0))}'",
                UpdateQuery.UpdateQueryBuilder().setField("letter", 'Z').setField("day", Date(0)).build().toSql())
    }
}
