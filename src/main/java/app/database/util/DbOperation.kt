package app.database.util

/**
 * Names the operation a QueryCallback reports on.
 */
object DbOperation {
    enum class Type {
        INSERT,
        UPDATE
    }
}
