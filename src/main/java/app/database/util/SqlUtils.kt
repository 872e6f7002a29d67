/*
 * Maps JDBC result rows to plain objects using reflection and JSON, and supplies helpers for
 * building SQL schema. For each row, toSerializedObject reads every mapped field of the entity's
 * class by column name into a minimal-json object. It then hands that object to Gson through
 * fromJson to build an instance. Dates are written in the same pattern Gson parses, and booleans
 * are stored as integers, which matches the types toSqlType picks. The Field extensions read
 * annotation-driven constraints and skip excluded or synthetic fields.
 */
package app.database.util

import app.annotations.AutoIncrement
import app.annotations.Exclude
import app.annotations.NotNull
import app.annotations.PrimaryKey
import app.annotations.Unique
import app.database.error.UnsupportedTypeException
import com.eclipsesource.json.Json
import com.eclipsesource.json.JsonObject
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import java.lang.reflect.Field
import java.lang.reflect.Type
import java.sql.ResultSet
import java.util.Date

/**
 * Uses the same pattern Gson is built with, so text produced here parses back in fromJson.
 */
fun formatDate(date: Date): String = datetimeFormatter.print(DateTime(date))

fun logDebug(key: String, value: String) {
    if (debugEnabled) println("$key :: $value")
}
/**
 * These match primitive types only, so a boxed field such as a nullable Int reaches the
 * unsupported branch in toSerializedObject; isDate matches java.util.Date exactly, not its
 * subclasses.
 */
val Type.isBoolean get() = this == java.lang.Boolean.TYPE
val Type.isString get() = this == String::class.java
val Type.isInt get() = this == Integer.TYPE
val Type.isLong get() = this == java.lang.Long.TYPE
val Type.isDouble get() = this == java.lang.Double.TYPE
val Type.isFloat get() = this == java.lang.Float.TYPE
val Type.isChar get() = this == java.lang.Character.TYPE
val Type.isDate get() = this == Date::class.java
val Field.isAutoIncrement get() = getAnnotation(AutoIncrement::class.java) != null
val Field.isExcluded get() = getAnnotation(Exclude::class.java) != null
/**
 * Each yields its SQL keyword when the annotation is present and an empty string otherwise.
 */
val Field.autoIncrement get() = if (isAutoIncrement) "AUTOINCREMENT" else ""
val Field.primaryKey get() = if (getAnnotation(PrimaryKey::class.java) != null) "PRIMARY KEY" else ""
val Field.notNull get() = if (getAnnotation(NotNull::class.java) != null) "NOT NULL" else ""
val Field.unique get() = if (getAnnotation(Unique::class.java) != null) "UNIQUE" else ""
// Compiler-generated fields and the serialization id are not mapped to columns
val Field.isInternalField get() = "\$" in name || name == "serialVersionUID"
/**
 * Checks boxed values; Short, Byte and other Number types give false.
 */
val Any.isNumeric get() = this is Int || this is Long || this is Float || this is Double
// Strips the package prefix and the "@hash" suffix from the object's toString()
val Any.simpleName: String
    get() {
        var simpleName = toString()
        if ('.' in simpleName) {
            simpleName = simpleName.substring(simpleName.lastIndexOf('.') + 1)
        }
        if ('@' in simpleName) {
            simpleName = simpleName.substring(0, simpleName.indexOf('@'))
        }
        return simpleName
    }
/**
 * Round-trips through Gson text to get a minimal-json object; asObject fails when the value
 * serializes to something other than a JSON object.
 */
val Any.toJsonObject get() = Json.parse(gson.toJson(this)).asObject()
fun fromJson(entity: Any, value: JsonObject): Any = gson.fromJson(value.toString(), entity.javaClass)
// Detects an Android runtime by probing for a framework class
fun isAndroid(): Boolean = try {
    Class.forName("android.app.Activity")
    true
} catch (e: Exception) {
    false
}
val userHome: String get() = System.getProperty("user.home")

fun throwError(msg: String) {
    throw UnsupportedTypeException(msg)
}
/**
 * entity is an instance whose runtime class drives the mapping. Gives one object per row, and an
 * empty list when there are no rows.
 */
fun ResultSet.toSerializedObject(entity: Any): List<Any> {
    val result = mutableListOf<Any>()
    // Consumes the cursor, so the ResultSet is exhausted afterwards; a fresh JsonObject per row
    // keeps rows from sharing values.
    while (next()) {
        val objectFromDb = JsonObject()
        // Only the direct superclass is scanned, so fields of deeper ancestors are not read; each
        // field name must match a column label.
        val fields = entity.javaClass.declaredFields + entity.javaClass.superclass.declaredFields
        fields.filterNot { it.isExcluded || it.isInternalField }
                .forEach {
                    with(it) {
                        when {
                            // Inside with(it) getString resolves to the ResultSet, since Field has
                            // no such method; chars also arrive as text, which Gson turns back
                            // into a char.
                            genericType.isString -> objectFromDb.add(name, getString(name))
                            // Qualified: inside with(it) a bare getInt(name) would be Field.getInt.
                            genericType.isInt -> objectFromDb.add(name, this@toSerializedObject.getInt(name))
                            genericType.isDouble -> objectFromDb.add(name, this@toSerializedObject.getDouble(name))
                            genericType.isFloat -> objectFromDb.add(name, this@toSerializedObject.getFloat(name))
                            genericType.isLong -> objectFromDb.add(name, this@toSerializedObject.getLong(name))
                            genericType.isChar -> objectFromDb.add(name, getString(name))
                            // Any nonzero column value counts as true: 2 gives true, 0 gives
                            // false.
                            genericType.isBoolean -> this@toSerializedObject.getInt(name).apply {
                                if (this == 0)
                                    objectFromDb.add(name, false)
                                else
                                    objectFromDb.add(name, true)
                            }
                            // A SQL NULL date adds nothing, so the key is absent and Gson leaves
                            // that field as constructed; getDate here is the ResultSet's and is
                            // read twice.
                            genericType.isDate -> getDate(name)?.apply {
                                objectFromDb.add(name, formatDate(getDate(name)))
                            }
                            else -> throwError("Unsupported data type.")
                        }
                    }
                }
        // Gson instantiates the entity's runtime class from the collected values.
        result.add(fromJson(entity, objectFromDb))
    }
    return result
}
/**
 * Booleans map to INTEGER to match the zero/nonzero read in toSerializedObject; chars, Strings and
 * any other type become TEXT.
 */
fun Type.toSqlType(): String {
    return when (this) {
        Integer::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType -> "INTEGER"
        Long::class.javaPrimitiveType -> "BIGINT"
        Double::class.javaPrimitiveType,
        Float::class.javaPrimitiveType -> "DOUBLE"
        Date::class.java -> "DATE"
        else -> "TEXT"
    }
}


private var debugEnabled = false
/**
 * Top-level properties initialize in file order, so the formatter and Gson below both see this
 * pattern and stay in step.
 */
var dateTimePattern = "yyyy-MM-dd HH:mm:ss.SSS"
    private set
private var datetimeFormatter: DateTimeFormatter = DateTimeFormat.forPattern(dateTimePattern)
private val gson: Gson = GsonBuilder().setDateFormat(dateTimePattern).create()
