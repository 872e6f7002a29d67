/*
 * Record storing an integer score and a Long dateTime under an annotated id.
 */
package com.mellavel.mvp.reader.repositories.entities

import app.annotations.AutoIncrement
import app.annotations.PrimaryKey

class EvenNumbers {
    @AutoIncrement
    @PrimaryKey
    var id: Int = 0
    var scores: Int = 0
    var dateTime: Long = 0
}
