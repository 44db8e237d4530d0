/*
 * A side drawer panel for filtering inspection tasks, holding a task status and an inspection
 * method in two fields. Each constructor inflates the layout, loads the saved filter into those
 * fields, and then builds two single-choice button groups from them: three status buttons and five
 * method buttons. Each click handler updates its field and selects only its own button. The finish
 * button passes the current pair to onFinishFilterListener, and the reset button returns the pair
 * to its defaults.
 */
package com.jaltero.modules.inspection.views

import android.annotation.SuppressLint
import android.content.Context
import android.support.design.internal.ScrimInsetsFrameLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.jaltero.newcorepro.R
import com.jaltero.preferences.getPrefQcFilter

class QcTaskFilterDrawer : ScrimInsetsFrameLayout {

    /**
     * Suppresses the lint check that flags use of the design library's restricted internal
     * ScrimInsetsFrameLayout.
     */
    @SuppressLint("RestrictedApi")
    constructor(context: Context?) : super(context) {
        // Inflating with this as the root attaches the layout's children to the drawer, so every
        // findViewById call below resolves against them.
        LayoutInflater.from(this.context).inflate(R.layout.qc_task_filter_drawer_view, this)
        findViewById<Button>(R.id.reset_btn).setOnClickListener { reset() }
        // Reports the values held at click time, not the saved preference. If no listener is set,
        // the finish button does nothing.
        findViewById<Button>(R.id.finish_btn).setOnClickListener { onFinishFilterListener?.invoke(status, qcMethod) }

        // The saved filter must be copied into status and qcMethod before the init calls, because
        // those methods read the fields to pick the first selected button.
        var preference = getPrefQcFilter(this.context)
        status = preference.status
        qcMethod = preference.qcMethod
        initStatusFilter()
        initTypeFilter()
    }

