/*
 * Lets the user build a list of assignees, each with machines, for the ids passed in by intent,
 * and submit it through AssignWorkWorker, which holds all shared state. getParam copies the intent
 * extras and both callbacks into the worker, initView builds the adapter, and initData asks the
 * worker to load the current assignees, whose callback fills both the worker's assigneeStaffList
 * and the adapter. Picking people or machines happens in child screens started for result, and
 * onActivityResult merges their results into the worker list and the adapter. Submitting calls
 * assign; on success the callback shows a summary toast, sets CODE_ASSIGN_SUCCESS and finishes.
 */
package com.jaltero.procedure.module

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jaltero.ncui.base.NCButton
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.module.adapter.DivideWorkAdapter
import com.jaltero.procedure.module.entities.AssigneeStaffItem
import com.jaltero.procedure.module.entities.BillAssigneeStaff
import com.jaltero.procedure.module.entities.MachineItem
import com.jaltero.procedure.module.entities.StaffInGroup
import com.jaltero.procedure.module.worker.AssignWorkWorker

class DivideWorkActivity : BaseActivity() {
    private lateinit var mAdapter: DivideWorkAdapter

    /**
     * Built lazily, so the first use (in getParam from onCreate) happens after the Activity
     * exists; the same instance keeps the ids, lists and current row position across child
     * screens.
     */
    private val assignWorker: AssignWorkWorker by lazy { AssignWorkWorker(this) }

    @SuppressLint("SetTextI18n")
    private val mAssignStaffsCallback: (result: Boolean, errorMsg: String, assignStaffs: List<AssigneeStaffItem>?) -> Unit =
        { result: Boolean, errorMsg: String, assignStaffs: List<AssigneeStaffItem>? ->

            findViewById<LoadingPage>(R.id.loadingView).dismiss()
            if (result) {
                // After dismissing, an empty or null result shows the loading page again, yet the
                // list is still handed on to both the worker and the adapter.
                if (assignStaffs.isNullOrEmpty())
                    findViewById<LoadingPage>(R.id.loadingView).visibility = View.VISIBLE

                assignWorker.addAssigneeList(assignStaffs)
                mAdapter.setData(assignStaffs)
            } else {
                // On failure the loading page stays visible and errorTab shows the error message.
                findViewById<LoadingPage>(R.id.loadingView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.errorTab).text = "$errorMsg"
            }
        }

    private val mAssignCallback: (result: Boolean, errorMsg: String?) -> Unit =
        { result: Boolean, errorMsg: String? ->
            if (result) {
                val personsStr = StringBuilder()
                assignWorker.assigneeStaffList.forEachIndexed { index: Int, item: AssigneeStaffItem ->
                    if (index < 3) {
                        personsStr.append("${item.assigneeName}")
                        // Names are taken from the first three entries only, with a separator only
                        // between names: for A, B, C, D this gives "A、B、C"; for A, B it gives
                        // "A、B".
                        if (index < 2 && index < assignWorker.assigneeStaffList.size - 1)
                            personsStr.append("、")
                    }
                }

                //成功将3个任务分工给***、***、***等4人
                showToast(
                    this,
                    "成功将" + "${assignWorker.selectProcedureIds?.size}" + "个任务分工给" + personsStr.toString() +
                            (if (assignWorker.selectedStaffIds.size > 3) "等" else "") +
                            assignWorker.selectedStaffIds.size + "人"
                )

                // Tells the starting screen the assignment went through before closing.
                setResult(CODE_ASSIGN_SUCCESS)
                finish()
            } else {
                showToast(this, "${errorMsg}")
            }
        }

    companion object {
        const val CODE_SELECTED_PERSON = 0
        const val CODE_ASSIGN_SUCCESS = 1
        const val CODE_ADD_MACHINE = 2

        /**
         * getParam reads the same keys; a null staff or machine list is simply left out of the
         * intent.
         */
        fun newIntent(
            context: Context,
            shareAssignees: List<Long>,
            procedureId: Long,
            workStaffs: List<BillAssigneeStaff>?,
            workMachines: List<MachineItem>?
        ): Intent {
            val intent = Intent(context, DivideWorkActivity::class.java)
            intent.putExtra("shareAssignees", shareAssignees.toLongArray())
            intent.putExtra("procedureId", procedureId)
            workStaffs?.let {
                // Copied into an ArrayList because putParcelableArrayListExtra only accepts
                // ArrayList.
                intent.putParcelableArrayListExtra("workStaffs", ArrayList(workStaffs))
            }
            workMachines?.let {
                intent.putParcelableArrayListExtra("workMachines", ArrayList(it))
            }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_divide_work)

        // Order matters: getParam sets the ids and callbacks on the worker, initView creates
        // mAdapter, and only then may initData start loading, because the callbacks and initClick
        // use mAdapter.
        getParam()
        initView()
        initData()
        initClick()
    }

