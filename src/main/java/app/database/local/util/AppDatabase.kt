/*
 * Maps plain objects to SQLite tables by reflection. Every public operation first calls
 * createTable, which turns the entity's mapped fields and their annotations into column
 * definitions. insert binds each field value by its type, and select rebuilds objects from the
 * rows through toSerializedObject. insert and update run inside execute, which sends success or
 * failure to an optional QueryCallback. All statements share one lazily opened connection, which
 * close() drops.
 */
package app.database.local.util

import app.callback.QueryCallback
import app.database.error.UnsupportedTypeException
import app.database.util.DbOperation
import app.database.util.SelectQuery
import app.database.util.UpdateQuery
import app.database.util.autoIncrement
import app.database.util.formatDate
import app.database.util.isAutoIncrement
import app.database.util.isBoolean
import app.database.util.isChar
import app.database.util.isDate
import app.database.util.isDouble
import app.database.util.isExcluded
import app.database.util.isFloat
import app.database.util.isInt
import app.database.util.isInternalField
import app.database.util.isLong
import app.database.util.isString
import app.database.util.notNull
import app.database.util.primaryKey
import app.database.util.throwError
import app.database.util.toSerializedObject
import app.database.util.toSqlType
import app.database.util.unique
import org.sqldroid.SQLDroidDriver
import java.lang.reflect.Field
import java.sql.Connection
import java.sql.SQLException
import java.util.Date
import java.util.Properties

/**
 * The SQLite file path/name over JDBC. One table per entity class, named after the class's simple
 * name and created when first used. The connection opens on first use, and again after close().
 */
class AppDatabase(private val name: String, private val path: String) {
    /**
     * Null until db is first read and again after close(); every statement goes through whatever
     * this holds.
     */
    private var connection: Connection? = null

    /**
     * Reuses the open connection, or connects and stores the new one, so any call after close()
     * reopens the same file.
     */
    private val db: Connection
        get() = connection ?: SQLDroidDriver().connect("jdbc:sqldroid:$path/$name", Properties())
            .also { connection = it }

    /**
     * All rows of the entity's table, or those the query selects, in the order SQLite gives them.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmOverloads
    fun <T : Any> select(entity: T, query: SelectQuery? = null): List<T> {
        // Creating the table first means a select on a type never written returns an empty list
        // instead of failing on a missing table.
        createTable(entity)
        return db.createStatement().use {
            // The query text follows the table name, so a null query selects every row. The
            // unchecked cast holds because toSerializedObject builds instances of entity's own
            // class.
            it.executeQuery("SELECT * FROM ${tableName(entity)} ${query?.query ?: ""}")
                .toSerializedObject(entity) as List<T>
        }
    }

    /**
     * The AutoIncrement column is left to SQLite.
     */
    @JvmOverloads
    fun insert(entity: Any, callback: QueryCallback? = null) {
        execute(DbOperation.Type.INSERT, callback) {
            createTable(entity)
            // Dropping the AutoIncrement field keeps the column list and the placeholders the same
            // length. For LibraryTable this gives (name, bookPath, bookmarkPage) VALUES (?, ?, ?),
            // and SQLite assigns id.
            val fields = columns(entity).filterNot { it.isAutoIncrement }
            val sql = "INSERT INTO ${tableName(entity)} (${fields.joinToString { it.name }}) " +
                    "VALUES (${fields.joinToString { "?" }})"
            db.prepareStatement(sql).use { statement ->
                fields.forEachIndexed { i, field ->
                    val value = field.get(entity)
                    // JDBC parameters are 1-based, hence i + 1. null is tested first, so a null
                    // String field is bound as NULL and never reaches the cast.
                    when {
                        value == null -> statement.setNull(i + 1, java.sql.Types.NULL)
                        field.genericType.isString -> statement.setString(i + 1, value as String)
                        field.genericType.isInt -> statement.setInt(i + 1, value as Int)
                        field.genericType.isLong -> statement.setLong(i + 1, value as Long)
                        field.genericType.isDouble -> statement.setDouble(i + 1, value as Double)
                        field.genericType.isFloat -> statement.setFloat(i + 1, value as Float)
                        field.genericType.isChar -> statement.setString(i + 1, value.toString())
                        // Stored as 1 or 0 in the INTEGER column; toSerializedObject reads 0 as
                        // false and anything else as true.
                        field.genericType.isBoolean -> statement.setInt(i + 1, if (value as Boolean) 1 else 0)
                        // Written with formatDate, whose pattern is the one Gson parses back into
                        // the Date field.
                        field.genericType.isDate -> statement.setString(i + 1, formatDate(value as Date))
                        else -> throwError("Unsupported data type.")
                    }
                }
                // An unsupported type throws before this line, so nothing is inserted and execute
                // passes the exception on.
                statement.executeUpdate()
            }
        }
    }

