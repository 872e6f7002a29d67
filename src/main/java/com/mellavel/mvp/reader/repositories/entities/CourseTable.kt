package com.mellavel.mvp.reader.repositories.entities

import app.annotations.AutoIncrement
import app.annotations.PrimaryKey

class CourseTable {
    @AutoIncrement
    @PrimaryKey
    var id: Int = 0 //id курса
    /**
     * Held as one string rather than a list; null until assigned.
     */
    var trainersIds: String? = null //список id тренажёров курса
    var isPassed: Boolean = false
    var pausedOnId: Int = 0 //id тренажёра, где остановился
    var pausedOnPosition: Int = 0 //id упражнения, где остановился
    var dateTime: Long = 0

    /**
     * Prints every field, so logged rows can be compared field by field.
     */
    override fun toString(): String {
        return "CourseTable(id=$id, trainersIds=$trainersIds, isPassed=$isPassed, pausedOnId=$pausedOnId, pausedOnPosition=$pausedOnPosition, dateTime=$dateTime)"
    }
}
