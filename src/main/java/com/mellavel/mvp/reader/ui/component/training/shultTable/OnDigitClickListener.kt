/*
 * Callback fired by DigitHolder with a tapped cell's position, digit and view.
 */
package com.mellavel.mvp.reader.ui.component.training.shultTable

import android.view.View

interface OnDigitClickListener {
   fun onClicked(position: Int, digit: Int, view: View)
}
