/*
 * Data holder pairing an integer id with two optional strings.
 */
package com.mellavel.mvp.reader.repositories.dto

class WordItemPair(val id: Int = 0, val first: String? = null, val second: String? = null)