    private fun initClick() {
        // Passes the current selections so the picker can show them; selectProcedureIds has
        // already been set by getParam.
        findViewById<FrameLayout>(R.id.flAddStaff).setOnClickListener {
            startActivityForResult(
                SelectPeopleActivity.newIntent(
                    this@DivideWorkActivity,
                    assignWorker.selectProcedureIds!!,
                    assignWorker.workStaffs,
                    assignWorker.originStaffIds,
                    assignWorker.selectedStaffIds
                ), CODE_SELECTED_PERSON
            )
        }

        // The row position is saved in the worker because the picked machines arrive later in
        // onActivityResult, which needs it to know which row to update.
        mAdapter.setOnAddMachineClick { position: Int ->
            mAdapter.getItemBean(position)?.let {
                assignWorker.currentItemPosition = position
                startActivityForResult(
                    SelectMachineActivity.newInstance(
                        this,
                        assignWorker.procedureId ?: 0L,
                        it.machineValues as ArrayList<MachineItem>,
                        assignWorker.workMachines
                    ), CODE_ADD_MACHINE
                )
            }
        }

        // The loop keeps the last index whose assigneeId matches; the row is removed only when a
        // match was found, and its id is also dropped from selectedStaffIds.
        mAdapter.setOnDeletStaffClick { itemBean ->
            var needDeletePosition = -1
            assignWorker.assigneeStaffList.forEachIndexed { index, assigneeStaffItem ->
                if (assigneeStaffItem.assigneeId == itemBean.assigneeId) {
                    needDeletePosition = index
                }
            }
            if (needDeletePosition != -1 && needDeletePosition < assignWorker.assigneeStaffList.size) {
                assignWorker.assigneeStaffList.removeAt(needDeletePosition)
                assignWorker.selectedStaffIds.remove(itemBean.assigneeId)
            }
        }

        // DelayClick wraps the submit button; the outcome of assign comes back through
        // mAssignCallback.
        DelayClick(findViewById<NCButton>(R.id.btnSubmit)).onClick {
            assignWorker.assign()
        }
    }

    fun getParam() {
        assignWorker.selectProcedureIds = intent.getLongArrayExtra("shareAssignees").toMutableList()
        assignWorker.workStaffs = intent.getParcelableArrayListExtra<BillAssigneeStaff>("workStaffs")
        assignWorker.procedureId = intent.getLongExtra("procedureId", 0)
        assignWorker.workMachines = intent.getParcelableArrayListExtra<MachineItem>("workMachines")
        assignWorker.assigneeStaffsCallback = mAssignStaffsCallback
        assignWorker.assignCallback = mAssignCallback
    }

    private fun initData() {
        assignWorker.getAssigneeStaffsNew()
    }

    private fun initView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        mAdapter = DivideWorkAdapter(this)
        // The adapter receives the worker's originStaffIds list.
        mAdapter.setOriginStaffIds(assignWorker.originStaffIds)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // People already in assigneeStaffList are skipped, so picking A, B when A is present
            // adds only B, with count 0 and an empty machine list, and adds B's id to
            // selectedStaffIds.
            requestCode == CODE_SELECTED_PERSON && resultCode == Activity.RESULT_OK -> {
                val mSelectPeoples = data?.getSerializableExtra("selectedItems") as List<StaffInGroup>
                for (item in mSelectPeoples) {
                    val first = assignWorker.assigneeStaffList.find { item.id == it.assigneeId }
                    if (first == null) {
                        assignWorker.assigneeStaffList.add(
                            AssigneeStaffItem(
                                item.id,
                                item.staffName,
                                0,
                                ArrayList()
                            )
                        )
                        assignWorker.selectedStaffIds.add(item.id)
                    }
                }
                mAdapter.setData(assignWorker.assigneeStaffList)
            }

            // Replaces the machines of the row saved at click time, refreshes only that row and
            // resets the position to -1, so a later result without a new click changes nothing.
            requestCode == CODE_ADD_MACHINE && resultCode == Activity.RESULT_OK && data != null -> {
                val machines = data.getParcelableArrayListExtra<MachineItem>("selectedItems")
                if (assignWorker.currentItemPosition != -1 && machines != null) {
                    mAdapter.getItemBean(assignWorker.currentItemPosition)?.machineValues = machines
                    mAdapter.notifyItemChanged(assignWorker.currentItemPosition)
                    assignWorker.currentItemPosition = -1
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the worker when the screen is destroyed.
        assignWorker.cancel()
    }
}
