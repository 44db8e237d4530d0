/*
 * Shows a side drawer where the user ticks processing tasks in a three-column grid and hands back
 * the chosen ids. setup supplies the tasks and the listener, and it passes the last confirmed ids
 * to the adapter so that earlier choices come back. finish copies the adapter's selection into
 * mSelectedIds and reports it. reset clears both without calling the listener.
 */
package com.jaltero.modules.productiontask.views

import android.annotation.SuppressLint
import android.app.FragmentManager
import android.content.Context
import android.support.design.internal.ScrimInsetsFrameLayout
import android.support.v7.widget.GridLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.ProcessTask
import com.jaltero.modules.productiontask.adapter.ProcedureFilterAdapter
import com.jaltero.newcorepro.R

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.production_order_procedure_filter_drawer_view.view.*

class ProcedureFilterDrawer : ScrimInsetsFrameLayout {

    private var fragmentManager: FragmentManager? = null
    private lateinit var mAdapter: ProcedureFilterAdapter
    private var onFinishFilterListener: ((selectIds: List<Long> /* 选择的工序Id */) -> Unit)? = null
    private var mProcessingTask: List<ProcessTask> = listOf()
    // Only finish and reset change this, and setup reads it. After ids 3 and 8 are confirmed, a
    // later setup with new tasks hands 3 and 8 to the adapter again.
    private var mSelectedIds = listOf<Long>()

    @SuppressLint("RestrictedApi")
    constructor(context: Context?) : super(context) {
        initView(context)
    }

    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context:Context?) {
        LayoutInflater.from(context).inflate(R.layout.production_order_procedure_filter_drawer_view,this)

        reset_btn.apply {
            // throttleFirst lets the first tap through and drops any others within the next
            // second, so a double tap runs reset once.
            RxView.clicks(this)
                .throttleFirst(1,TimeUnit.SECONDS)
                .subscribe {
                    reset()
                }
        }

        finish_btn.apply {
            RxView.clicks(this)
                .throttleFirst(1,TimeUnit.SECONDS)
                .subscribe {
                    finish()
                }
        }
        // A null context throws here; after this line the context is smart-cast to non-null for
        // the adapter.
        context ?: throw  NullPointerException()

        mAdapter = ProcedureFilterAdapter(context)
        rvProcedureList.apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = mAdapter
        }
    }

    @SuppressLint("SwitchIntDef")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        when (widthMode) {
            View.MeasureSpec.AT_MOST -> {
                val maxWidth = 0
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(View.MeasureSpec.getSize(widthMeasureSpec), maxWidth), View.MeasureSpec.EXACTLY)
            }
            View.MeasureSpec.UNSPECIFIED
            -> widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setup(
        fm: FragmentManager,
        processingTask: List<ProcessTask>,
        listener: ((selectIds: List<Long>) -> Unit)
    ) {
        fragmentManager = fm
        mProcessingTask = processingTask
        onFinishFilterListener = listener
        // Passes mSelectedIds: the ids from the last finish, or an empty list after reset or on
        // first use.
        mAdapter.setData(mProcessingTask,mSelectedIds)
    }

    private fun reset() {
        mSelectedIds = listOf()
        // Unlike finish, this does not call the listener, so the owner keeps its current filter
        // until finish is pressed.
        mAdapter.reset()
    }

    private fun finish() {
        // Stored before the callback so that the next setup call restores this selection.
        mSelectedIds = mAdapter.getSelectedProcess()
        onFinishFilterListener?.apply {
            invoke(
                    mSelectedIds
            )
        }
    }
}
