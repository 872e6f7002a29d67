/*
 * Data holder pairing an integer id with an optional word.
 */
package com.mellavel.mvp.reader.repositories.dto

class WordItem(val id: Int = 0, val word: String? = null)
