package app.callback

import app.database.error.UnsupportedTypeException
import app.database.util.QueryResult

interface QueryCallback {
    fun onSuccess(rowNewValue: QueryResult.Row)

    /**
     * Failure hands back the row's prior value along with the type error.
     */
    fun onFailure(rowOldValue: QueryResult.Row, unsupportedTypeException: UnsupportedTypeException)
}
