/*
 * Shows one production-task procedure passed in by Intent and lets the user edit its charge
 * persons and their machines, QC inspectors, QC standard and plan, planned dates, SN reporting,
 * outsourcing supplier and workshop warehouse. onCreate reads the extras into processingTask,
 * state and the selectedStaff holder, then initView fills the views and enables editors by bill
 * state, then initEvent wires clicks that open picker activities. Picker results arrive in
 * onActivityResult: person, machine and standard choices stay local until the "重新派发" menu item
 * runs saveData, while supplier, warehouse, time and QC plan changes go straight to
 * ProductionProcedureWorker. Worker callbacks update the views and set hasEdit, which makes
 * leaving the screen return RESULT_OK.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.BILL_TASK_DISCARD
import com.jaltero.BILL_TASK_FINISHED
import com.jaltero.BILL_TASK_NOT_PREPARE_MATERIAL
import com.jaltero.BILL_TASK_PENDING
import com.jaltero.BaseActivity
import com.jaltero.activity.order.CustomersActivity
import com.jaltero.bean.AssigneeInfoBean
import com.jaltero.bean.Assignee
import com.jaltero.bean.Group
import com.jaltero.bean.MachineItem
import com.jaltero.bean.ProcedureBean
import com.jaltero.bean.ProcessTask
import com.jaltero.bean.QcPlan
import com.jaltero.bean.Staff
import com.jaltero.bean.StaffGroupItem
import com.jaltero.modules.productiontask.adapter.ProcedureChargePersonAdapter
import com.jaltero.modules.productiontask.entities.QcStandardItem
import com.jaltero.modules.productiontask.entities.WorkshopWarehouseBean
import com.jaltero.modules.productiontask.worker.ProductionProcedureWorker
import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.newcorepro.R
import com.jaltero.util.formatTime
import com.jaltero.util.ToastUtil
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener
import kotlinx.android.synthetic.main.activity_production_task_procedure_detail.*

import java.util.concurrent.TimeUnit

/**
 * Implements the charge-person adapter's listener to open the machine picker per row; the two
 * calendar listener methods have empty bodies, and dates are taken from CalendarFragment's
 * positive-button listener instead.
 */
