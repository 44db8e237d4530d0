/*
 * A side drawer view that lets the user choose four task filters (status, assignment, material
 * state and a time range) and hands them to a listener when the finish button passes validation.
 * Each filter is an int code kept in a field and mirrored by the selected state of its buttons.
 * Click handlers and the set* methods both write the field and the buttons together, so the two
 * stay in step. setup must run before finish is pressed, and date pickers are shown on the
 * FragmentManager it stores. setProcedureId, and setParam when fromSearch is true, load attributes
 * through a worker whose callback reports whether assignment filtering applies.
 */
package com.jaltero.procedure.module.view

import android.annotation.SuppressLint
import android.app.FragmentManager
import android.content.Context
import android.support.design.internal.ScrimInsetsFrameLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.module.entities.FilterAttributes
import com.jaltero.procedure.module.worker.ProcedureAttributesWorker
import com.jaltero.procedure.utils.setImageViewTint
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Extends ScrimInsetsFrameLayout, which is a restricted design-library class; that is why each
 * constructor carries the RestrictedApi suppression.
 */
class ProcedureTaskFilterDrawer : ScrimInsetsFrameLayout {
    /**
     * Time filter code: 0 for all dates, 1 for today, 2 for a custom range; it is passed unchanged
     * to the finish listener.
     */
    private var mTimeType: Int = 0
    /**
     * Range bounds in epoch seconds, where null means no bound; whenever time type 0 is chosen,
     * both are set to null.
     */
    internal var mStartTime: Long? = null
    internal var mEndTime: Long? = null
    /**
     * Material code: 0, 1 and 2 match btnMaterialAll, btnMaterialHas and btnMaterialNo.
     */
    private var mMaterialStatus: Int = 0
    /**
     * Assignment code: 0, 1 and 2 match assign_work_all_btn, not_assign_btn and
     * already_assign_btn.
     */
    private var mAssignWork: Int = 0
    /**
     * Status code: 0, 1 and 2 match status_all_btn, status_available_btn and
     * status_unavailable_btn.
     */
    private var mStatus: Int = 0
    /**
     * Stored by setup and used only to show the start and end date pickers.
     */
    internal var fragmentManager: FragmentManager? = null
    /**
     * lateinit, so if finish runs before setup it throws UninitializedPropertyAccessException
     * instead of reporting filters.
     */
    private lateinit var onFinishFilterListener: (status: Int, assign: Int, startTime: Long?, endTime: Long?, materialStatus: Int, timeType: Int) -> Unit
    /**
     * Date-only pattern with the default locale and time zone; it turns seconds into picker and
     * label text and parses picked strings back into local midnight.
     */
    internal val dateFormator: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd")
    }
    /**
     * Lazy, but the constructors touch it to register the callback, so it is created during
     * construction with this view passed in.
     */
    internal val mWorker: ProcedureAttributesWorker by lazy {
        ProcedureAttributesWorker(this)
    }
    /**
     * Set by setProcedureId; while it is null, a successful attribute load is silently ignored.
     */
    internal var mCanAssignListener: ((canAssign: Boolean) -> Unit)? = null
    /**
     * A network error only shows msg as a toast. Otherwise the listener gets true only when both
     * mmCanAssgin and mmWorkStationIndex are non-empty.
     */
    private val attributesCallback: (Boolean, String, FilterAttributes) -> Unit = { networkError, msg, attributes ->
        if (networkError) {
            showToast(context, msg)
        } else {
            mCanAssignListener?.invoke(attributes.mmCanAssgin.isNotEmpty()
                    && attributes.mmWorkStationIndex.isNotEmpty())
        }
    }

    /**
     * All three constructors run the same steps: inflate the layout into this view, register the
     * attribute callback, wire reset and finish, tint both back buttons, then set up the four
     * filter groups. Any change must be repeated in every constructor body.
     */
    @SuppressLint("RestrictedApi")
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.procedure_task_filter_drawer_view, this)
        mWorker.setAttributesCb(attributesCallback)
        DelayClick(findViewById<Button>(R.id.reset_btn)).onClick {
            reset()
        }
        DelayClick(findViewById<Button>(R.id.finish_btn)).onClick {
            finish()
        }
        setImageViewTint(this.context, findViewById<ImageButton>(R.id.tags_back_btn), R.mipmap.ic_keyboard_arrow_left_white_24dp, R.color.primary)
        setImageViewTint(this.context, findViewById<ImageButton>(R.id.attrs_back_btn), R.mipmap.ic_keyboard_arrow_left_white_24dp, R.color.primary)
        statusFilter()
        assignWorkerFilter()
        dateFilter()
        materialFilter()
    }

    /**
     * Two-argument form used when the view is inflated from XML; the body is identical to the
     * other constructors.
     */
    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.procedure_task_filter_drawer_view, this)
        mWorker.setAttributesCb(attributesCallback)
        DelayClick(findViewById<Button>(R.id.reset_btn)).onClick {
            reset()
        }
        DelayClick(findViewById<Button>(R.id.finish_btn)).onClick {
            finish()
        }
        setImageViewTint(this.context, findViewById<ImageButton>(R.id.tags_back_btn), R.mipmap.ic_keyboard_arrow_left_white_24dp, R.color.primary)
        setImageViewTint(this.context, findViewById<ImageButton>(R.id.attrs_back_btn), R.mipmap.ic_keyboard_arrow_left_white_24dp, R.color.primary)
        statusFilter()
        assignWorkerFilter()
        dateFilter()
        materialFilter()
    }

    /**
     * Three-argument form with a default style attribute; the body is identical to the other
     * constructors.
     */
    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.procedure_task_filter_drawer_view, this)
        mWorker.setAttributesCb(attributesCallback)
        DelayClick(findViewById<Button>(R.id.reset_btn)).onClick {
            reset()
        }
        DelayClick(findViewById<Button>(R.id.finish_btn)).onClick {
            finish()
        }
        setImageViewTint(this.context, findViewById<ImageButton>(R.id.tags_back_btn), R.mipmap.ic_keyboard_arrow_left_white_24dp, R.color.primary)
        setImageViewTint(this.context, findViewById<ImageButton>(R.id.attrs_back_btn), R.mipmap.ic_keyboard_arrow_left_white_24dp, R.color.primary)
        statusFilter()
        assignWorkerFilter()
        dateFilter()
        materialFilter()
    }

    /**
     * Marks "all" as the initial choice. Each click stores its code and selects only its own
     * button, so the group acts as a radio group and clicking the current choice changes nothing.
     */
    private fun materialFilter() {
        findViewById<Button>(R.id.btnMaterialAll).isSelected = true
        DelayClick(findViewById<Button>(R.id.btnMaterialAll)).onClick {
            mMaterialStatus = 0
            findViewById<Button>(R.id.btnMaterialAll).isSelected = true
            findViewById<Button>(R.id.btnMaterialHas).isSelected = false
            findViewById<Button>(R.id.btnMaterialNo).isSelected = false
        }
        DelayClick(findViewById<Button>(R.id.btnMaterialHas)).onClick {
            mMaterialStatus = 1
            findViewById<Button>(R.id.btnMaterialAll).isSelected = false
            findViewById<Button>(R.id.btnMaterialHas).isSelected = true
            findViewById<Button>(R.id.btnMaterialNo).isSelected = false
        }
        DelayClick(findViewById<Button>(R.id.btnMaterialNo)).onClick {
            mMaterialStatus = 2
            findViewById<Button>(R.id.btnMaterialAll).isSelected = false
            findViewById<Button>(R.id.btnMaterialHas).isSelected = false
            findViewById<Button>(R.id.btnMaterialNo).isSelected = true
        }
    }

    /**
     * Same radio-group wiring as the material filter, writing mAssignWork.
     */
    private fun assignWorkerFilter() {
        findViewById<Button>(R.id.assign_work_all_btn).isSelected = true
        DelayClick(findViewById<Button>(R.id.assign_work_all_btn)).onClick {
            mAssignWork = 0
            findViewById<Button>(R.id.assign_work_all_btn).isSelected = true
            findViewById<Button>(R.id.not_assign_btn).isSelected = false
            findViewById<Button>(R.id.already_assign_btn).isSelected = false
        }
        DelayClick(findViewById<Button>(R.id.not_assign_btn)).onClick {
            mAssignWork = 1
            findViewById<Button>(R.id.assign_work_all_btn).isSelected = false
            findViewById<Button>(R.id.not_assign_btn).isSelected = true
            findViewById<Button>(R.id.already_assign_btn).isSelected = false
        }
        DelayClick(findViewById<Button>(R.id.already_assign_btn)).onClick {
            mAssignWork = 2
            findViewById<Button>(R.id.assign_work_all_btn).isSelected = false
            findViewById<Button>(R.id.not_assign_btn).isSelected = false
            findViewById<Button>(R.id.already_assign_btn).isSelected = true
        }
    }

    /**
     * Always measures the width as EXACTLY. For AT_MOST it takes the smaller of the offer and the
     * screen width, so an offer of 1200 on a 1080-pixel screen becomes exactly 1080. UNSPECIFIED
     * becomes exactly the screen width, EXACTLY passes through, and height is untouched.
     */
    @SuppressLint("SwitchIntDef")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec1 = widthMeasureSpec
        when (View.MeasureSpec.getMode(widthMeasureSpec1)) {
            MeasureSpec.AT_MOST ->
                widthMeasureSpec1 = View.MeasureSpec.makeMeasureSpec(
                    Math.min(
                        View.MeasureSpec.getSize(widthMeasureSpec1),
                        resources.displayMetrics.widthPixels), View.MeasureSpec.EXACTLY)
            MeasureSpec.UNSPECIFIED ->
                widthMeasureSpec1 = View.MeasureSpec.makeMeasureSpec(
                    resources.displayMetrics.widthPixels, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec1, heightMeasureSpec)
    }

    /**
     * Stores the dialog host and the result listener; call it before the user can press finish or
     * open a date picker.
     */
    fun setup(fm: FragmentManager, listener: (status: Int, assign: Int, startTime: Long?, endTime: Long?, materialStatus: Int, timeType: Int) -> Unit) {
        this@ProcedureTaskFilterDrawer.fragmentManager = fm
        this@ProcedureTaskFilterDrawer.onFinishFilterListener = listener
    }

    /**
     * Applies the four saved values through their setters; timeType defaults to 0, which clears
     * any times passed in.
     */
    private fun setDefaultFiled(status: Int, assign: Int, startTime: Long?,
                                endTime: Long?, materialStatus: Int, timeType: Int = 0) {
        setStatus(status = status)
        setAssign(assign = assign)
        setTime(startTime = startTime, endTime = endTime, timeType = timeType)
        setMaterialStatus(materialStatus = materialStatus)
    }

    /**
     * A code outside 0..2 is still stored, but the when matches no branch, so the buttons keep
     * their previous selection.
     */
    private fun setMaterialStatus(materialStatus: Int) {
        mMaterialStatus = materialStatus
        when (mMaterialStatus) {
            0 -> {
                findViewById<Button>(R.id.btnMaterialAll).isSelected = true
                findViewById<Button>(R.id.btnMaterialHas).isSelected = false
                findViewById<Button>(R.id.btnMaterialNo).isSelected = false
            }
            1 -> {
                findViewById<Button>(R.id.btnMaterialAll).isSelected = false
                findViewById<Button>(R.id.btnMaterialHas).isSelected = true
                findViewById<Button>(R.id.btnMaterialNo).isSelected = false
            }
            2 -> {
                findViewById<Button>(R.id.btnMaterialAll).isSelected = false
                findViewById<Button>(R.id.btnMaterialHas).isSelected = false
                findViewById<Button>(R.id.btnMaterialNo).isSelected = true
            }
        }
    }

    // Start and end times are kept in seconds.
    private fun setTime(startTime: Long?, endTime: Long?, timeType: Int) {
        // Stores the inputs first, then the branch may overwrite them. Type 0 nulls both times
        // whatever was passed, type 1 replaces them with today's bounds, and type 2 keeps them,
        // filling the labels only when both are non-null.
        mTimeType = timeType
        mStartTime = startTime
        mEndTime = endTime
        when (timeType) {
            0 ->{
                findViewById<Button>(R.id.all_date_btn).isSelected = true
                findViewById<Button>(R.id.today_btn).isSelected = false
                findViewById<Button>(R.id.custom_date_btn).isSelected = false
                findViewById<LinearLayout>(R.id.custom_date_layout).visibility = View.GONE
                findViewById<TextView>(R.id.start_date_text).text = ""
                findViewById<TextView>(R.id.end_date_text).text = ""
                mStartTime = null
                mEndTime = null
            }
            1 ->{
                findViewById<Button>(R.id.all_date_btn).isSelected = false
                findViewById<Button>(R.id.today_btn).isSelected = true
                findViewById<Button>(R.id.custom_date_btn).isSelected = false
                findViewById<LinearLayout>(R.id.custom_date_layout).visibility = View.GONE
                findViewById<TextView>(R.id.start_date_text).text = ""
                findViewById<TextView>(R.id.end_date_text).text = ""
                // With SimpleDateFormat's default lenient parsing, "24:00:00" rolls over to the
                // next midnight, so on a day without a clock change the end is start plus 86400
                // seconds.
                val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val date = dateFormator.format(Date(System.currentTimeMillis()))
                mStartTime = parser.parse("$date 00:00:00").time / 1000
                mEndTime = parser.parse("$date 24:00:00").time / 1000
            }
            2 ->{
                findViewById<Button>(R.id.all_date_btn).isSelected = false
                findViewById<Button>(R.id.today_btn).isSelected = false
                findViewById<Button>(R.id.custom_date_btn).isSelected = true
                findViewById<LinearLayout>(R.id.custom_date_layout).visibility = View.VISIBLE
                if (mStartTime != null && mEndTime != null) {
                    // Seconds are multiplied by 1000 because Date takes milliseconds.
                    val startDate = dateFormator.format(Date(mStartTime!! * 1000))
                    val endDate = dateFormator.format(Date(mEndTime!! * 1000))
                    findViewById<TextView>(R.id.start_date_text).text = startDate
                    findViewById<TextView>(R.id.end_date_text).text = endDate
                }
            }
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE and applies it to the whole assignment
     * group.
     */
    internal fun setAssignItemShow(visbility: Int) {
        findViewById<LinearLayout>(R.id.assignContainer).visibility = visbility
    }

    /**
     * Returns every group to code 0 and clears both times. It does not notify the listener, so the
     * result is only reported on the next finish.
     */
    internal fun reset() {
        setStatus(0)
        setAssign(0)
        setMaterialStatus(0)
        setTime(null, null, 0)
    }

    /**
     * Restores a saved filter state. Only when fromSearch is true does it reload attributes; it
     * leaves mCanAssignListener unchanged, so the result goes to whichever listener setProcedureId
     * last set, if any.
     */
    fun setParam(procedureId: Long, status: Int, assign: Int, startTime: Long?,
                 endTime: Long?, materialStatus: Int, timeType: Int,
                 fromSearch: Boolean = false) {
        setDefaultFiled(status = status, assign = assign, startTime = startTime,
            endTime = endTime, materialStatus = materialStatus, timeType = timeType)
        if (fromSearch) {
            mWorker.initParam(procedureId)
            mWorker.loadAttributes()
        }
    }

    /**
     * The listener is stored before the load starts, so the attribute callback can reach it.
     */
    fun setProcedureId(procedureId: Long, listener: (canAssign: Boolean) -> Unit) {
        mCanAssignListener = listener
        mWorker.initParam(procedureId)
        mWorker.loadAttributes()
    }

    /**
     * Forwards to the worker; call it when the drawer's owner goes away.
     */
    fun cancel() {
        mWorker.cancel()
    }

    /**
     * Checks before reporting. With custom range selected, both bounds must be set (the first
     * toast says start and end cannot be empty). Then the start must not exceed the end. Failing
     * either check shows a toast and returns without calling the listener.
     */
    internal fun finish() {
        if (findViewById<Button>(R.id.custom_date_btn).isSelected
            && (mStartTime == null || mEndTime == null)) {
            showToast(context, "开始时间和结束时间不能为空")
            return
        }
        // A null bound counts as 0, so a start of 100 with a null end fails (100 > 0), while equal
        // bounds pass.
        if ((mStartTime ?: 0L) > (mEndTime ?: 0L)) {
            showToast(context, "开始时间不能大于结束时间")
            return
        }
        // Times are passed in seconds, or as null when there is no bound.
        onFinishFilterListener(mStatus, mAssignWork, mStartTime, mEndTime, mMaterialStatus, mTimeType)
    }

    /**
     * Public, unlike the other setters, so a caller can change only the status selection; codes
     * outside 0..2 leave the buttons unchanged.
     */
    fun setStatus(status: Int) {
        mStatus = status
        when (mStatus) {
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

    /**
     * Same mapping as the assignment click handlers, but driven from a stored value instead of a
     * click.
     */
    private fun setAssign(assign: Int) {
        mAssignWork = assign
        when (mAssignWork) {
            0 -> {
                findViewById<Button>(R.id.assign_work_all_btn).isSelected = true
                findViewById<Button>(R.id.not_assign_btn).isSelected = false
                findViewById<Button>(R.id.already_assign_btn).isSelected = false
            }
            1 -> {
                findViewById<Button>(R.id.assign_work_all_btn).isSelected = false
                findViewById<Button>(R.id.not_assign_btn).isSelected = true
                findViewById<Button>(R.id.already_assign_btn).isSelected = false
            }
            2 -> {
                findViewById<Button>(R.id.assign_work_all_btn).isSelected = false
                findViewById<Button>(R.id.not_assign_btn).isSelected = false
                findViewById<Button>(R.id.already_assign_btn).isSelected = true
            }
        }
    }

    /**
     * Radio-group wiring like the material filter, writing mStatus and starting with "all"
     * selected.
     */
    private fun statusFilter() {
        findViewById<Button>(R.id.status_all_btn).isSelected = true
        DelayClick(findViewById<Button>(R.id.status_all_btn)).onClick {
            mStatus = 0
            findViewById<Button>(R.id.status_all_btn).isSelected = true
            findViewById<Button>(R.id.status_available_btn).isSelected = false
            findViewById<Button>(R.id.status_unavailable_btn).isSelected = false
        }
        DelayClick(findViewById<Button>(R.id.status_available_btn)).onClick {
            mStatus = 1
            findViewById<Button>(R.id.status_all_btn).isSelected = false
            findViewById<Button>(R.id.status_available_btn).isSelected = true
            findViewById<Button>(R.id.status_unavailable_btn).isSelected = false
        }
        DelayClick(findViewById<Button>(R.id.status_unavailable_btn)).onClick {
            mStatus = 2
            findViewById<Button>(R.id.status_all_btn).isSelected = false
            findViewById<Button>(R.id.status_available_btn).isSelected = false
            findViewById<Button>(R.id.status_unavailable_btn).isSelected = true
        }
    }

    /**
     * The time buttons use plain click listeners and act as toggles rather than a radio group.
     * Each click clears the other two buttons' selection and recomputes mTimeType and the times.
     */
    private fun dateFilter() {
        findViewById<Button>(R.id.all_date_btn).setOnClickListener {
            mStartTime = null
            mEndTime = null
            mTimeType = 0
            // Flips its own selection, so clicking it while it is selected leaves no time button
            // selected while mTimeType stays 0.
            findViewById<Button>(R.id.all_date_btn).isSelected = !findViewById<Button>(R.id.all_date_btn).isSelected
            findViewById<LinearLayout>(R.id.custom_date_layout).visibility = View.GONE
            findViewById<TextView>(R.id.start_date_text).text = ""
            findViewById<TextView>(R.id.end_date_text).text = ""
            findViewById<Button>(R.id.custom_date_btn).isSelected = false
            findViewById<Button>(R.id.today_btn).isSelected = false
        }

        findViewById<Button>(R.id.today_btn).setOnClickListener {
            // Reads the state from before this click, since the flip happens further down. An
            // unselected button computes today's bounds as type 1; a selected one clears back to
            // type 0.
            if ( !findViewById<Button>(R.id.today_btn).isSelected) {
                val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val date = dateFormator.format(Date(System.currentTimeMillis()))

                mStartTime = parser.parse("$date 00:00:00").time / 1000
                mEndTime = parser.parse("$date 24:00:00").time / 1000
                mTimeType = 1
            } else {
                mStartTime = null
                mEndTime = null
                mTimeType = 0
            }
            findViewById<TextView>(R.id.start_date_text).text = ""
            findViewById<TextView>(R.id.end_date_text).text = ""
            findViewById<LinearLayout>(R.id.custom_date_layout).visibility = View.GONE
            findViewById<Button>(R.id.today_btn).isSelected = !findViewById<Button>(R.id.today_btn).isSelected
            findViewById<Button>(R.id.custom_date_btn).isSelected = false
            findViewById<Button>(R.id.all_date_btn).isSelected = false
        }
        findViewById<Button>(R.id.custom_date_btn).setOnClickListener {
            // A selected custom button collapses the range inputs (type 0); otherwise it shows
            // them (type 2). Both paths null the times, so the user must pick both dates again.
            if (findViewById<Button>(R.id.custom_date_btn).isSelected) {
                findViewById<LinearLayout>(R.id.custom_date_layout).visibility = View.GONE
                mTimeType = 0
            } else {
                findViewById<LinearLayout>(R.id.custom_date_layout).visibility = View.VISIBLE
                mTimeType = 2
            }
            mStartTime = null
            mEndTime = null
            findViewById<TextView>(R.id.start_date_text).text = ""
            findViewById<TextView>(R.id.end_date_text).text = ""
            findViewById<Button>(R.id.today_btn).isSelected = false
            findViewById<Button>(R.id.all_date_btn).isSelected = false
            findViewById<Button>(R.id.custom_date_btn).isSelected = !findViewById<Button>(R.id.custom_date_btn).isSelected
        }
        // The picker opens on the current start date, or on null when no start is set.
        DelayClick(findViewById<LinearLayout>(R.id.start_date_btn)).onClick {
            val date = if (mStartTime != null) {
                dateFormator.format(Date(mStartTime!! * 1000))
            } else {
                null
            }
            DatePickerDialog.newInstance({pickerView, options1, options2, options3
                                          ->
                mStartTime = dateFormator.parse(options1).time / 1000
                if (mEndTime != null) {
                    if (mStartTime!! > mEndTime!!) {
                        mEndTime = null
                        findViewById<TextView>(R.id.end_date_text).text = ""
                    }
                }

                findViewById<TextView>(R.id.start_date_text).text = options1
            }, date).show(fragmentManager)
        }
        // The picker opens on the end date, falls back to the start date, and otherwise gets null.
        DelayClick(findViewById<LinearLayout>(R.id.end_date_btn)).onClick {
            val date = if (mEndTime != null) {
                dateFormator.format(Date(mEndTime!! * 1000))
            } else if (mStartTime != null) {
                dateFormator.format(Date(mStartTime!! * 1000))
            } else {
                null
            }
            DatePickerDialog.newInstance({pickerView, options1, options2, options3
                                          ->
                mEndTime = dateFormator.parse(options1).time / 1000
                if (mStartTime != null) {
                    if (mStartTime!! > mEndTime!!) {
                        mStartTime = null
                        findViewById<TextView>(R.id.start_date_text).text = ""
                    }
                }

                findViewById<TextView>(R.id.end_date_text).text = options1
            }, date).show(fragmentManager)
        }
    }
}
