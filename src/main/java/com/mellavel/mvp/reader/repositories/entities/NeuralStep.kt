package com.mellavel.mvp.reader.repositories.entities

import app.annotations.a_2
import app.annotations.d_2

class NeuralStep {
    @a_2
    @d_2
    var id: Int = 0

    var name: String = ""

    /**
     * These are two separate flags, and both start as false.
     */
    var opened: Boolean = false
    var current: Boolean = false
    var dateTime: Long = 0
}
