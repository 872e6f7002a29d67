/*
 * Builds the WHERE, GROUP BY and ORDER BY tail of a SELECT statement as text. Conditions are
 * chained on the nested builder with addCondition and addOr, and build renders them once through
 * toSql into the query string.
 */
package app.database.util

class SelectQuery private constructor(builder: SelectQueryBuilder) {
    var query: String = ""
        private set

    init {
        // The string is captured when build is called, so builder calls made afterwards do not
        // change it.
        query = builder.toSql()
    }

    class SelectQueryBuilder {
        private val where = StringBuilder()
        private val orderBy = StringBuilder()
        private val groupBy = StringBuilder()

        fun addCondition(
            key: String,
            value: Any
        ): SelectQueryBuilder {
            // Conditions are joined only by a space, so the caller must put addOr between
            // alternatives. For example, ("name", "O'Brien"), then addOr, then ("id", 5) gives
            // name = 'O''Brien' OR id = 5.
            appendSeparator()
            // Numeric values are written unquoted, everything else as a quoted literal
            if (value.isNumeric) {
                where.append("$key = $value")
            } else {
                where.append("$key = '${value.toString().replace("'", "''")}'")
            }
            return this
        }

        fun addOr(): SelectQueryBuilder {
            appendSeparator()
            where.append("OR")
            return this
        }

        fun toSql(): String {
            val result = StringBuilder()

            // With no conditions the result is an empty string.
            if (where.isNotEmpty()) {
                result.append("WHERE $where")
            }
            if (result.isNotEmpty()) result.append(" ")
            if (groupBy.isNotEmpty()) {
                result.append("GROUP BY $groupBy")
            }
            if (result.isNotEmpty()) result.append(" ")
            if (orderBy.isNotEmpty()) {
                result.append("ORDER BY $orderBy")
            }
            return result.toString()
        }

        fun build(): SelectQuery {
            return SelectQuery(this)
        }

        private fun appendSeparator() {
            if (where.isNotEmpty()) where.append(" ")
        }
    }
}
