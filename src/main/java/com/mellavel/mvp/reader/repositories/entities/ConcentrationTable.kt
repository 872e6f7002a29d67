package com.mellavel.mvp.reader.repositories.entities

import app.annotations.a_2
import app.annotations.d_2

/**
 * Each field has a default, so a row can be created empty and filled later.
 */
class ConcentrationTable {
    @a_2
    @d_2
    var id: Int = 0
    var scores: Int = 0
    var dateTime: Long = 0
}
