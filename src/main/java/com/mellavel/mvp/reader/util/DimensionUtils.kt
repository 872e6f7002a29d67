/*
 * Converts between density-independent pixels and physical pixels using the screen's density
 * scale, which is densityDpi divided by the 160 dpi baseline.
 */
package com.mellavel.mvp.reader.util

import android.content.Context
import android.util.DisplayMetrics

class DimensionUtils {

    companion object {

        /**
         * Convert dp to pixel.
         */
        fun convertDpToPixel(dp: Float, context: Context): Float {
            val resources =context.resources
            val metrics = resources.displayMetrics
            // On a 480 dpi screen the scale is 3, so 10dp becomes 30px, and convertPixelsToDp
            // divides by the same scale.
            return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }

        /**
         * Convert pixel to dp.
         */
        fun convertPixelsToDp(px: Float, context: Context): Float {
            val resources = context.resources
            val metrics = resources.displayMetrics
            return px / (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }
    }
}
