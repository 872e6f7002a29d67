package app.database.util

/**
 * Holds the builder's own buffer, so setField calls after build still change toSql.
 */
class UpdateQuery private constructor(
    condition: SelectQuery?,
    private val setClauses: StringBuilder
) {
    var condition: SelectQuery? = condition
        private set

    /**
     * Returns only the SET list; the condition is kept apart.
     */
    fun toSql(): String {
        return setClauses.toString()
    }

    class UpdateQueryBuilder {
        private var condition: SelectQuery? = null
        private val setClauses = StringBuilder()

        fun setField(fieldName: String, newValue: Any): UpdateQueryBuilder {
            appendSeparator()
            if (newValue is String)
                setClauses.append("$fieldName = '${newValue.replace("'", "''")}'")
            else
                setClauses.append("$fieldName = $newValue")
            return this
        }

        fun setCondition(condition: SelectQuery): UpdateQueryBuilder {
            this.condition = condition
            return this
        }

        fun build(): UpdateQuery {
            return UpdateQuery(condition, setClauses)
        }

        /**
         * A comma goes only between clauses, giving a = 1, b = 'x'.
         */
        private fun appendSeparator() {
            if (setClauses.trim().isNotEmpty()) setClauses.append(", ")
        }
    }
}