    /**
     * Same setup as the one-argument constructor, used when the drawer is created from XML
     * attributes.
     */
    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.qc_task_filter_drawer_view, this)
        findViewById<Button>(R.id.reset_btn).setOnClickListener { reset() }
        findViewById<Button>(R.id.finish_btn).setOnClickListener { onFinishFilterListener?.invoke(status, qcMethod) }

        var preference = getPrefQcFilter(this.context)
        status = preference.status
        qcMethod = preference.qcMethod
        initStatusFilter()
        initTypeFilter()
    }

    /**
     * Same setup again, for callers that also pass a default style attribute.
     */
    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.qc_task_filter_drawer_view, this)
        findViewById<Button>(R.id.reset_btn).setOnClickListener { reset() }
        findViewById<Button>(R.id.finish_btn).setOnClickListener { onFinishFilterListener?.invoke(status, qcMethod) }

        var preference = getPrefQcFilter(this.context)
        status = preference.status
        qcMethod = preference.qcMethod
        initStatusFilter()
        initTypeFilter()
    }

    /**
     * Sets the status from outside and mirrors it in the three buttons. A value outside 0..2 is
     * still stored, but no branch matches, so the buttons keep their old selection. For example,
     * setStatus(5) leaves the previous button lit while finish reports 5.
     */
    fun setStatus(status: Int) {
        this.status = status
        when (status) {
            0 -> {
                findViewById<Button>(R.id.status_all_btn).isSelected = true
                findViewById<Button>(R.id.status_available_btn).isSelected = false
                findViewById<Button>(R.id.status_unavailable_btn).isSelected = false
            }
            1 -> {
                findViewById<Button>(R.id.status_all_btn).isSelected = false
                findViewById<Button>(R.id.status_available_btn).isSelected = true
                findViewById<Button>(R.id.status_unavailable_btn).isSelected = false
            }
            2 -> {
                findViewById<Button>(R.id.status_all_btn).isSelected = false
                findViewById<Button>(R.id.status_available_btn).isSelected = false
                findViewById<Button>(R.id.status_unavailable_btn).isSelected = true
            }
        }
    }

    // 0 = all, 1 = available, 2 = unavailable
    @JvmField
    var status: Int = 0

    // null means every inspection type
    var qcMethod: String? = null

    /**
     * Receives the status code and method string. A null method stands for every type.
     */
    var onFinishFilterListener: ((status: Int, qcMethod: String?) -> Unit)? = null

    /**
     * Selects the button that matches the loaded status and wires the three status handlers. This
     * method only sets one button to true and never clears the others. A status with no match,
     * such as 3, selects nothing.
     */
    private fun initStatusFilter() {
        when (status) {
            0 -> findViewById<Button>(R.id.status_all_btn).isSelected = true
            1 -> findViewById<Button>(R.id.status_available_btn).isSelected = true
            2 -> findViewById<Button>(R.id.status_unavailable_btn).isSelected = true
        }
        // Each of the three handlers writes its code into status and clears the other two buttons,
        // so exactly one status button shows as selected after any click.
        findViewById<Button>(R.id.status_all_btn).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                status = 0
                findViewById<Button>(R.id.status_all_btn).isSelected = true
                findViewById<Button>(R.id.status_available_btn).isSelected = false
                findViewById<Button>(R.id.status_unavailable_btn).isSelected = false
            }
        })
        findViewById<Button>(R.id.status_available_btn).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                status = 1
                findViewById<Button>(R.id.status_all_btn).isSelected = false
                findViewById<Button>(R.id.status_available_btn).isSelected = true
                findViewById<Button>(R.id.status_unavailable_btn).isSelected = false
            }
        })
        findViewById<Button>(R.id.status_unavailable_btn).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                status = 2
                findViewById<Button>(R.id.status_all_btn).isSelected = false
                findViewById<Button>(R.id.status_available_btn).isSelected = false
                findViewById<Button>(R.id.status_unavailable_btn).isSelected = true
            }
        })
    }

    /**
     * Maps qcMethod to a button. null goes to the all-types button, while the string "all" goes to
     * the full-inspection button, so the two must not be confused. An unrecognised string selects
     * no button.
     */
    private fun initTypeFilter() {
        when (qcMethod) {
            null -> findViewById<Button>(R.id.type_all_btn).isSelected = true
            "sampling" -> findViewById<Button>(R.id.type_sample_btn).isSelected = true
            "all" -> findViewById<Button>(R.id.type_full_btn).isSelected = true
            "lastInspect" -> findViewById<Button>(R.id.type_last_btn).isSelected = true
            "headInspect" -> findViewById<Button>(R.id.type_head_btn).isSelected = true
        }
        // Choosing every type stores null rather than a string, matching the null case above.
        findViewById<Button>(R.id.type_all_btn).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                qcMethod = null
                findViewById<Button>(R.id.type_all_btn).isSelected = true
                findViewById<Button>(R.id.type_full_btn).isSelected = false
                findViewById<Button>(R.id.type_head_btn).isSelected = false
                findViewById<Button>(R.id.type_sample_btn).isSelected = false
                findViewById<Button>(R.id.type_last_btn).isSelected = false
            }
        })
        // The full-inspection button stores "all", which is a real method value and not the
        // absence of a filter.
        findViewById<Button>(R.id.type_full_btn).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                qcMethod = "all"
                findViewById<Button>(R.id.type_all_btn).isSelected = false
                findViewById<Button>(R.id.type_full_btn).isSelected = true
                findViewById<Button>(R.id.type_head_btn).isSelected = false
                findViewById<Button>(R.id.type_sample_btn).isSelected = false
                findViewById<Button>(R.id.type_last_btn).isSelected = false
            }
        })
        // Stores "headInspect" and deselects the other four method buttons.
        findViewById<Button>(R.id.type_head_btn).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                qcMethod = "headInspect"
                findViewById<Button>(R.id.type_all_btn).isSelected = false
                findViewById<Button>(R.id.type_full_btn).isSelected = false
                findViewById<Button>(R.id.type_head_btn).isSelected = true
                findViewById<Button>(R.id.type_sample_btn).isSelected = false
                findViewById<Button>(R.id.type_last_btn).isSelected = false
            }
        })
        // Stores "sampling", the value the init mapping ties to the sample button.
        findViewById<Button>(R.id.type_sample_btn).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                qcMethod = "sampling"
                findViewById<Button>(R.id.type_all_btn).isSelected = false
                findViewById<Button>(R.id.type_full_btn).isSelected = false
                findViewById<Button>(R.id.type_head_btn).isSelected = false
                findViewById<Button>(R.id.type_sample_btn).isSelected = true
                findViewById<Button>(R.id.type_last_btn).isSelected = false
            }
        })
        // Stores "lastInspect" and keeps the method group single-choice like the others.
        findViewById<Button>(R.id.type_last_btn).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                qcMethod = "lastInspect"
                findViewById<Button>(R.id.type_all_btn).isSelected = false
                findViewById<Button>(R.id.type_full_btn).isSelected = false
                findViewById<Button>(R.id.type_head_btn).isSelected = false
                findViewById<Button>(R.id.type_sample_btn).isSelected = false
                findViewById<Button>(R.id.type_last_btn).isSelected = true
            }
        })
    }

    /**
     * Returns both groups to status 0 and a null method, updating the buttons and fields together.
     * It does not call onFinishFilterListener, so the reset filter reaches the listener only when
     * finish is pressed afterwards.
     */
    internal fun reset() {
        findViewById<Button>(R.id.status_all_btn).isSelected = true
        findViewById<Button>(R.id.status_available_btn).isSelected = false
        findViewById<Button>(R.id.status_unavailable_btn).isSelected = false
        status = 0
        findViewById<Button>(R.id.type_all_btn).isSelected = true
        findViewById<Button>(R.id.type_full_btn).isSelected = false
        findViewById<Button>(R.id.type_head_btn).isSelected = false
        findViewById<Button>(R.id.type_sample_btn).isSelected = false
        findViewById<Button>(R.id.type_last_btn).isSelected = false
        qcMethod = null
    }

}
