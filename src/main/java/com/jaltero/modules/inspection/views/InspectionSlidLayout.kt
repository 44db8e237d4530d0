/*
 * A ScrimInsetsFrameLayout that inflates layout_inspection_slid into itself from each of its three
 * constructors, so XML and code creation give the same content. The RestrictedApi suppression on
 * each constructor silences the lint warning for extending a class from the design library's
 * internal package.
 */
package com.jaltero.modules.inspection.views

import android.annotation.SuppressLint
import android.content.Context
import android.support.design.internal.ScrimInsetsFrameLayout
import android.util.AttributeSet

import com.jaltero.newcorepro.R

class InspectionSlidLayout : ScrimInsetsFrameLayout {
    @SuppressLint("RestrictedApi")
    constructor(context: Context?) : super(context) {
        inflate(context, R.layout.layout_inspection_slid, this)
    }

    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.layout_inspection_slid, this)
    }

    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.layout_inspection_slid, this)
    }
}
