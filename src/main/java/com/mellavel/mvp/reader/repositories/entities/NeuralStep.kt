/*
 * Record storing a name, opened and current flags, and dateTime under an annotated id.
 */
package com.mellavel.mvp.reader.repositories.entities

import app.annotations.AutoIncrement
import app.annotations.PrimaryKey

class NeuralStep {
    @AutoIncrement
    @PrimaryKey
    var id: Int = 0

    var name: String = ""

    var opened: Boolean = false
    var current: Boolean = false
    var dateTime: Long = 0
}
