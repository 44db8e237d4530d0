/*
 * Implements a side drawer where the user builds a filter for production orders: status codes, a
 * date range by start or end date, and tags, handed back together when the finish button is
 * pressed. The constructor inflates the layout and wires every control, so all findViewById calls
 * later see the inflated views. The host calls setup to supply the result listener, then
 * attachWorker to fetch the tag list into the grid. The click handlers share the status list,
 * mSearchType, startTime, endTime and the adapter's selected tags. reset and finish only read or
 * rewrite that state.
 */
package com.jaltero.modules.productiontask.views

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.FragmentManager
import android.content.Context
import android.support.design.internal.ScrimInsetsFrameLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.Tag
import com.jaltero.modules.productiontask.adapter.TagAdapter
import com.jaltero.modules.productiontask.worker.ProductionOrderWorker
import com.jaltero.ncbase.utils.compareDate
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.newcorepro.R
import com.jaltero.util.AppUtil
import com.jaltero.util.ToastUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Every constructor runs the same steps: inflate, bind reset and finish, tint both back buttons,
 * then initialise the status, date, tag and attribute sections.
 */
class ProductionOrderFilterDrawer : ScrimInsetsFrameLayout {
    /**
     * Selected status codes in click order. It holds -1 while the All button is selected, and it
     * is passed to the listener as this same list object.
     */
    private val status: MutableList<Int> = mutableListOf()
    /**
     * Date mode sent to the listener. It is 0 when no mode is chosen, 1 after btByStartTime is
     * clicked and 2 after btByEndTime; reset sets it back to 0.
     */
    private var mSearchType: Int = 0
    internal val tags: ArrayList<Tag> = ArrayList()
    internal lateinit var tagAdapter: TagAdapter
    /**
     * Picked dates as "yyyy-MM-dd" strings. They are null until a date is chosen and are cleared
     * whenever the date mode changes.
     */
    internal var startTime: String? = null
    internal var endTime: String? = null
    internal var fragmentManager: FragmentManager? = null
    /**
     * Arguments, in order: status codes, startTime, endTime, selected tag ids, mSearchType.
     */
    private var onFinishFilterListener: ((List<Int>, String?, String?, List<Long>, Int) -> Unit)? = null
    private var worker: ProductionOrderWorker? = null

