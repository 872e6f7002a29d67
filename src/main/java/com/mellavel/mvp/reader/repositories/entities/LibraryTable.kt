package com.mellavel.mvp.reader.repositories.entities

import app.annotations.AutoIncrement
import app.annotations.PrimaryKey

/**
 * A book added from the file manager; name and path stay null until assigned.
 */
class LibraryTable {
    @AutoIncrement
    @PrimaryKey
    var id: Int = 0
    var name: String? = null
    var bookPath: String? = null
    var bookmarkPage: Int = 0
}
