/*
 * Record storing average, best and minimum speed values plus dateTime under an annotated id.
 */
package com.mellavel.mvp.reader.repositories.entities

import app.annotations.AutoIncrement
import app.annotations.PrimaryKey

class Speed {
    @AutoIncrement
    @PrimaryKey
    var id: Int = 0
    var averageSpeed: Int = 0
    var bestSpeed: Int = 0
    var minSpeed: Int = 0
    var dateTime: Long = 0
}
