/*
 * Record storing rightCount, maxVisible and a Long dateTime under an annotated id.
 */
package com.mellavel.mvp.reader.repositories.entities

import app.annotations.AutoIncrement
import app.annotations.PrimaryKey

class RememberNumber {
    @AutoIncrement
    @PrimaryKey
    var id: Int = 0
    var rightCount: Int = 0
    var maxVisible: Int = 0
    var dateTime: Long = 0
}
