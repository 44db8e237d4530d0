/*
 * Lists outsourcing tasks page by page for the chosen tab. Selecting a tab sets mStatus to its
 * position and reloads page 0, and scrolling to the bottom asks OutsourcingTasksWorker for the
 * next page. The worker answers through the callback passed to bind, which replaces or extends
 * mTasks and records the page. mLoading blocks a new request until that answer arrives.
 */
package com.jaltero.ncoutsourcing.module.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.jaltero.ncoutsourcing.R
import com.jaltero.ncoutsourcing.module.entities.OutSourceTaskItem
import com.jaltero.ncoutsourcing.module.worker.OutsourcingTasksWorker
import com.jaltero.ncoutsourcing.utils.formatDateColor
import com.jaltero.ncoutsourcing.utils.formatRelativeDate
import com.jaltero.ncui.activity.BaseActivity
import com.jaltero.ncui.utils.showToast

/**
 * The outsourcing tasks of one status tab, 30 a page (the next page loads at the end of the list).
 * Each task shows its due date (还剩/逾期) and opens the send-out or its progress.
 */
@Route(path = "/outSourcing/OutsourcingTasksActivity")
class OutsourcingTasksActivity : BaseActivity() {

    /**
     * Each title's position is the status passed to loadData, in the same 0 to 6 order as
     * OutSourceFilterParam.
     */
    private val mTabs = listOf("全部", "待转出", "部分转出", "待转入", "部分转入", "已完成", "已关闭")
    private val mWorker by lazy { OutsourcingTasksWorker(this) }
    private val mTasks = ArrayList<OutSourceTaskItem>()
    private var mStatus = 0
    private var mPage = 0
    /**
     * Set when a request starts and cleared by every answer, success or not, so scrolling cannot
     * send a second request while one is in flight.
     */
    private var mLoading = false
    private val mAdapter = TaskAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nco_activity_outsourcing_tasks)
        title = "委外任务"
        val tabLayout = findViewById<TabLayout>(R.id.nco_tabs)
        mTabs.forEach { tabLayout.addTab(tabLayout.newTab().setText(it)) }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                mStatus = tab.position
                // A new tab restarts at page 0, and the answer for page 0 drops the old tab's
                // tasks.
                load(0)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        val list = findViewById<RecyclerView>(R.id.nco_task_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = mAdapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Example, if PAGE_SIZE is 30: after pages 0 and 1 were both full, mTasks holds 60 =
            // (1 + 1) * 30, so page 2 is requested; a short page leaving 45 tasks stops further
            // loads.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A full last page means there may be more.
                if (!mLoading && !recyclerView.canScrollVertically(1)
                        && mTasks.size == (mPage + 1) * OutsourcingTasksWorker.PAGE_SIZE) load(mPage + 1)
            }
        })
        mWorker.bind { success, msg, page, data ->
            mLoading = false
            // A failure leaves mTasks and mPage unchanged, so scrolling to the bottom again
            // retries the same page.
            if (!success) {
                showToast(this, msg)
                return@bind
            }
            if (page == 0) mTasks.clear()
            // A null page adds nothing while mPage still advances, so the size check then stops
            // further loads.
            mTasks.addAll(data ?: emptyList())
            mPage = page
            mAdapter.notifyDataSetChanged()
        }
        load(0)
    }

    private fun load(page: Int) {
        mLoading = true
        mWorker.loadData(page, mStatus)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK reloads from page 0 regardless of the request code; in practice it comes
        // from a completed send-out.
        if (resultCode == Activity.RESULT_OK) load(0)
    }

    override fun onDestroy() {
        mWorker.unBind()
        super.onDestroy()
    }

    private inner class TaskAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = mTasks.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.nco_item_outsourcing_task, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val task = mTasks[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.nco_task_code_text).text = task.code
            view.findViewById<TextView>(R.id.nco_task_product_text).text =
                    listOfNotNull(task.productName, task.supplierName).joinToString("  ")
            val due = view.findViewById<TextView>(R.id.nco_task_due_text)
            val deadline = task.deadline
            // Rows are recycled, so the else branch must make the due text visible again after an
            // earlier row hid it.
            if (deadline.isNullOrEmpty()) {
                due.visibility = View.GONE
            } else {
                due.visibility = View.VISIBLE
                due.text = formatRelativeDate(deadline, 0)
                due.setTextColor(ContextCompat.getColor(view.context, formatDateColor(deadline, 0)))
            }
            view.findViewById<View>(R.id.nco_task_out_button).setOnClickListener {
                // Opened for a result so that a successful send-out refreshes this list.
                startActivityForResult(OutsourcingOutActivity.intent(this@OutsourcingTasksActivity, task.id), 1)
            }
            view.findViewById<View>(R.id.nco_task_progress_button).setOnClickListener {
                startActivity(OutsourcingOutProgressActivity.intent(this@OutsourcingTasksActivity, task.id))
            }
        }
    }
}
