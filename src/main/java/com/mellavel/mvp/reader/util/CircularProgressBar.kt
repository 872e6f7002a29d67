package com.mellavel.mvp.reader.util

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.mellavel.mvp.reader.R

/**
 * Draws a circular arc clockwise from the top, filled in proportion to a progress value of 0..100.
 */
class CircularProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var progress = 0f
    private var animator: ValueAnimator? = null
    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = DimensionUtils.convertDpToPixel(4f, context)
        color = ContextCompat.getColor(context, R.color.colorPrimary)
    }

    /**
     * Sets the progress at once, stopping any running animation.
     */
    fun setProgressValue(value: Float) {
        animator?.cancel()
        progress = value
        invalidate()
    }

    /**
     * Animates the progress from its current value to [value] over [duration] ms.
     */
    fun setProgressValueWithAnimation(value: Float, duration: Int) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(progress, value).apply {
            this.duration = duration.toLong()
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = paint.strokeWidth / 2
        rect.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(rect, -90f, 360f * progress / 100f, false, paint)
    }
}