    /**
     * Inflation must come first, because every later step looks its views up inside the inflated
     * layout. Reset and finish clicks are throttled to one per second, so a double tap cannot fire
     * the listener twice.
     */
    @SuppressLint("RestrictedApi")
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.production_order_filter_drawer_view, this)
        RxView.clicks(findViewById<Button>(R.id.reset_btn))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                reset()
            }
        RxView.clicks(findViewById<Button>(R.id.finish_btn))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                finish()
            }
        AppUtil.setImageViewTint(getContext(), findViewById<ImageButton>(R.id.tags_back_btn), R.mipmap.ic_keyboard_arrow_left_white_24dp, com.jaltero.ncui.R.color.primary)
        AppUtil.setImageViewTint(getContext(), findViewById<ImageButton>(R.id.attrs_back_btn), R.mipmap.ic_keyboard_arrow_left_white_24dp, com.jaltero.ncui.R.color.primary)
        //init status list and click listener
        statusFilter()
        //init deliver time filter
        dateFilter()
        //tags filter
        tagsFilter()
        //attribute filter
        attrsFilter()
    }

    /**
     * This two-argument form is the one LayoutInflater calls when the drawer is declared in XML.
     * It repeats the full initialisation of the first constructor.
     */
    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.production_order_filter_drawer_view, this)
        RxView.clicks(findViewById<Button>(R.id.reset_btn))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                reset()
            }
        RxView.clicks(findViewById<Button>(R.id.finish_btn))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                finish()
            }
        AppUtil.setImageViewTint(getContext(), findViewById<ImageButton>(R.id.tags_back_btn), R.mipmap.ic_keyboard_arrow_left_white_24dp, com.jaltero.ncui.R.color.primary)
        AppUtil.setImageViewTint(getContext(), findViewById<ImageButton>(R.id.attrs_back_btn), R.mipmap.ic_keyboard_arrow_left_white_24dp, com.jaltero.ncui.R.color.primary)
        //init status list and click listener
        statusFilter()
        //init deliver time filter
        dateFilter()
        //tags filter
        tagsFilter()
        //attribute filter
        attrsFilter()

    }

    /**
     * This form is called with a default style attribute and repeats the same initialisation.
     */
    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.production_order_filter_drawer_view, this)
        RxView.clicks(findViewById<Button>(R.id.reset_btn))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                reset()
            }
        RxView.clicks(findViewById<Button>(R.id.finish_btn))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                finish()
            }
        AppUtil.setImageViewTint(getContext(), findViewById<ImageButton>(R.id.tags_back_btn), R.mipmap.ic_keyboard_arrow_left_white_24dp, com.jaltero.ncui.R.color.primary)
        AppUtil.setImageViewTint(getContext(), findViewById<ImageButton>(R.id.attrs_back_btn), R.mipmap.ic_keyboard_arrow_left_white_24dp, com.jaltero.ncui.R.color.primary)
        //init status list and click listener
        statusFilter()
        //init deliver time filter
        dateFilter()
        //tags filter
        tagsFilter()
        //attribute filter
        attrsFilter()
    }

    @SuppressLint("SwitchIntDef")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // EXACTLY passes through unchanged, AT_MOST is rebuilt with the same size and mode, and
        // UNSPECIFIED is replaced by a size of 0, so only that case alters what the parent
        // requested.
        when (widthMode) {
            MeasureSpec.EXACTLY -> {
            }
            MeasureSpec.AT_MOST -> {
                val drawerWidthSpec = MeasureSpec.getSize(widthMeasureSpec)
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(drawerWidthSpec, MeasureSpec.AT_MOST)
            }
            MeasureSpec.UNSPECIFIED -> widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The listener is invoked only from finish. The date buttons open a picker only after fm is
     * set here.
     */
    fun setup(fm: FragmentManager, listener: (List<Int>, String?, String?, List<Long>, Int) -> Unit){
        this.fragmentManager = fm
        this.onFinishFilterListener = listener
    }

    /**
     * It must be called before loadAttributes, which dereferences worker with !!. Attaching
     * immediately starts the tag request.
     */
    fun attachWorker(worker: ProductionOrderWorker){
        this.worker = worker
        loadAttributes()
    }

    /**
     * The retry action of the failure page calls this again, so each retry issues a fresh request
     * through the same worker.
     */
    internal fun loadAttributes() {
        worker!!.getFilterAttributes(attributesCallback)
    }

    /**
     * On success the loading page is hidden and tags, the list handed to tagAdapter.setData in
     * tagsFilter, is replaced; a null list becomes empty. On failure msg must be non-null, and the
     * page shows it with a retry action.
     */
    private val attributesCallback = fun(success: Boolean, msg: String?, tagList: List<Tag>?){
        if (success){
            findViewById<LoadingPage>(R.id.loading_view).dismiss()
            tags.clear()
            tags.addAll(tagList.orEmpty())
            tagAdapter.notifyDataSetChanged()
        }else{
            val loadingPage = findViewById<LoadingPage>(R.id.loading_view)
            loadingPage.fail(msg!!) {
                loadAttributes()
            }
        }
    }

    /**
     * Restores the state statusFilter sets up: only All selected with status [-1], no date mode,
     * no dates and no selected tags. The worker, listener and loaded tags are kept.
     */
    private fun reset() {
        tagAdapter.selectedTags.clear()
        tagAdapter.notifyDataSetChanged()

        //init time
        findViewById<Button>(R.id.btByStartTime).isSelected = false
        findViewById<Button>(R.id.btByEndTime).isSelected = false
        findViewById<TextView>(R.id.start_date_text).text =""
        findViewById<TextView>(R.id.end_date_text).text = ""
        startTime = null
        endTime = null


        status.clear()
        status.add(-1)

        mSearchType = 0

        findViewById<Button>(R.id.statusAllBtn).isSelected = true
        findViewById<Button>(R.id.statusDoingBtn).isSelected = false
        findViewById<Button>(R.id.statusWaitAssignBtn).isSelected =  false
        findViewById<Button>(R.id.statusNotPreMaterialBtn).isSelected =  false
        findViewById<Button>(R.id.statusOverdueBtn).isSelected =  false
        findViewById<Button>(R.id.statusCompletedBtn).isSelected =  false
        findViewById<Button>(R.id.statusDiscardBtn).isSelected =  false
    }

    /**
     * Validation runs in two stages. A chosen date mode needs both dates, otherwise a toast is
     * shown. When both dates are present, a positive compareDate result is taken to mean start is
     * after end, which shows another toast and returns. With no mode and no dates, the listener is
     * called with two null times and mSearchType 0.
     */
    private fun finish() {
        if ((findViewById<Button>(R.id.btByStartTime).isSelected && (startTime == null || endTime == null))
            || findViewById<Button>(R.id.btByEndTime).isSelected && (startTime == null || endTime == null)) {
            ToastUtil.show(getContext(), "请选择开始时间和结束时间")
        } else {
            if (startTime != null && endTime != null) {
                // Both strings come from the same "yyyy-MM-dd" formatter in dateFilter, so parsing
                // with that pattern matches them.
                val res = compareDate(startTime!!, endTime!!, "yyyy-MM-dd")
                if (res > 0) {
                    ToastUtil.show(getContext(), "开始时间不能大于结束时间")
                    return
                }
            }
            // A missing listener (setup not called) makes finish a silent no-op after validation.
            if (onFinishFilterListener != null) {
                onFinishFilterListener!!(status,
                    startTime,
                    endTime,
                    tagAdapter.selectedTags,
                    mSearchType)
            }
        }

    }

    /**
     * Each button toggles one code in status and its own selected state, keeping the two in step.
     * All is -1, Doing 4, WaitAssign 0, Overdue 3, Completed 100, Discard 2 and NotPreMaterial 5.
     * Toggling All does not touch the other buttons, so for example All plus Doing yields [-1, 4].
     */
    private fun statusFilter() {
        status.clear()
        findViewById<Button>(R.id.statusAllBtn).isSelected = true
        status.add(-1)
        findViewById<Button>(R.id.statusAllBtn).setOnClickListener{
            if (status.contains(-1)) {
                // remove(-1) on a MutableList<Int> resolves to removing the element -1, not the
                // index; the same holds for the other codes.
                status.remove(-1)
                findViewById<Button>(R.id.statusAllBtn).isSelected = false
            } else {
                findViewById<Button>(R.id.statusAllBtn).isSelected = true
                status.add(-1)
            }
        }
        findViewById<Button>(R.id.statusDoingBtn).setOnClickListener{
            if (status.contains(4)) {
                status.remove(4)
                findViewById<Button>(R.id.statusDoingBtn).isSelected = false
            } else {
                findViewById<Button>(R.id.statusDoingBtn).isSelected = true
                status.add(4)
            }
        }
        findViewById<Button>(R.id.statusWaitAssignBtn).setOnClickListener{
            if (status.contains(0)) {
                status.remove(0)
                findViewById<Button>(R.id.statusWaitAssignBtn).isSelected = false
            } else {
                findViewById<Button>(R.id.statusWaitAssignBtn).isSelected = true
                status.add(0)
            }
        }
        findViewById<Button>(R.id.statusOverdueBtn).setOnClickListener{
            if (status.contains(3)) {
                status.remove(3)
                findViewById<Button>(R.id.statusOverdueBtn).isSelected = false
            } else {
                findViewById<Button>(R.id.statusOverdueBtn).isSelected = true
                status.add(3)
            }
        }
        findViewById<Button>(R.id.statusCompletedBtn).setOnClickListener{
            if (status.contains(100)) {
                status.remove(100)
                findViewById<Button>(R.id.statusCompletedBtn).isSelected = false
            } else {
                findViewById<Button>(R.id.statusCompletedBtn).isSelected = true
                status.add(100)
            }
        }
        findViewById<Button>(R.id.statusDiscardBtn).setOnClickListener{
            if (status.contains(2)) {
                status.remove(2)
                findViewById<Button>(R.id.statusDiscardBtn).isSelected = false
            } else {
                findViewById<Button>(R.id.statusDiscardBtn).isSelected = true
                status.add(2)
            }
        }
        findViewById<Button>(R.id.statusNotPreMaterialBtn).setOnClickListener{
            if (status.contains(5)) {
                status.remove(5)
                findViewById<Button>(R.id.statusNotPreMaterialBtn).isSelected = false
            } else {
                findViewById<Button>(R.id.statusNotPreMaterialBtn).isSelected = true
                status.add(5)
            }
        }
    }

    /**
     * One formatter is shared by both pickers, so startTime and endTime always have the same
     * "yyyy-MM-dd" shape that finish compares.
     */
    private fun dateFilter() {
        val format = SimpleDateFormat("yyyy-MM-dd")
        RxView.clicks(findViewById<Button>(R.id.btByStartTime))
            .throttleFirst(1,TimeUnit.SECONDS)
            .subscribe {
                // Switching mode discards any picked dates, so a range chosen under one mode is
                // never sent under the other.
                mSearchType = 1
                findViewById<Button>(R.id.btByStartTime).isSelected = true
                findViewById<Button>(R.id.btByEndTime).isSelected = false

                startTime = null
                endTime = null

                findViewById<TextView>(R.id.start_date_text).text = ""
                findViewById<TextView>(R.id.end_date_text).text = ""
            }
        RxView.clicks(findViewById<Button>(R.id.btByEndTime))
            .throttleFirst(1,TimeUnit.SECONDS)
            .subscribe {
                mSearchType = 2
                findViewById<Button>(R.id.btByStartTime).isSelected = false
                findViewById<Button>(R.id.btByEndTime).isSelected = true

                startTime = null
                endTime = null

                findViewById<TextView>(R.id.start_date_text).text = ""
                findViewById<TextView>(R.id.end_date_text).text = ""
            }
        RxView.clicks(findViewById<LinearLayout>(R.id.start_date_btn))
            .throttleFirst(1,TimeUnit.SECONDS)
            .subscribe {
                // Picking a date requires a mode first; otherwise a toast asks for one.
                if (!findViewById<Button>(R.id.btByStartTime).isSelected && !findViewById<Button>(R.id.btByEndTime).isSelected){
                    ToastUtil.show(getContext(), "请选择按开始日期或按结束日期")
                    return@subscribe
                }
                if (fragmentManager != null) {
                    val calendar = Calendar.getInstance()
                    // The picker opens on today's date. Its month is zero-based, as Calendar.set
                    // expects, so it is passed through unchanged.
                    val datePickerDialog = DatePickerDialog(this.context, { _, year, month, dayOfMonth ->
                        val c = Calendar.getInstance()
                        // The 00:00:00 time is dropped by the date-only format. Only year, month
                        // and day reach startTime.
                        c.set(year, month, dayOfMonth, 0, 0,0)
                        startTime = format.format(c.time)
                        findViewById<TextView>(R.id.start_date_text).text = startTime
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                    datePickerDialog.show()
                }
            }
        RxView.clicks(findViewById<LinearLayout>(R.id.end_date_btn))
            .throttleFirst(1,TimeUnit.SECONDS)
            .subscribe {
                if (!findViewById<Button>(R.id.btByStartTime).isSelected && !findViewById<Button>(R.id.btByEndTime).isSelected) {
                    ToastUtil.show(getContext(), "请选择按开始日期或按结束日期")
                    return@subscribe
                }
                if (fragmentManager != null) {
                    val calendar = Calendar.getInstance()
                    val datePickerDialog = DatePickerDialog(this.context, { _, year, month, dayOfMonth ->
                        val c = Calendar.getInstance()
                        // The end of day 23:59:59 is likewise lost in formatting, so endTime holds
                        // only the date.
                        c.set(year, month, dayOfMonth, 23, 59,59)
                        endTime = format.format(c.time)
                        findViewById<TextView>(R.id.end_date_text).text = endTime
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                    datePickerDialog.show()
                }
            }
    }

    /**
     * The constructor must call this before any attribute callback, because that callback and
     * reset and finish all use the lateinit tagAdapter. The tags are laid out in a three-column
     * grid.
     */
    private fun tagsFilter() {
        tagAdapter = TagAdapter(context)
        findViewById<RecyclerView>(R.id.tagRecyclerView).layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.tagRecyclerView).adapter = tagAdapter
        tagAdapter.setData(tags)
    }

    private fun attrsFilter() {}
}
