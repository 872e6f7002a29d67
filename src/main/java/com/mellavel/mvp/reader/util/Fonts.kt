/*
 * Loads Roboto typefaces of four weights from font files under fonts/ in the app's assets, each
 * built from the Context passed in.
 */
package com.mellavel.mvp.reader.util

import android.content.Context
import android.graphics.Typeface

class Fonts {

    object Roboto {

        fun regular(context: Context): Typeface {
            val font = "fonts/Roboto-Regular.ttf"
            // createFromAsset throws a RuntimeException if the named file is not present in the
            // assets.
            return Typeface.createFromAsset(context.assets, font)
        }

        fun medium(context: Context): Typeface {
            val font = "fonts/Roboto-Medium.ttf"
            return Typeface.createFromAsset(context.assets, font)
        }

        fun bold(context: Context): Typeface {
            val font = "fonts/Roboto-Bold.ttf"
            return Typeface.createFromAsset(context.assets, font)
        }

        fun light(context: Context): Typeface {
            val font = "fonts/Roboto-Light.ttf"
            return Typeface.createFromAsset(context.assets, font)
        }
    }
}