    /**
     * The SET list comes from updateQuery.toSql(). With no condition, nothing follows it and every
     * row of the table is updated.
     */
    @JvmOverloads
    fun update(entity: Any, updateQuery: UpdateQuery, callback: QueryCallback? = null) {
        execute(DbOperation.Type.UPDATE, callback) {
            createTable(entity)
            db.createStatement().use {
                it.executeUpdate("UPDATE ${tableName(entity)} SET ${updateQuery.toSql()} " +
                        (updateQuery.condition?.query ?: ""))
            }
        }
    }

    /**
     * Deletes every row of the entity's table.
     */
    fun delete(entity: Any) {
        // Not run through execute, so an SQLException reaches the caller directly and there is no
        // callback.
        createTable(entity)
        db.createStatement().use { it.executeUpdate("DELETE FROM ${tableName(entity)}") }
    }

    /**
     * In auto-commit mode every statement is already saved, so there is nothing to commit.
     */
    fun commit() {
        if (!db.autoCommit) db.commit()
    }

    fun close() {
        // The safe call makes a second close() do nothing. Clearing the field lets the next db
        // read reconnect.
        connection?.close()
        connection = null
    }

    /**
     * Only the simple name is used, so classes with the same simple name in different packages
     * share one table.
     */
    private fun tableName(entity: Any): String = entity.javaClass.simpleName

    /**
     * The same fields toSerializedObject reads back.
     */
    private fun columns(entity: Any): List<Field> =
        (entity.javaClass.declaredFields + entity.javaClass.superclass.declaredFields)
            .filterNot { it.isExcluded || it.isInternalField }
            .onEach { it.isAccessible = true }

    private fun createTable(entity: Any) {
        // Each column becomes, for example, "id INTEGER PRIMARY KEY AUTOINCREMENT" or "name TEXT",
        // with empty parts dropped. PRIMARY KEY must come before AUTOINCREMENT for SQLite to
        // accept it.
        val definitions = columns(entity).joinToString {
            listOf(it.name, it.genericType.toSqlType(), it.primaryKey, it.autoIncrement, it.notNull, it.unique)
                .filter { part -> part.isNotEmpty() }
                .joinToString(" ")
        }
        db.createStatement().use {
            // IF NOT EXISTS lets this run before every operation. An existing table is left as it
            // is, even if the class's fields have changed.
            it.executeUpdate("CREATE TABLE IF NOT EXISTS ${tableName(entity)} ($definitions)")
        }
    }

    /**
     * A failure reaches the callback's onFailure (an SQLException's message as an
     * UnsupportedTypeException); without a callback it is thrown.
     */
    private fun execute(type: DbOperation.Type, callback: QueryCallback?, operation: () -> Unit) {
        try {
            operation()
        } catch (e: SQLException) {
            // onFailure returns Unit, which is not null, so the throw happens only when there is
            // no callback. return skips onSuccess.
            callback?.onFailure(type, UnsupportedTypeException(e.message ?: e.toString())) ?: throw e
            return
        } catch (e: UnsupportedTypeException) {
            callback?.onFailure(type, e) ?: throw e
            return
        }
        // Reached only when the operation finished without an exception. Exceptions other than the
        // two caught above pass straight to the caller.
        callback?.onSuccess(type)
    }
}
