/*
 * Record storing mistake count, table size, field type, founded count and dateTime per id.
 */
package com.mellavel.mvp.reader.repositories.entities

import app.annotations.AutoIncrement
import app.annotations.PrimaryKey

class LineOfSight {
    @AutoIncrement
    @PrimaryKey
    var id: Int = 0
    var countMistakes: Int = 0
    var tableSize: Int = 0
    var dateTime: Long = 0
    var fieldType: Int = 0
    var founded: Int = 0
}
