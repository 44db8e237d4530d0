/*
 * Builds the whole panel in code: a two-button date-kind group, start and end labels that open
 * date pickers, a loading bar, a container for custom-field filters, and the reset and confirm
 * buttons. Chosen dates are kept in mStart and mEnd. Field conditions are read from the
 * container's children each time they are needed. Confirm passes the date kind, both dates and
 * every non-null field value to the callback from subscribe, then calls onFilterFinished.
 * isTabSelected reports whether any date or field is set.
 */
package com.minovia.orderprocurement.view

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.support.v4.widget.ContentLoadingProgressBar
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.jaltero.ncbase.network.NCResult
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.RxSchedulers
import com.jaltero.ncui.tabfilter.TabFilterContent
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.api.procurementApiService
import com.minovia.orderprocurement.procurement.model.ExtendedFieldModel
import com.minovia.orderprocurement.procurement.model.FieldFilterItem
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The "more" panel of the procurement filters: which date counts (0 created, 1 delivery), a date
 * range, and the order's selection fields (loaded from the server). "确定" hands the date kind,
 * range and the field conditions set to the subscriber; "重置" clears them.
 */
class ProcurementMoreFilter(context: Context) : LinearLayout(context), TabFilterContent {

    /**
     * Set by subscribe. While it is null, confirm only calls onFilterFinished.
     */
    private var mObserver: ((Int, Date?, Date?, Collection<FieldFilterItem>) -> Unit)? = null
    /**
     * Null means no bound on that side. A set value comes from the picker at hour, minute and
     * second zero.
     */
    private var mStart: Date? = null
    private var mEnd: Date? = null
    private val mFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    /**
     * Recomputed on every read from the container's current children, skipping any child that is
     * not a BaseExtendFieldFilter, so fields added after loading are picked up.
     */
    private val mFields get() = (0 until mFieldViews.childCount).mapNotNull { mFieldViews.getChildAt(it) as? BaseExtendFieldFilter }
    private val mDateType = RadioGroup(context).apply { orientation = HORIZONTAL }
    private val mStartView = dateView(true)
    private val mEndView = dateView(false)
    private val mFieldViews = LinearLayout(context).apply { orientation = VERTICAL; id = R.id.llFields }

    override val isFullScreen: Boolean
        get() = false

    /**
     * Calls getValue on every field filter, so a field counts only when it would produce a
     * condition.
     */
    override val isTabSelected: Boolean
        get() = mStart != null || mEnd != null || mFields.any { it.getValue() != null }

    override var onFilterFinished: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        mDateType.addView(RadioButton(context).apply { id = R.id.rbCreateDate; text = "创建日期"; isChecked = true })
        mDateType.addView(RadioButton(context).apply { id = R.id.rbDeadline; text = "交货日期" })
        addView(mDateType)
        addView(LinearLayout(context).apply {
            addView(mStartView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(mEndView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        })
        addView(ContentLoadingProgressBar(context).apply { id = R.id.fieldsLoading })
        addView(mFieldViews)
        addView(LinearLayout(context).apply {
            gravity = Gravity.END
            addView(Button(context).apply {
                text = "重置"
                setOnClickListener {
                    mStart = null
                    mEnd = null
                    mStartView.text = "开始日期"
                    mEndView.text = "结束日期"
                    // Reset also puts the date kind back to the first button. It does not call the
                    // observer; the cleared state reaches it only on the next confirm.
                    mDateType.check(R.id.rbCreateDate)
                    mFields.forEach { f -> f.onClear() }
                }
            })
            addView(Button(context).apply {
                text = "确定"
                setOnClickListener {
                    // The deadline button maps to 1; any other checked id, the first button
                    // included, maps to 0.
                    mObserver?.invoke(if (mDateType.checkedRadioButtonId == R.id.rbDeadline) 1 else 0,
                            mStart, mEnd, mFields.mapNotNull { f -> f.getValue() })
                    onFilterFinished?.invoke()
                }
            })
        })
        // Starts the request as soon as the panel is built; the fields arrive later, on the main
        // thread.
        loadFields()
    }

    private fun dateView(start: Boolean) = TextView(context).apply {
        id = if (start) R.id.tvStartDate else R.id.tvEndDate
        text = if (start) "开始日期" else "结束日期"
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        setOnClickListener {
            val c = Calendar.getInstance()
            // The picker always opens on today, not on the date chosen before.
            DatePickerDialog(context, { _, y, m, d ->
                val date = Calendar.getInstance().apply { set(y, m, d, 0, 0, 0) }.time
                // Start and end are stored independently; nothing here compares them.
                if (start) mStart = date else mEnd = date
                text = mFormat.format(date)
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    /** The order's custom fields (order type 1), each as a condition (ExtendedFieldsConsumer). */
    private fun loadFields() {
        val consumer = ExtendedFieldsConsumer<Any>(this)
        // Asks for order type 1's extra fields. Success passes the list and failure passes the
        // message to the consumer, wrapped in an NCResult whose first argument marks success.
        procurementApiService().getExtraField(1)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<ArrayList<ExtendedFieldModel>>() {
                    override fun onSuccess(data: ArrayList<ExtendedFieldModel>?) = consumer.accept(NCResult(true, data))

                    override fun onFailed(code: Int, msg: String) = consumer.accept(NCResult(false, msg = msg))

                    override fun onSubscribe(d: Disposable) {}
                })
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    fun subscribe(observer: (Int, Date?, Date?, Collection<FieldFilterItem>) -> Unit): ProcurementMoreFilter {
        mObserver = observer
        return this
    }

    override fun getContentView() = this
}
