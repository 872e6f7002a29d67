package app.callback

import app.database.error.UnsupportedTypeException
import app.database.util.DbOperation

interface QueryCallback {
    fun onSuccess(type: DbOperation.Type)

    /**
     * Failure hands back the operation's type along with the type error.
     */
    fun onFailure(type: DbOperation.Type, unsupportedTypeException: UnsupportedTypeException)
}
