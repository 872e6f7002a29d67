package com.mellavel.mvp.reader.views

import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import java.util.Random

/**
 * One ball of the concentration exercise: its drawable, its top-left position and the direction it
 * moves in.
 */
class ShapeHolder(var shape: ShapeDrawable?) {
    var x = 0f
    var y = 0f
    var paint: Paint? = null
    var isGreen = false
    /** Set when this green ball has been tapped in the current round. */
    var itWasRight = false
    var directionRight = Random().nextBoolean()
    var directionBottom = Random().nextBoolean()
    var heightBoard = 0
    var widthBoard = 0

    /** Size of the drawable's shape. */
    val width: Float
        get() = shape?.shape?.width ?: 0f
    val height: Float
        get() = shape?.shape?.height ?: 0f

    /**
     * True when the two balls' circles overlap.
     */
    fun colliding(other: ShapeHolder): Boolean {
        val dx = (x + width / 2) - (other.x + other.width / 2)
        val dy = (y + height / 2) - (other.y + other.height / 2)
        val radii = width / 2 + other.width / 2
        return dx * dx + dy * dy < radii * radii
    }
}
