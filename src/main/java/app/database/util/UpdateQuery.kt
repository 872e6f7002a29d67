/*
 * Collects comma-separated column assignments for an UPDATE and pairs them with an optional
 * SelectQuery that holds the WHERE part. toSql returns only the assignment list, without the SET
 * keyword, so callers must join it with condition themselves.
 */
package app.database.util

import java.util.Date

class UpdateQuery private constructor(
    condition: SelectQuery?,
    private val setClauses: StringBuilder
) {
    /**
     * Stays null when setCondition was never called on the builder.
     */
    var condition: SelectQuery? = condition
        private set

    fun toSql(): String {
        return setClauses.toString()
    }

    class UpdateQueryBuilder {
        private var condition: SelectQuery? = null
        private val setClauses = StringBuilder()

        fun setField(fieldName: String, newValue: Any): UpdateQueryBuilder {
            // For example, setField("name", "a") then setField("age", 3) yields name = 'a', age =
            // 3.
            appendSeparator()
            // Dates are written as insert writes them; text, chars and dates go quoted.
            val value = if (newValue is Date) formatDate(newValue) else newValue
            if (value is String || value is Char)
                setClauses.append("$fieldName = '${value.toString().replace("'", "''")}'")
            else
                setClauses.append("$fieldName = $value")
            return this
        }

        fun setCondition(condition: SelectQuery): UpdateQueryBuilder {
            this.condition = condition
            return this
        }

        fun build(): UpdateQuery {
            // The built query keeps this same buffer, so fields set on the builder later also
            // appear in its toSql.
            return UpdateQuery(condition, setClauses)
        }

        private fun appendSeparator() {
            if (setClauses.trim().isNotEmpty()) setClauses.append(", ")
        }
    }
}