class ProcedureDetailActivity : BaseActivity(), ProcedureChargePersonAdapter.OnOperateButtonClickListener,
    OnDateSelectedListener, OnRangeSelectedListener {

    /**
     * Read from the "procedureSetId" extra with 0 as default; passed to the staff and machine
     * pickers.
     */
    private var procedureSetId: Long = 0L
    internal lateinit var processingTask: ProcessTask
    /**
     * Bill the task belongs to; sent with time and outsourcing updates.
     */
    internal var billId: Long = 0

    /**
     * 1 means outsourcing is on; seeded from processingTask.outsourcing, updated by
     * mChangeOutSourceCallback, and checked before the supplier picker may open.
     */
    internal var mOutsource = 0
    /**
     * Supplier chosen for outsourcing; seeded from processingTask.supplier and replaced by the
     * CustomersActivity result.
     */
    internal var supplierId: Long? = null
    internal var supplierName: String? = null
    internal lateinit var worker: ProductionProcedureWorker
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var chargePersonAdapter: ProcedureChargePersonAdapter
    /**
     * Stays null until onCreateOptionsMenu runs, so the ?. calls before that do nothing.
     */
    private var saveView: MenuItem? = null
    /**
     * Bill state from the extra; compared with the BILL_TASK_* constants to pick editable fields,
     * and with 1 and 5 to decide whether saving redistributes.
     */
    private var state = 0 // 页面状态

    /**
     * Working copy of assignees, QC staff and their types; filled in getParam, changed by picker
     * results, and handed whole to redistributeBill.
     */
    private val selectedStaff: StaffGroupItem by lazy { StaffGroupItem() }

    /**
     * Built from the task's standard in getParam when QC is needed, then replaced by the standard
     * picker's result.
     */
    private var qcStandardItem: QcStandardItem? = null
    private var qcPlanItem: QcPlan? = null

    /**
     * One fragment instance is reused for every show, so the times set in initView and the
     * listener set in initEvent persist across openings.
     */
    private val calendarDialog: CalendarFragment by lazy { CalendarFragment() }

    /**
     * 1 means SN work reporting is on; seeded from processingTask.snWorkReportType and replaced by
     * the SN change result.
     */
    internal var mSnState: Int = 0
    /**
     * Set from the warehouse picker before the worker call, so mChangeWarehouseCallback can show
     * its name on success.
     */
    private var warehouse: WorkshopWarehouseBean? = null

    //重新派发回调
    private val distributeCallback = fun(success: Boolean, msg: String, _: Any?) {
        if (success) {
            ToastUtil.show(this, if (state != 1 && state != 5) {
                "派发成功"
            } else "重新派发成功")
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            ToastUtil.show(this, "$msg")
        }
    }

    /**
     * Set by each worker callback on success; onBack turns it into RESULT_OK so the caller can
     * reload.
     */
    private var hasEdit = false

    /**
     * result is the new SN type; 1 shows "是", any other value "否", and mSnState keeps it for the
     * next toggle.
     */
    private val mChangeSnCallback = fun(success: Boolean, msg: String, result: Int) {
        mProgressDialog.dismiss()
        if (success) {
            hasEdit = true
            ToastUtil.show(this, "修改Sn成功")
            mSnState = result
            if (mSnState == 1) {
                tvSnType.text = "是"
            } else {
                tvSnType.text = "否"
            }

        } else {
            ToastUtil.show(this, msg)
        }
    }

    /**
     * result 1 turns outsourcing on; any other value turns it off and clears the shown supplier.
     * The flag is copied into selectedStaff so a later redistribution sends the current value.
     */
    private val mChangeOutSourceCallback = fun(success: Boolean, msg: String, result: Int) {
        mProgressDialog.dismiss()
        if (success) {
            hasEdit = true
            ToastUtil.show(this, "修改委外成功")
            if (result == 1) {
                tvOutSourceStatus.text = "是"
                mOutsource = 1

            } else {
                tvOutSourceStatus.text = "否"
                tvOutSource.text = ""
                mOutsource = 0
            }
            selectedStaff.outsourcing = mOutsource
        } else {
            ToastUtil.show(this, msg)
        }
    }

    /**
     * Only the name is shown here; the chosen warehouse object was stored before the request was
     * sent.
     */
    private val mChangeWarehouseCallback = fun(success: Boolean, msg: String, result: Any?) {
        mProgressDialog.dismiss()
        if (success) {
            hasEdit = true
            ToastUtil.show(this, "修改车间仓库成功")
            tvWarehouse.text = warehouse?.name
        } else {
            ToastUtil.show(this, msg)
        }
    }

    /**
     * The calendar listener writes the new dates to the view before sending, so on failure the
     * text is reset to the task's original plan times.
     */
    private val mChangeTimeCallback = fun(success: Boolean, msg: String, _: Any?) {
        mProgressDialog.dismiss()
        if (success) {
            hasEdit = true
            ToastUtil.show(this, "修改工序计划时间成功")
        } else {
            ToastUtil.show(this, msg)
            tvStartEndTime.text = "${processingTask.plan_start_time}-${processingTask.plan_end_time}"
        }
    }

    /**
     * Result of a QC plan change; success closes the screen with RESULT_OK so the caller reloads
     * the task.
     */
    private val mChangeQcStatusCallback = fun(success: Boolean, msg: String, _: Any?) {
        mProgressDialog.dismiss()
        if (success) {
            hasEdit = true
            ToastUtil.show(this, "修改成功")
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            ToastUtil.show(this, msg)
        }
    }

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them, so each must
     * stay distinct.
     */
    companion object {
        const val CODE_SELECT_CHARGE_PERSON = 0       // 选择负责人项目code
        const val CODE_SELECT_MACHINE = 1
        const val CODE_SELECT_QC_PERSON = 2
        const val CODE_SELECT_QC_STANDARD = 3
        const val CODE_SELECT_SUPPLIER = 4
        const val CODE_SELECT_QC_PLAN = 5
        const val CODE_SELECT_WAREHOUSE_STANDARD = 6


        /**
         * Builds the Intent whose extra keys getParam reads back; the keys must match on both
         * sides.
         */
        fun newInstance(context: Context, processingTask: ProcessTask, procedureSetId: Long?, state: Int, billId: Long?): Intent =
            Intent(context, ProcedureDetailActivity::class.java).apply {
                putExtra("processingTask", processingTask)
                putExtra("procedureSetId", procedureSetId)
                putExtra("billId", billId)
                putExtra("state", state)
            }
    }

    /**
     * getParam must run before initView and initEvent, because both read processingTask, state and
     * selectedStaff.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_production_task_procedure_detail)
        getParam()
        initView()
        initEvent()
    }

    private fun initEvent() {
        // throttleFirst drops further taps within one second so only one picker opens. The current
        // assignee ids are passed so the picker can mark them as chosen.
        RxView.clicks(rlAddChargePerson).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            val  assigneeIds =  selectedStaff.assigneeInfobeans.map { bean -> bean.assigneeId }
            startActivityForResult(
                SelectBillStaffsActivity.newIntent(
                    this,
                    CODE_SELECT_CHARGE_PERSON,
                    processingTask.procedure.id,
                    procedureSetId,
                    selectedStaff.productionType,
                    assigneeIds,
                    processingTask.id,
                    processingTask.outsourcing), CODE_SELECT_CHARGE_PERSON)
        }

        // The QC picker gets 1 as its mode argument while its result returns under
        // CODE_SELECT_QC_PERSON; current QC staff ids are passed for preselection.
        RxView.clicks(rlSelectQcPerson).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            val assigneeIds = selectedStaff.qcStaffs.map { bean -> bean.id }
            startActivityForResult(
                SelectBillStaffsActivity.newIntent(this, 1,
                processingTask.procedure.id, procedureSetId,
                selectedStaff.qcType, assigneeIds,
                    processingTask.id, processingTask.outsourcing),
                CODE_SELECT_QC_PERSON)
        }

        RxView.clicks(rlSelectQcStandard).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            // Prefers a standard picked on this screen, then the task's own standard, else null
            // for no preselection.
            val id = when {
                  qcStandardItem != null -> qcStandardItem?.id
                  processingTask.qcStandard != null -> processingTask.qcStandard?.id
                  else -> null

              }

              startActivityForResult(SelectQcStandardActivity.newIntent(this, id, processingTask.id),
                  CODE_SELECT_QC_STANDARD)
          }

        // Passes the current plan id and the procedure id so the plan picker can preselect and
        // filter.
        RxView.clicks(tvQcPlan).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            startActivityForResult(SelectQcPlanActivity.newIntent(this, qcPlanItem?.id, processingTask.procedure.id),
                CODE_SELECT_QC_PLAN)
        }

        DelayClick(rlSelectDateLayout).onClick {
            calendarDialog.show(supportFragmentManager, "calendar")
        }

        // Both ends must be set. Times come in milliseconds and are sent in seconds, e.g.
        // 1700000000000 becomes 1700000000; the label uses MM.dd, giving text like "03.05-03.12".
        calendarDialog.setOnPositiveButtonClickListener { startTime: Long?, endTime: Long? ->
            if (startTime != null && endTime != null) {
                tvStartEndTime.text = "${formatTime(startTime, "MM.dd")}-${formatTime(endTime, "MM.dd")}"
                worker.changeTime(processingTask.id, billId, processingTask.procedure.id, startTime / 1000, endTime / 1000)
            }
        }

        // The supplier picker opens only while outsourcing is on; otherwise a toast asks the user
        // to enable it first. clientType 2 is passed to CustomersActivity.
        DelayClick(RlOutSourcingLayout).onClick {
            if (mOutsource == 1) {
                val intent = Intent(this, CustomersActivity::class.java)
                intent.putExtra("clientType", 2)
                startActivityForResult(intent, CODE_SELECT_SUPPLIER)
            } else {
                ToastUtil.show(this@ProcedureDetailActivity, "请开启委外后再选择委外供应商")
            }
        }

        // SN and outsourcing toggles are handled by separate click classes that receive this
        // activity.
        DelayClick(rlSnLayout).onClick(SnLayoutClick(this))
        DelayClick(rlOutSourceStatusLayout).onClick(OutSourceStatusClick(this))
        DelayClick(rlSelectWarehouse).onClick {
            startActivityForResult(SelectWorkshopWarehouseActivity.newIntent(this), CODE_SELECT_WAREHOUSE_STANDARD)
        }
    }

    /**
     * Fills the views from processingTask and selectedStaff, creates the worker, and enables or
     * disables each editor according to state.
     */
    private fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        toolbar.title = processingTask.procedure.procedureName
        toolbar.setNavigationOnClickListener { onBack() }

        mProgressDialog = ProgressDialog

        // Callbacks are assigned right after creating the worker so no reply from a later request
        // arrives without a handler.
        worker = ProductionProcedureWorker(this)
        worker.mChangeSnCallback = mChangeSnCallback
        worker.mChangeTimeCallback = mChangeTimeCallback
        worker.mChangeQcStatusCallback = mChangeQcStatusCallback
        worker.mChangeOutSourceCallback = mChangeOutSourceCallback
        worker.mChangeWarehouseCallback = mChangeWarehouseCallback

        rvPersonInCharge.layoutManager = LinearLayoutManager(this)
        chargePersonAdapter = ProcedureChargePersonAdapter(this)
        chargePersonAdapter.setOnOperateClickListener(this)
        rvPersonInCharge.adapter = chargePersonAdapter
        // Holds the task's own plan object; the plan picker later copies into it rather than
        // replacing it.
        qcPlanItem = processingTask.qcPlan

        // need_qc 0 hides the QC section; any other value shows it and fills inspectors, plan and
        // standard.
        if (processingTask.need_qc == 0) {
            tvQcStatus.text = "否"

            qcLayout.visibility = View.GONE
        } else {
            tvQcStatus.text = "是"
            qcLayout.visibility = View.VISIBLE
            refreshQcPerson()
            tvQcPlan.text = processingTask.qcPlan.name
            tvQcStandards.text = qcStandardItem?.name
        }
        tvStartEndTime.text = "${processingTask.plan_start_time}-${processingTask.plan_end_time}"
        calendarDialog.setTime(processingTask.plan_start_time, processingTask.plan_end_time)
        // A missing warehouse and one with a null or blank name both show "无".
        if (processingTask.default_warehouse != null) {
            if (processingTask.default_warehouse?.name.isNullOrBlank()) {
                tvWarehouse.text = "无"
            } else {
                tvWarehouse.text = processingTask.default_warehouse?.name
            }
        } else {
            tvWarehouse.text = "无"
        }
        mSnState = processingTask.snWorkReportType
        if (processingTask.snWorkReportType == 1) {
            tvSnType.text = "是"
        } else {
            tvSnType.text = "否"
        }
        // The supplier is shown only when outsourcing is 1; otherwise just the status reads "否".
        mOutsource = processingTask.outsourcing
        if (processingTask.outsourcing == 1) {
            supplierId = processingTask.supplier?.id
            supplierName = processingTask.supplier?.name
            if (processingTask.supplier != null) {
                tvOutSource.text = processingTask.supplier?.name
            } else {
                tvOutSource.text = ""
            }
            tvOutSourceStatus.text = "是"
        } else {
            tvOutSourceStatus.text = "否"
        }

        // The adapter gets state and the outsourcing flag along with the assignee list.
        chargePersonAdapter.setData(selectedStaff.assigneeInfobeans, selectedStaff.outsourcing, state)


        // 根据状态动态显示编辑界面
        saveView?.isVisible = true
        // Pending and not-prepared bills lock person selection but allow standard, dates, SN,
        // outsourcing and warehouse; finished and discarded bills lock everything; any other state
        // allows people, QC and dates, and also SN, outsourcing and warehouse unless jbkAmoun is
        // positive.
        when (state) {
            BILL_TASK_PENDING, BILL_TASK_NOT_PREPARE_MATERIAL -> {   // 未分派 或者 备料
                btAddPersonOrGroup.visibility = View.GONE
                ivQcIcon.visibility = View.INVISIBLE
                icQcStandard.visibility = View.VISIBLE
                icStartAndEndTime.visibility = View.VISIBLE
                rlAddChargePerson.isEnabled = false
                rlSelectQcPerson.isEnabled = false
                rlSelectQcStandard.isEnabled = true
                saveView?.isVisible = false
                rlSelectDateLayout.isEnabled = true
                icSelectSN.visibility = View.VISIBLE
                rlSnLayout.isEnabled = true
                RlOutSourcingLayout.isEnabled = true
                rlOutSourceStatusLayout.isEnabled = true
                icSelectOutsource.visibility = View.VISIBLE
                ivOutSourceStatus.visibility = View.VISIBLE
                ivWarehouse.visibility = View.VISIBLE
                rlSelectWarehouse.isEnabled = true
            }

            BILL_TASK_FINISHED -> {   // 完工不可以填
                btAddPersonOrGroup.visibility = View.GONE
                ivQcIcon.visibility = View.INVISIBLE
                icQcStandard.visibility = View.INVISIBLE
                icStartAndEndTime.visibility = View.INVISIBLE
                icSelectSN.visibility = View.GONE
                icSelectOutsource.visibility = View.GONE
                rlAddChargePerson.isEnabled = false
                rlSelectQcPerson.isEnabled = false
                rlSelectQcStandard.isEnabled = false
                rlSelectDateLayout.isEnabled = false
                rlSnLayout.isEnabled = false
                RlOutSourcingLayout.isEnabled = false
                rlOutSourceStatusLayout.isEnabled = false
                ivOutSourceStatus.visibility = View.GONE
                ivWarehouse.visibility = View.GONE
                rlSelectWarehouse.isEnabled = false
            }
            BILL_TASK_DISCARD -> {   // 废弃单不可以填
                btAddPersonOrGroup.visibility = View.GONE
                ivQcIcon.visibility = View.INVISIBLE
                icQcStandard.visibility = View.INVISIBLE
                icStartAndEndTime.visibility = View.INVISIBLE
                icSelectSN.visibility = View.GONE
                icSelectOutsource.visibility = View.GONE
                rlAddChargePerson.isEnabled = false
                rlSelectQcPerson.isEnabled = false
                rlSelectQcStandard.isEnabled = false
                rlSelectDateLayout.isEnabled = false
                rlSnLayout.isEnabled = false
                RlOutSourcingLayout.isEnabled = false
                rlOutSourceStatusLayout.isEnabled = false
                ivOutSourceStatus.visibility = View.GONE
                ivWarehouse.visibility = View.GONE
                rlSelectWarehouse.isEnabled = false
            }
            else -> {
                btAddPersonOrGroup.visibility = View.VISIBLE
                ivQcIcon.visibility = View.VISIBLE
                icQcStandard.visibility = View.VISIBLE
                icStartAndEndTime.visibility = View.VISIBLE
                rlAddChargePerson.isEnabled = true
                rlSelectQcPerson.isEnabled = true
                rlSelectQcStandard.isEnabled = true
                rlSelectDateLayout.isEnabled = true
                // A null jbkAmoun counts as 0.0; a value such as 3 gives 3.0 > 0 and locks SN,
                // outsourcing and warehouse editing.
                val amount = processingTask.jbkAmoun?.toDouble() ?: 0.0
                if (amount > 0) {
                    icSelectSN.visibility = View.GONE
                    rlSnLayout.isEnabled = false
                    RlOutSourcingLayout.isEnabled = false
                    icSelectOutsource.visibility = View.GONE
                    rlOutSourceStatusLayout.isEnabled = false
                    ivOutSourceStatus.visibility = View.GONE
                    ivWarehouse.visibility = View.GONE
                    rlSelectWarehouse.isEnabled = false

                } else {
                    icSelectSN.visibility = View.VISIBLE
                    rlSnLayout.isEnabled = true
                    RlOutSourcingLayout.isEnabled = true
                    rlOutSourceStatusLayout.isEnabled = true
                    icSelectOutsource.visibility = View.VISIBLE
                    ivOutSourceStatus.visibility = View.VISIBLE
                    ivWarehouse.visibility = View.VISIBLE
                    rlSelectWarehouse.isEnabled = true
                }
            }
        }

    }

    //更新考检人
    private fun refreshQcPerson() {
        // Joins inspector names with "、", e.g. A, B, C gives "A、B、C"; an empty list gives empty
        // text.
        val sb = StringBuilder()
        for (i in 0 until selectedStaff.qcStaffs.size) {
            sb.append(selectedStaff.qcStaffs[i].name)
            if (i < selectedStaff.qcStaffs.size - 1) {
                sb.append("、")
            }
        }
        tvQcChargePerson.text = sb.toString()
    }

    /**
     * Reads the Intent extras; state defaults to 0 and the ids to 0L when absent.
     */
    private fun getParam() {
        processingTask = intent.getParcelableExtra<ProcessTask>("processingTask")
        procedureSetId = intent.getLongExtra("procedureSetId", 0L)
        billId = intent.getLongExtra("billId", 0L)
        state = intent.getIntExtra("state", 0)

        // The holder takes the task's lists directly, so later in-place edits such as machine
        // assignment act on these same list objects.
        selectedStaff.run {
            assigneeInfobeans = processingTask.assigneesInfo
            outsourcing = processingTask.outsourcing
            qcStaffs = processingTask.qc_assignees
            qcType = processingTask.qc_assignee_type
            productionType = processingTask.type
        }

        // When QC is needed, a QcStandardItem is built from the task's standard, with id 0L and an
        // empty name when they are missing.
        if (processingTask.need_qc == 1) {
            qcStandardItem = processingTask.qcStandard.run {
                QcStandardItem(id ?: 0L, name ?: "", ProcedureBean(), qcItems ?: emptyList(), attachFiles)
            }
        }
    }

    /**
     * Each branch acts only on RESULT_OK with non-null data, so a cancelled picker leaves the
     * current values unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            CODE_SELECT_CHARGE_PERSON ->  {
                if(resultCode == Activity.RESULT_OK && data != null) {
                    // type 0 means individual staff and 1 means a group; any other value leaves
                    // the list empty, which then replaces the current assignees.
                    val type = data.getIntExtra("type", -1)  //0 staff ，1 group
                    var assigneeBeanList = arrayListOf<AssigneeInfoBean>()
                    if(type == 0) {  // staff
                        data.getParcelableArrayListExtra<Staff>("staffs")?.run {
                            for(staff in this) {
                                assigneeBeanList.add(AssigneeInfoBean().apply {
                                        assigneeId = staff.id
                                        assigneeName = staff.name
                                    assigneeType = 0
                                })
                            }
                        }

                    }
                    else if(type == 1) {   // group
                        data.getParcelableExtra<Group>("group")?.run{
                            assigneeBeanList.add(AssigneeInfoBean().apply {
                                assigneeId = this@run.id
                                assigneeName = this@run.groupName
                                assigneeType = 0
                            })
                        }
                    }

                    // Keeps the machines already assigned to anyone who stays selected, matched by
                    // assigneeId, so re-picking people does not drop their machines.
                    for (assigneeBean in assigneeBeanList) {
                        for (alreadyBean in selectedStaff.assigneeInfobeans) {
                            if (assigneeBean.assigneeId == alreadyBean.assigneeId) {
                                assigneeBean.machineValues = alreadyBean.machineValues
                            }
                        }
                    }
                    selectedStaff.assigneeInfobeans = assigneeBeanList
                    // The picker's type becomes the production type sent on redistribution and
                    // passed back to the picker next time.
                    selectedStaff.productionType = type
                    chargePersonAdapter.setData(selectedStaff.assigneeInfobeans, selectedStaff.outsourcing, state)
                }
            }

            CODE_SELECT_MACHINE -> {
                if(resultCode == Activity.RESULT_OK && data != null) {
                    // index is the adapter position sent out in onAddMachineBtnClick; -1 or an
                    // index past the list end is ignored.
                    val index = data.getIntExtra("index", -1)
                    if(index != -1 && selectedStaff.assigneeInfobeans.size > index) {
                        //为某个员工添加机器
                        selectedStaff.assigneeInfobeans[index].machineValues = data.getParcelableArrayListExtra("selectedMachines")
                        chargePersonAdapter.notifyDataSetChanged()
                    }
                }
            }

            CODE_SELECT_QC_PERSON -> {
                if(resultCode == Activity.RESULT_OK && data != null) {
                    // QC results are built like the charge-person branch, but as Assignee objects
                    // without machines.
                    var qcs = arrayListOf<Assignee>()
                    val type = data.getIntExtra("type", -1)
                    if(type == 0)  {    // 选择员工
                        data.getParcelableArrayListExtra<Staff>("staffs")?.run {
                                for(staff in this) {
                                    qcs.add(Assignee().apply {
                                        this.id = staff.id
                                        this.name = staff.name
                                    })

                            }
                        }
                    }
                    else if(type == 1) {  //选择的是组
                        data.getParcelableExtra<Group>("group")?.run {
                            qcs.add(Assignee().apply {
                                id = this@run.id
                                name = this@run.groupName
                            })

                        }
                    }
                    // The QC type and list replace the old ones even when the new list is empty;
                    // only the label is refreshed, and nothing is sent until saving.
                    selectedStaff.qcType = type
                    selectedStaff.qcStaffs = qcs
                    refreshQcPerson()
                }
            }

            CODE_SELECT_QC_STANDARD -> {
                if(resultCode == Activity.RESULT_OK && data != null) {
                    qcStandardItem = data.getParcelableExtra<QcStandardItem>("qcStandard")
                    tvQcStandards.text = qcStandardItem?.name
                }
            }
            CODE_SELECT_SUPPLIER -> {
                if (resultCode == RESULT_OK && data != null) {
                    // customerId defaults to 0 when absent. The label changes at once and the
                    // worker is told the new supplier along with the current outsourcing flag.
                    supplierId = data.getLongExtra("customerId", 0)
                    supplierName = data.getStringExtra("customerName")
                    tvOutSource.text = supplierName
                    worker.updateWorkOrderProcedureOutsourceInfo(processingTask.id, billId, mOutsource, supplierId, supplierName)

                }
            }

            CODE_SELECT_QC_PLAN -> {
                if (resultCode == RESULT_OK && data != null) {
                    // The plan picker returns a QcStandardItem under "qcPlanItem"; only its id and
                    // name are used.
                    val selectedPlan = data.getParcelableExtra<QcStandardItem>("qcPlanItem")
                    // Copies id and name into the existing plan instead of replacing it.
                    qcPlanItem?.let {
                        it.id = selectedPlan.id
                        it.name = selectedPlan.name
                    }
                    tvQcPlan.text = qcPlanItem?.name
                    // Sends the plan with the current QC flag, standard id (0 when none) and
                    // inspector ids; mChangeQcStatusCallback closes the screen on success.
                    worker.changeQcStatus(processingTask.id, processingTask.need_qc, selectedPlan.id, qcStandardItem?.id ?: 0L,
                            selectedStaff.qcStaffs.map { it.id }, selectedStaff.qcType)
                }
            }
            CODE_SELECT_WAREHOUSE_STANDARD -> {
                if(resultCode == RESULT_OK && data != null) {
                    // The request goes out only when a warehouse came back; its id falls back to
                    // 0L.
                    warehouse = data.getParcelableExtra<WorkshopWarehouseBean>("warehouse")
                    if (warehouse != null) {
                        worker.changeWarehouse(warehouse?.id ?: 0L, processingTask.id)
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The row position is passed through the machine picker and returns as the "index" extra read
     * under CODE_SELECT_MACHINE.
     */
    override fun onAddMachineBtnClick(position: Int, machineValues: List<MachineItem>?) {
        startActivityForResult(SelectAvailableMachineActivity.newIntent(this, processingTask.procedure.id, procedureSetId, machineValues as ArrayList<MachineItem>?, position),
            ProcedureDetailActivity.CODE_SELECT_MACHINE)

    }

    /**
     * The save item is retitled "重新派发" and shown only in states where initView leaves persons
     * editable, i.e. not finished, discarded, pending or not-prepared.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.menu_edit_product, menu)
        saveView = menu?.findItem(R.id.save)
        saveView?.setTitle("重新派发")
        saveView?.isVisible = state != BILL_TASK_FINISHED &&
            state != BILL_TASK_DISCARD &&
            state != BILL_TASK_PENDING && state != BILL_TASK_NOT_PREPARE_MATERIAL
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
         if(item != null && item.itemId == R.id.save) {
            saveData()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Requires at least one charge person, and an inspector when QC is needed; redistribution is
     * sent only in states 1 and 5, other states pass both checks without a request.
     */
    private fun saveData() {
        if (selectedStaff.assigneeInfobeans.isEmpty()) {
            ToastUtil.show(baseContext, "请选择生产完成人")
            return
        }
        if (processingTask.need_qc == 1 && selectedStaff.qcStaffs.isEmpty()) {
            ToastUtil.show(baseContext, "工序 [2131297999] 请选择检验人")
            return
        }

        if (state == 1 || state == 5) {
            worker.redistributeBill(selectedStaff, processingTask.id, distributeCallback)
        }
    }

    /**
     * The worker is unbound before the activity is torn down so pending replies are not delivered
     * to a destroyed screen.
     */
    override fun onDestroy() {
        worker.unBind()
        super.onDestroy()
    }

    /**
     * Shared by the toolbar arrow and the back key so both report edits the same way.
     */
    fun onBack() {
        if (hasEdit) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    /**
     * The back key is consumed here so it goes through onBack instead of the default finish.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {

    }

    override fun onRangeSelected(widget: MaterialCalendarView, dates: MutableList<CalendarDay>) {

    }


}
