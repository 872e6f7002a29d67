/*
 * Declares the exception thrown when a field type cannot be mapped.
 */
package app.database.error

class UnsupportedTypeException(override val message: String) : Exception()
