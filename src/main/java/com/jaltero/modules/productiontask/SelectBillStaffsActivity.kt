/*
 * Lets the user pick either individual staff members or a single group, then hands the choice back
 * to the calling screen as an OK result. Two fragments sit on a two-page pager: staff on page 0,
 * groups on page 1. Tab headers and page swipes keep the tab selection state in step. A bound
 * worker loads groups and staff, and its callback fills both fragments. Choosing in one fragment
 * clears the other, and the commit button reads which tab is selected to decide whether staff
 * (type 0) or a group (type 1) is returned.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.BaseActivity
import com.jaltero.bean.Group
import com.jaltero.modules.comm.BillGroupFragment
import com.jaltero.modules.comm.BillStaffsFragment
import com.jaltero.modules.comm.entities.BillGroupStaff
import com.jaltero.modules.comm.workers.BillStaffsGroupWorker
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.activity_select_bill_staffs.*
import java.util.concurrent.TimeUnit

class SelectBillStaffsActivity : BaseActivity() {

    /**
     * Both fragments are created with the activity and kept as fields, so the adapter, the load
     * callback and the commit handler all reach the same instances.
     */
    val staffsFragment = BillStaffsFragment()
    val groupFragment = BillGroupFragment()

    /**
     * Read from the launch intent in onCreate and copied unchanged into the result intent.
     */
    private var taskId: Long? = null
    private var outsource: Int = 0

    companion object {
        /**
         * The selected ids are stored as a long array only when the list is non-null, so onCreate
         * then sees null. The task id travels under the "procedurePSectionId" key.
         */
        fun newIntent(
            context: Context,
            assigneeType: Int,
            procedureId: Long?,
            procedureSetId: Long?,
            staffType: Int?,
            selectStaffIds: List<Long>?,
            taskId: Long?,
            outsouce: Int?
        ): Intent {
            val intent = Intent(context, SelectBillStaffsActivity::class.java)
            intent.putExtra("assigneeType", assigneeType)
            intent.putExtra("procedureId", procedureId)
            intent.putExtra("procedureSetId", procedureSetId)
            intent.putExtra("staffType", staffType)
            selectStaffIds?.let {
                intent.putExtra("selectStaffIds", it.toLongArray())
            }
            intent.putExtra("procedurePSectionId", taskId)
            intent.putExtra("outsource", outsouce)
            return intent
        }
    }

    /**
     * Page order must match the indexes used by the tab click handlers and onPageSelected: 0 is
     * staff, 1 is group.
     */
    inner class SelectStaffPagerAdpater : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return if (position == 0) staffsFragment else groupFragment
        }

        override fun getCount(): Int = 2
    }

    /**
     * Created lazily on first use in onCreate, bound there with the callback, and unbound in
     * onDestroy.
     */
    private val worker by lazy { BillStaffsGroupWorker(this) }
    /**
     * On success, the loading view is dismissed and each fragment gets its data. On failure, msg
     * must be non-null, and the retry action calls loadData again with the parameters already
     * bound.
     */
    private val staffsGroupCb: (Boolean, msg: String?, groups: List<Group>?, staffs: List<BillGroupStaff>?) -> Unit =
        { b, msg, groups, staffs ->
            if (b) {
                loading_view.dismiss()
                groupFragment.setData(groups)
                staffsFragment.setData(staffs?.toMutableList())
            } else {
                loading_view.fail(msg!!) {
                    worker.loadData()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_bill_staffs)

        setSupportActionBar(toolbar2)
        supportActionBar!!.title = "选择员工"
        toolbar2.setNavigationOnClickListener {
            finish()
        }
        // Matches the pager's initial page 0, so a commit before any tab change returns staff.
        tab_staff.isSelected = true
        tab_staff.setOnClickListener {
            tab_staff.isSelected = true
            tab_group.isSelected = false
            view_pager.setCurrentItem(0, true)
        }
        tab_group.setOnClickListener {
            tab_group.isSelected = true
            tab_staff.isSelected = false
            view_pager.setCurrentItem(1, true)
        }
        // Keeps the choice exclusive: selecting in one fragment resets the other.
        staffsFragment.onSelectListener = {
            groupFragment.resetSelect()
        }
        groupFragment.onSelectListener = {
            staffsFragment.resetSelect()
        }
        // throttleFirst drops further clicks within one second of the first, so a double tap does
        // not set the result twice.
        RxView.clicks(commit_btn).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            var intent = Intent()
            intent.putExtra("procedurePSectionId", taskId)
            intent.putExtra("outSource", outsource)
            // The staffs extra is added only when something is selected; an empty choice still
            // returns OK with type 0.
            if (tab_staff.isSelected && !tab_group.isSelected) {
                intent.putExtra("type", 0)
                val staffs = staffsFragment.getSelectStaffs()
                if (staffs.isNotEmpty()) {
                    intent.putParcelableArrayListExtra("staffs", staffs as ArrayList<out Parcelable>)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
                return@subscribe
            }
            // If neither tab state matches, the result carries only the task id and outsource
            // values, with no type.
            if (!tab_staff.isSelected && tab_group.isSelected) {
                intent.putExtra("type", 1)
                val group = groupFragment.getSelectGroup()
                if (group != null) {
                    intent.putExtra("group", group)
                }
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Swiping updates the tab selection that the commit handler reads.
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    tab_staff.isSelected = true
                    tab_group.isSelected = false
                } else {
                    tab_staff.isSelected = false
                    tab_group.isSelected = true
                }
            }
        })

        // Missing extras fall back to 0.
        val assigneeType = intent.getIntExtra("assigneeType", 0)
        val procedureId = intent.getLongExtra("procedureId", 0)
        val procedureSetId = intent.getLongExtra("procedureSetId", 0)
        val selectedStaffIds = intent.getLongArrayExtra("selectStaffIds")
        val staffType = intent.getIntExtra("staffType", 0)
        // staffType picks the receiver. For 0, the whole id list preselects staff. For 1, only the
        // first id is used as the group, e.g. ids [42, 7] preselect group 42.
        if (selectedStaffIds != null && staffType == 0) {
            staffsFragment.setSelectedStaffIds(selectedStaffIds.toMutableList())
        }
        if (selectedStaffIds != null && selectedStaffIds.isNotEmpty() && staffType == 1) {
            groupFragment.setSelectGroupId(selectedStaffIds[0])
        }
        taskId = intent.getLongExtra("procedurePSectionId", 0)
        outsource = intent.getIntExtra("outsource", 0)

        view_pager.adapter = SelectStaffPagerAdpater()

        // The callback is bound before loadData so the loaded data has a receiver.
        worker.bind(assigneeType, procedureId, procedureSetId, staffsGroupCb)
        worker.loadData()
    }

    override fun onDestroy() {
        // Unbinding before super.onDestroy stops the worker from calling back into this activity's
        // views afterwards.
        worker.unBind()
        super.onDestroy()
    }
}
