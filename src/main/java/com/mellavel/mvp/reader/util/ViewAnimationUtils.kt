/*
 * Animates a view's height open or shut with a ValueAnimator. Each frame writes the animated value
 * into layoutParams.height and requests a new layout. expand first measures the height the content
 * needs, runs from 0 to that height and ends on WRAP_CONTENT. collapse runs from the current
 * height to 0, then hides the view.
 */
package com.mellavel.mvp.reader.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

class ViewAnimationUtils {

    companion object {

        private const val DURATION = 300L

        /**
         * Makes the view visible and grows its height from 0 to the height its content needs.
         */
        fun expand(v: View) {
            val parentWidth = (v.parent as View).width
            // Measures at the parent's exact width with an unbounded height, so measuredHeight is
            // the full wrapped content height. The parent must be a View.
            v.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val targetHeight = v.measuredHeight
            // Set to 0 before the view becomes visible, so its first frame starts closed.
            v.layoutParams.height = 0
            v.visibility = View.VISIBLE
            val animator = ValueAnimator.ofInt(0, targetHeight)
            animator.duration = DURATION
            animator.addUpdateListener {
                v.layoutParams.height = it.animatedValue as Int
                v.requestLayout()
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // WRAP_CONTENT lets later content changes resize the view instead of keeping
                    // the measured pixel height.
                    v.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    v.requestLayout()
                }
            })
            animator.start()
        }

        /**
         * Shrinks the view's height to 0, then sets it GONE.
         */
        fun collapse(v: View) {
            // Starts from the current laid-out height. layoutParams.height stays 0 after this,
            // which expand resets anyway.
            val animator = ValueAnimator.ofInt(v.height, 0)
            animator.duration = DURATION
            animator.addUpdateListener {
                v.layoutParams.height = it.animatedValue as Int
                v.requestLayout()
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    v.visibility = View.GONE
                }
            })
            animator.start()
        }
    }
}
