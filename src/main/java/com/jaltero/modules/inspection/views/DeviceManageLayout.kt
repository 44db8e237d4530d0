/*
 * A ConstraintLayout that fills itself with the device_manager layout; each of the three
 * constructors inflates that same layout into this view, so the content is there whether the view
 * is built in code or from XML.
 */
package com.jaltero.modules.inspection.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet

import com.jaltero.newcorepro.R

class DeviceManageLayout : ConstraintLayout {
    constructor(context: Context?) : super(context) {
        inflate(context, R.layout.device_manager, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.device_manager, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.device_manager, this)
    }
}
