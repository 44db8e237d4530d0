/*
 * Shows a production bill's processing tasks and collects production and QC assignees for each
 * one, plus machines for each production assignee, before sending the bill out to be dispatched or
 * redispatched. onCreate runs setup in a fixed order. The bill is then loaded through
 * ProductionProcedureWorker, and its tasks feed ProcedureAdapter. Adapter callbacks open a
 * staff-selection screen, and onActivityResult merges each result into mStaffGroupMap, keyed by
 * process task id. That same map object is shared with the adapter for display and handed to the
 * worker on dispatch, after the dispatch button has checked it against the loaded tasks.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.activity.BaseViewActivity
import com.jaltero.activity.CommonTextActivity
import com.jaltero.activity.customer.ShowAttachInfoActivity
import com.jaltero.activity.task.ProcedureProductActivity
import com.jaltero.bean.Assignee
import com.jaltero.bean.AssigneeInfoBean
import com.jaltero.bean.AttachInfo
import com.jaltero.bean.BillDetail
import com.jaltero.bean.Group
import com.jaltero.bean.MachineItem
import com.jaltero.bean.ProcessTask
import com.jaltero.bean.Production
import com.jaltero.bean.Staff
import com.jaltero.bean.StaffGroupItem
import com.jaltero.modules.productiontask.adapter.MachineListAdapter
import com.jaltero.modules.productiontask.adapter.ProcedureAdapter
import com.jaltero.modules.productiontask.worker.ProductionProcedureWorker
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.util.ToastUtil
import com.jaltero.newcorepro.R
import com.jaltero.widgets.RefreshRecyclerView
import java.io.Serializable
import java.util.concurrent.TimeUnit

class DispatchTaskActivityNew : BaseViewActivity(), ProcedureAdapter.OperateListener {


    /**
     * Created lazily with this activity as its owner; onDestroy calls unBind on it, so it must not
     * be used after the activity is destroyed.
     */
    val worker by lazy {
        ProductionProcedureWorker(this)
    }

    /**
     * 0 selects a first dispatch; 1 or 5 switch the screen into redispatch mode (button label,
     * task filtering, success toast and redispatchBill). For any other value, a valid dispatch tap
     * sends nothing.
     */
    var taskStatus = 0

    private val procedureAdapter by lazy { ProcedureAdapter(this) }

    var billId = 0L

    private var mBillDetail: BillDetail? = null

    /**
     * Starts empty and is replaced when the bill loads; in redispatch mode it may be narrowed to a
     * single task. Dispatch validation iterates exactly this list.
     */
    private var mProcessingTasks: List<ProcessTask> = listOf()

    /**
     * Key is the process task id that the selection screen returns as procedurePSectionId; the
     * value holds production staff, QC staff and per-assignee machine choices. The adapter and the
     * worker both receive this same instance, so in-place edits show up after
     * notifyDataSetChanged.
     */
    private val mStaffGroupMap = HashMap<Long, StaffGroupItem>();

    /**
     * Compared against task ids after loading; a value of -1 turns off the single-task filter in
     * redispatch mode.
     */
    private var selectedProcedureId: Long = 0

    override fun onAppendView(): View {
        return layoutInflater.inflate(R.layout.activity_dispatchtask_new, null)
    }

    companion object {
        /**
         * The extra keys written here must match the ones initParams reads back.
         */
        fun newIntent(context: Context, billId: Long, title: String, taskStatus: Int, proceduretaskid: Long = 0): Intent {
            val intent = Intent(context, DispatchTaskActivityNew::class.java)
            intent.putExtra("billId", billId)
            intent.putExtra("title", title)
            intent.putExtra("taskStatus", taskStatus)
            intent.putExtra("proceduretaskid", proceduretaskid)
            return intent
        }

        /**
         * Request codes that route onActivityResult to the production branch or the QC branch.
         */
        const val SELECT_PRODUCTION_STAFF_REQEUST = 2
        const val SELECT_QC_STAFF_REQUEST = 3

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initParams must run first because initView reads taskStatus for the button label;
        // initData runs after initView so the adapter is already attached when the load callback
        // fills it.
        initParams()
        initView()
        initData()
        initClick()
    }

    private fun initClick() {
        // throttleFirst drops any further taps within one second, so a double tap cannot send the
        // bill twice.
        RxView.clicks(findViewById<Button>(R.id.btDispatch)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            // Quick rejection: with 3 tasks and only 2 map entries, at least one task has no
            // assignee. The per-task loop below still checks every task, because the map can hold
            // entries for tasks that are not in the list.
            if (mStaffGroupMap.size < mProcessingTasks.size) {
                ToastUtil.show(mSelfActivity, getString(R.string.dispatch_task_toast))
                return@subscribe
            }

            for (task in mProcessingTasks) {
                val procedureName = task.procedure.procedureName

                if (!mStaffGroupMap.keys.contains(task.id)) {
                    ToastUtil.show(baseContext, "工序 [$procedureName] 请选择生产完成人")
                    return@subscribe
                }

                val item = mStaffGroupMap[task.id]

                if (item?.productionStaffs == null || item.productionStaffs.size == 0) {
                    ToastUtil.show(baseContext, "工序 [$procedureName] 请选择生产完成人")
                    return@subscribe
                }


                // QC assignees are required only for tasks with need_qc equal to 1; production
                // assignees are required for every task.
                if (task.need_qc == 1 && (item.qcStaffs == null || item.qcStaffs.size == 0)) {
                    ToastUtil.show(baseContext, "工序 [$procedureName] 请选择检验人")
                    return@subscribe
                }
            }



            // Status 0 calls dispatchBill with false; status 1 or 5 calls redispatchBill with
            // true. Both report through distributeCallback.
            if (taskStatus == 0) {
                worker.dispatchBill(billId, mStaffGroupMap, distributeCallback, false)
            } else if (taskStatus == 1 || taskStatus == 5) {
                worker.redispatchBill(billId, mStaffGroupMap, distributeCallback, true)
            }

        }


    }

    /**
     * On success it sets RESULT_OK and closes the screen, so the caller can tell the bill was
     * sent. On failure the screen stays open and shows the worker's message.
     */
    private val distributeCallback = { success: Boolean, msg: String, result: Any? ->
        if (success) {
            if (taskStatus == 1 || taskStatus == 5) {
                ToastUtil.show(this, "重新派发成功")
            } else {
                ToastUtil.show(this, "派发成功")
            }
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            ToastUtil.show(this, "" + msg)
        }
    }

    private fun initView() {
        // The list is still empty at this point; the real tasks arrive later through setData in
        // billDataCallback.
        procedureAdapter.mtasks = mProcessingTasks
        procedureAdapter.setOperateListener(this)


        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = procedureAdapter

        // A transparent divider sized by margin_12 serves only as spacing between cards, including
        // after the last one.
        val space = HorizontalDividerItemDecoration.Builder(this)
                .color(Color.TRANSPARENT)
                .sizeResId(R.dimen.margin_12)
                .showLastDivider().build()
        findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).addItemDecoration(space)

        // Pull-to-refresh is disabled because the bill is loaded only once, in initData.
        findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).setRefreshEnable(false)

        if (taskStatus == 1 || taskStatus == 5) {
            findViewById<Button>(R.id.btDispatch)?.text = "重新派发"
        }

        initMachinePop()
    }


    /**
     * The machine dialog, its root view and its adapter are all built lazily; initMachinePop wires
     * them together once, from initView.
     */
    private val selectMachineDialog: Dialog by lazy { Dialog(this, R.style.CenterDialog) }

    private val selectMachineDialogRoot : LinearLayout by lazy { LayoutInflater.from(this).inflate(R.layout.activity_diapatch_machine, null) as LinearLayout }

    private val mMachineAdapter : MachineListAdapter by lazy { MachineListAdapter(this) }

    private fun  initMachinePop(){
        selectMachineDialog.setContentView(selectMachineDialogRoot)
        selectMachineDialogRoot.findViewById<RecyclerView>(R.id.recyclerViewOfMachine).layoutManager = LinearLayoutManager(this)
        selectMachineDialogRoot.findViewById<RecyclerView>(R.id.recyclerViewOfMachine).adapter = mMachineAdapter
        selectMachineDialogRoot.findViewById<TextView>(R.id.btCancel).setOnClickListener {
            selectMachineDialog.dismiss()
        }

        // Confirm takes the checked machines and stores them on the assignee bean whose id equals
        // selectedAssigneeId, inside the map entry for selectedProcessTaskId. If that task has no
        // entry yet, or no bean matches, nothing changes.
        selectMachineDialogRoot.findViewById<TextView>(R.id.btSure).setOnClickListener {
            selectMachineDialog.dismiss()
            val selectedMachines = mMachineAdapter.datalist.filter { it.isChecked }
            selectedProcessTaskId?.let { processTaskId ->
                val groupItem = mStaffGroupMap[processTaskId]
                groupItem?.assigneeInfobeans?.forEach {
                    if(it.assigneeId == selectedAssigneeId){
                        it.machineValues = selectedMachines
                        procedureAdapter.notifyDataSetChanged()
                    }
                }
            }

        }

        // The window is centred at 80% of the screen width (for example, 1080 px gives 864 px).
        // Measuring with 0, 0 uses an unspecified spec, so the height is the content's natural
        // height.
        val window: Window = selectMachineDialog.window
        window.setGravity(Gravity.CENTER)
        val wlp: WindowManager.LayoutParams = window.attributes
        wlp.x = 0
        wlp.y = 0
        wlp.width = (resources.displayMetrics.widthPixels * 0.8).toInt()
        selectMachineDialogRoot.measure(0, 0)
        wlp.height = selectMachineDialogRoot.measuredHeight
        wlp.alpha = 9f
        window.setAttributes(wlp)
    }

    /**
     * Written by showMachineDialog and read when Confirm is pressed, so each pick is applied to
     * the task and assignee that opened the dialog.
     */
    private var selectedProcessTaskId : Long? = null
    private var selectedAssigneeId : Long? = null
    /**
     * Missing extras fall back to 0; with selectedProcedureId at 0, the later filter keeps the
     * whole list unless some task has id 0.
     */
    private fun initParams() {
        billId = intent.getLongExtra("billId", 0)
        supportActionBar?.title = intent.getStringExtra("title")
        taskStatus = intent.getIntExtra("taskStatus", 0)
        selectedProcedureId = intent.getLongExtra("proceduretaskid", 0)
    }

    private fun initData() {
        // The progress view is hidden only on success; on failure it switches to a failed state
        // that shows the message.
        mProgress.show()
        worker.loadBillData(billId, billDataCallback)
    }


    private val billDataCallback = { success: Boolean, errorMessage: String, result: BillDetail? ->
        if (success) {
            mProgress.hide()
            hideProgressDialog()
            mBillDetail = result
            mProcessingTasks = result?.processing_task ?: listOf()
            //给 adapter 数据赋值
            procedureAdapter.bindWorker(worker)
            // In redispatch mode the list is narrowed to the task whose id matches
            // selectedProcedureId. For example, with task ids 7, 8 and 9 and a selected id of 8,
            // the list becomes [task 8], and dispatch validation then needs an entry only for task
            // 8. If nothing matches, the full list stays.
            if((taskStatus == 1 || taskStatus ==5) && selectedProcedureId != -1L  ){
                mProcessingTasks.forEach {
                    if (it.id == selectedProcedureId){
                        mProcessingTasks = listOf(it)
                    }

                }

            }
            // The procedure set id falls back to 0 when the bill or its procedure set is missing.
            procedureAdapter.setData(mProcessingTasks, mStaffGroupMap, mBillDetail!!.bill?.procedureSet?.id
                    ?: 0)

        } else {
            mProgress.failed(errorMessage, View.OnClickListener { })
        }

    }



    /**
     * Both branches rebuild a list of Assignee from the returned extras and write it into
     * mStaffGroupMap under procedurePSectionId. The production branch also keeps the
     * assigneeInfobeans, which carry machine choices, in step with the new selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == SELECT_PRODUCTION_STAFF_REQEUST && resultCode == RESULT_OK) {
            val tempSelectStaffs = ArrayList<Assignee>()
            val procedurePSectionId = data?.getLongExtra("procedurePSectionId", 0) ?: 0
            val type = data?.getIntExtra("type", -1)
            val outsourcingType = data?.getIntExtra("outSource", 0)

            // Type 0 returns a list of individual staff; type 1 returns one group, which becomes a
            // single Assignee carrying the group's id and name.
            if (type == 0) { //人员生产完成人
                val staffs = data?.getParcelableArrayListExtra<Staff>("staffs")
                staffs?.forEach {
                    val assignee = Assignee();
                    assignee.id = it.id;
                    assignee.name = it.name;
                    tempSelectStaffs.add(assignee)
                }
            } else if (type == 1) { //班组生产完成人
                val group = data?.getParcelableExtra<Group>("group")
                group?.let {
                    val assignee = Assignee();
                    assignee.id = it.id;
                    assignee.name = it.groupName;
                    tempSelectStaffs.add(assignee)
                }
            }

            // An existing entry is reused, so QC choices already made for this task survive a
            // change to the production assignees.
            val mStaffGroupItem = mStaffGroupMap.get(procedurePSectionId) ?: StaffGroupItem().apply {}
            mStaffGroupItem.productionType = type ?: -1
            mStaffGroupItem.outsourcing = outsourcingType ?: 0
            mStaffGroupItem.productionStaffs = tempSelectStaffs
            // Existing beans are reconciled instead of replaced, so assignees who stay selected
            // keep their machines. For example, beans A (with machines) and B, with a new
            // selection of A and C, gives A unchanged, C added and B removed. A bean is appended
            // only when no existing bean already has that id.
            if (mStaffGroupItem.assigneeInfobeans != null && mStaffGroupItem.assigneeInfobeans.isNotEmpty()) {
                tempSelectStaffs.forEach {
                    var notFound = false;
                    mStaffGroupItem.assigneeInfobeans?.forEach { infoBean ->
                        if (it.id == infoBean.assigneeId){
                            notFound = true
                        }
                    }
                    if (!notFound){
                        val infoBean = AssigneeInfoBean()
                        infoBean.assigneeName = it.name
                        infoBean.assigneeId = it.id
                        mStaffGroupItem.assigneeInfobeans?.add(infoBean)
                    }
                }

                val deleteBeans = mutableListOf<AssigneeInfoBean>()
                mStaffGroupItem.assigneeInfobeans?.forEach { infoBean ->
                    var found = false
                    tempSelectStaffs.forEach {  staffBeen ->
                        if (infoBean.assigneeId == staffBeen.id ){
                            found = true
                        }
                    }
                    if (!found){
                        deleteBeans.add(infoBean)
                    }
                }
                mStaffGroupItem.assigneeInfobeans?.removeAll(deleteBeans)
            }else{
                // With no beans yet, one bean is created for each selected assignee, with no
                // machines.
                val infoBeans: MutableList<AssigneeInfoBean> = mutableListOf()
                tempSelectStaffs.forEach {
                    val infoBean = AssigneeInfoBean()
                    infoBean.assigneeId = it.id
                    infoBean.assigneeName = it.name
                    infoBeans.add(infoBean)
                }
                mStaffGroupItem.assigneeInfobeans = infoBeans
            }
            // put also inserts the entry the first time this task gets assignees.
            mStaffGroupMap.put(procedurePSectionId, mStaffGroupItem)
            procedureAdapter.notifyDataSetChanged()


        } else if (requestCode == SELECT_QC_STAFF_REQUEST && resultCode == RESULT_OK) {
            val tempSelectStaffs = ArrayList<Assignee>()
            val procedurePSectionId = data?.getLongExtra("procedurePSectionId", 0) ?: 0
            val type = data?.getIntExtra("type", -1)


            if (type == 0) { //人员检验人
                val staffs = data?.getParcelableArrayListExtra<Staff>("staffs")
                staffs?.forEach {
                    val assignee = Assignee();
                    assignee.id = it.id;
                    assignee.name = it.name;
                    tempSelectStaffs.add(assignee)
                }
            } else if (type == 1) { //班组检验人
                val group = data?.getParcelableExtra<Group>("group")
                group?.let {
                    val assignee = Assignee();
                    assignee.id = it.id;
                    assignee.name = it.groupName;
                    tempSelectStaffs.add(assignee)
                }
            }

            // The QC branch replaces only qcType and qcStaffs; it leaves assigneeInfobeans alone,
            // so machine choices belong to production assignees only.
            val mStaffGroupItem = mStaffGroupMap[procedurePSectionId] ?: StaffGroupItem().apply {}
            mStaffGroupItem.qcType = type!!
            mStaffGroupItem.qcStaffs = tempSelectStaffs
            mStaffGroupMap.put(procedurePSectionId, mStaffGroupItem)
            procedureAdapter.notifyDataSetChanged()
        }
    }


    /**
     * Opens the product list for a task and passes taskStatus as "state".
     */
    override fun onPressLayoutClick(productions: List<Production>) {
        val intent = Intent(this, ProcedureProductActivity::class.java)
        intent.putExtra("state", taskStatus)
        intent.putParcelableArrayListExtra("products", ArrayList(productions))
        startActivity(intent)
    }

    /**
     * The leading 0 marks a production-staff selection (the QC handler passes 1). Nothing happens
     * until the bill has loaded, because the intent needs its procedure set id.
     */
    override fun onAddPersonBtnClick(procedureId: Long, processTaskType: Int, selectIds: MutableList<Long>, processTaskId: Long,outsourcing :Int,fromTag:Int) {
        mBillDetail?.apply {
            val intent = SelectBillStaffsActivity.newIntent(this@DispatchTaskActivityNew, 0, procedureId, bill?.procedureSet?.id?:0, processTaskType, selectIds,processTaskId,outsourcing)
            startActivityForResult(intent, SELECT_PRODUCTION_STAFF_REQEUST)
        }

    }

    override fun onAddQcPersonBtnClick(procedureId: Long, qcAssigneeType: Int, selectIds: MutableList<Long>, processTaskId: Long,outsourcing :Int) {
        mBillDetail?.apply {
            val intent = SelectBillStaffsActivity.newIntent(this@DispatchTaskActivityNew, 1, procedureId, bill?.procedureSet?.id?:0, qcAssigneeType, selectIds,processTaskId,outsourcing)
            startActivityForResult(intent, SELECT_QC_STAFF_REQUEST)
        }


    }

    /**
     * Shows the task guidance text on a generic text screen, with a placeholder hint when there is
     * none.
     */
    override fun onDirectBtnClick(comments: String?) {
        val intent = Intent(this, CommonTextActivity::class.java)
        intent.putExtra("title", "任务指导")
        intent.putExtra("text", comments)
        intent.putExtra("hint", "暂无任务指导")
        startActivity(intent)
    }

    override fun onImageBtnClick(images: List<AttachInfo>) {
        val intent = Intent(this, ShowAttachInfoActivity::class.java)
        // The list is passed as a Serializable extra, so the runtime list object must implement
        // Serializable or the cast fails.
        intent.putExtra("attachFiles", images as Serializable)
        startActivity(intent)
    }

    /**
     * The target task and assignee are stored before the asynchronous machine lookup so that
     * Confirm updates the right bean. The dialog opens only when at least one machine comes back,
     * and the isShowing check stops it from being shown twice.
     */
    override fun showMachineDialog(selectedMachines : List<MachineItem>, procedureId: Long, assigneeId: Long,processTaskId: Long) {

       selectedProcessTaskId = processTaskId
        selectedAssigneeId = assigneeId
        worker.getAvailableMachine(procedureId,mBillDetail!!.bill?.procedureSet?.id,selectedMachines) { success: Boolean, errMsg: String, machineItems: List<MachineItem>? ->
            if (success) {
                if(machineItems != null && machineItems.isNotEmpty()){
                    mMachineAdapter.setData(machineItems,assigneeId)
                    if (!selectMachineDialog.isShowing) {
                        selectMachineDialog.show()
                    }
                }else{
                    ToastUtil.show(this,"无可设备" )
                }
            } else {
                ToastUtil.show(this, errMsg)
            }
        }

    }

    /**
     * The dialog is dismissed first so its window does not outlive the activity; the worker is
     * unbound before super.onDestroy runs.
     */
    override fun onDestroy() {
        if (selectMachineDialog.isShowing) {
            selectMachineDialog.dismiss()
        }
        worker.unBind()
        super.onDestroy()
    }


}
