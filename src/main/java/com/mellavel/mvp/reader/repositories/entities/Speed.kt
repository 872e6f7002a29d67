package com.mellavel.mvp.reader.repositories.entities

import app.annotations.a_2
import app.annotations.d_2

/**
 * All three speeds start at 0 until a result is stored.
 */
class Speed {
    @a_2
    @d_2
    var id: Int = 0
    var averageSpeed: Int = 0
    var bestSpeed: Int = 0
    var minSpeed: Int = 0
    var dateTime: Long = 0
}
