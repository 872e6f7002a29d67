package com.mellavel.mvp.reader.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView
import com.mellavel.mvp.reader.util.DimensionUtils

/**
 * A TextView with a green dot at its centre. The dot is drawn before the text, so the text stays on
 * top of it and readable.
 */
class GreenDotTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GREEN }
    private val dotRadius = DimensionUtils.convertDpToPixel(6f, context)

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(scrollX + width / 2f, scrollY + height / 2f, dotRadius, dotPaint)
        super.onDraw(canvas)
    }
}
