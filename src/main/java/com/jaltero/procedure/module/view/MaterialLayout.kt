/*
 * Shows a material-operation panel in which the user picks a mode (pick or return materials, pick
 * or return work-in-process), ticks rows and confirms the operation. The host calls attachActivity
 * first, which wires the adapter, buttons and overlay. It then calls setData, and later
 * setPickWipList, setReturnWips or setAllTasks, through the lateinit callbacks it supplies.
 * Selection lives in mSelectIds, a list shared with OpMaterialAdapter. The mRealByOrder,
 * mRealAllocate and mRealWips lists hold the rows actually shown, and confirmation turns the
 * selected rows into an OperateParameter passed to onConfirm.
 */
package com.jaltero.procedure.module.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.module.adapter.OpMaterialAdapter
import com.jaltero.procedure.module.entities.Allocate
import com.jaltero.procedure.module.entities.AllocateGroupInfo
import com.jaltero.procedure.module.entities.AllocateParameter
import com.jaltero.procedure.module.entities.BaseMaterialInfo
import com.jaltero.procedure.module.entities.ByOrder
import com.jaltero.procedure.module.entities.ByOrderGroupInfo
import com.jaltero.procedure.module.entities.ByOrderParameter
import com.jaltero.procedure.module.entities.MaterialItemInfo
import com.jaltero.procedure.module.entities.OpMaterialInfo
import com.jaltero.procedure.module.entities.OperateParameter
import com.jaltero.procedure.module.entities.ProcedureBean
import com.jaltero.procedure.module.entities.ProcedureDetailNewBean
import com.jaltero.procedure.module.entities.ProductQtyInfo
import com.jaltero.procedure.module.entities.Wip4ProcedureBean
import com.jaltero.procedure.module.entities.WipInfo
import com.jaltero.procedure.module.entities.WipParameter
import com.jaltero.procedure.module.entities.WipProcessInfo

import java.math.BigDecimal

import kotlinx.android.synthetic.main.layout_material_op.view.*

class MaterialLayout : LinearLayout {

    // Must be assigned through attachActivity before mAdapter or procedLayout is first read,
    // because both lazy initializers use it.
    lateinit var mActivity: Activity

    // Every constructor inflates the layout before touching rcMaterial, since the synthetic view
    // accessor only finds children once they exist.
    constructor(context: Context?) : super(context) {
        View.inflate(context, R.layout.layout_material_op, this)
        rcMaterial.layoutManager = LinearLayoutManager(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.layout_material_op, this)
        rcMaterial.layoutManager = LinearLayoutManager(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.layout_material_op, this)
        rcMaterial.layoutManager = LinearLayoutManager(context)
    }

    // PICK and RETURN work on by-order and allocate materials, whose selection keys are itemCode
    // plus a "byOrder" or "allocate" suffix. PICKWIP and RETURNWIP work on Wip4ProcedureBean rows,
    // keyed by itemId.
    enum class OPTYPE {
        PICK, RETURN, PICKWIP, RETURNWIP
    }

    // Page index for the procedure search; it is reset to 0 whenever the search text changes.
    private var mPage = 0
    private var mData: ProcedureDetailNewBean? = null
    //按单料领料
    private var mByOrder = ArrayList<ByOrder>()
    //调拨料领料
    private var mAllocate = ArrayList<Allocate>()
    //物料操作选择原料选中id
    val mSelectIds: ArrayList<String> = ArrayList()
    //物料工序数据
    private lateinit var mWipProcessInfo: WipProcessInfo
    //物料类型
    private var mOpType: OPTYPE? = null
    //物料数据
    private var mRealByOrder: ArrayList<ByOrder>? = null
    // Only the allocate rows that setMaterial actually displayed; it is replaced on each rebuild
    // and read when validating and building parameters.
    private var mRealAllocate: ArrayList<Allocate>? = null
    private var mRealWips: ArrayList<Wip4ProcedureBean>? = null
    // Guards against adding the procedure overlay to ffRoot twice, and against removing it when it
    // is not attached.
    private var isAddProcedLayout = false
    private val mAdapter by lazy {
        OpMaterialAdapter(mActivity, mSelectIds)
    }
    private val mListData = ArrayList<BaseMaterialInfo>()
    // Both are set together by opMaterialType: the message for the confirm dialog and the code
    // sent first in OperateParameter.
    private var dialogMessage = ""
    private var mOperateType = -1
    private var currentProcedureBean: ProcedureBean? = null
    private val procedLayout by lazy { SelectWipProcessLayout(mActivity) }
    // Label shown in the procedure row until the user chooses a procedure; setWipAdapter restores
    // it when reset is true.
    private var mName = "默认当前工序"
    private var mSearchText = ""
    // Must run before any data is set: it installs the adapter, the button handlers, the paging
    // and search callbacks and the check-box listener. Paging reuses the last search text, while
    // new text restarts at page 0.
    fun attachActivity(activity: Activity) {
        mActivity = activity
        rcMaterial.adapter = mAdapter
        initAdapterEvent()
        tvConfirmMaterial.setOnClickListener { prepareConfirm() }
        tvCancel.setOnClickListener { dismissLayout() }
        procedLayout.mLoadData = { rc, page->
            mPage = page
            onSearchWips2Process(mSearchText, page)
        }
        mAdapter.mSearchText = {text ->
            mSearchText = text
            mPage = 0
            onSearchWips2Process(text, mPage)
        }
        check_box.setOnCheckedChangeListener(onCheckBoxListener)
    }

    // Shrinks the available height by the status bar but keeps the parent's mode. For example,
    // 1920 px with a 72 px bar is measured as 1848 px.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.getSize(heightMeasureSpec) - getStatusBarHeight(),
                View.MeasureSpec.getMode(heightMeasureSpec)
            )
        )
    }

    // When checked, the selection is rebuilt from scratch: material modes select every shown
    // by-order and allocate row and only refresh material rows, while WIP modes add every itemId.
    // When unchecked, all ids and group flags are cleared.
    private val onCheckBoxListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                mSelectIds.clear()
                when (mOpType) {
                    OPTYPE.PICK, OPTYPE.RETURN -> {
                        materialAllSelectCheck()
                        return@OnCheckedChangeListener
                    }
                    else -> {}
                }
                mRealWips?.let {
                    it.forEach {
                        mSelectIds.add(it.itemId)
                    }
                }
                mAdapter.notifyDataSetChanged()
            } else {
                mSelectIds.clear()
                mAdapter.lists.forEach {
                    if (it is AllocateGroupInfo) {
                        it.allSelect = false
                    }
                    if (it is ByOrderGroupInfo) {
                        it.allSelect = false
                    }
                }
                when (mOpType) {
                    OPTYPE.PICK, OPTYPE.RETURN -> {
                        mAdapter.notifyDataRangOnlyMaterial()
                        return@OnCheckedChangeListener
                    }
                    else -> {}
                }
                mAdapter.notifyDataSetChanged()
            }
        }

    // Builds keys in the same form the adapter and the parameter builders use. For example,
    // itemCode "A1" becomes "A1byOrder" in the by-order list and "A1allocate" in the allocate
    // list.
    private fun materialAllSelectCheck() {
        mRealByOrder?.let { it ->
            it.forEach {
                mSelectIds.add(it.itemCode + "byOrder")
            }
        }
        mRealAllocate?.let {
            it.forEach {
                mSelectIds.add(it.itemCode + "allocate")
            }
        }

        mAdapter.lists.forEach {
            if (it is AllocateGroupInfo) {
                it.allSelect = true
            }
            if (it is ByOrderGroupInfo) {
                it.allSelect = true
            }
        }
        mAdapter.notifyDataRangOnlyMaterial()
    }

    //校验选中数据后弹出确认框
    private fun prepareConfirm() {
        if (mOpType == null) {
            showToast(context, "还未选择物料操作")
            return
        }

        if (mSelectIds.size == 0) {
            if (mOpType != OPTYPE.PICK && mOpType != OPTYPE.RETURN) {
                showToast(context, "未选择在制品")
            } else {
                showToast(context, "未选择物料")
            }
            return
        }

        if (mOpType == OPTYPE.RETURN) {

            mRealByOrder?.let { it ->
                it.forEach {
                    // The excess flags are read from the row beans and are not computed here; only
                    // rows that are both selected and in excess block the return.
                    if (it.excess) {
                        if (mSelectIds.contains(it.itemCode + "byOrder")) {
                            showToast(context, "按单料超出库存量")
                            return
                        }
                    }
                }
            }
            mRealAllocate?.let {
                it.forEach {
                    if (it.excess) {
                        if (mSelectIds.contains(it.itemCode + "allocate")) {
                            showToast(context, "调拨料超出库存量")
                            return
                        }
                    }
                }
            }

        }

        mRealWips?.let { it ->
            it.forEach {
                if (mSelectIds.contains(it.itemId)) {
                    if (it.unQuaExcess || it.quaExcess) {
                        showToast(context, "超过库存数量")
                        return
                    }
                }
            }
        }

        mRealWips?.let { it ->
            it.forEach {
                if (mSelectIds.contains(it.itemId)) {
                    // Blocks only when both quantities are exactly 0.0. The -1.0 values set by
                    // resetWip do not match this check.
                    if (it.quaInput == 0.0 && it.unQuaInput == 0.0) {
                        showToast(context, "合格数和次品数都为0!")
                        return
                    }
                }
            }
        }

        // Declared before the builder so the negative-button lambda can refer to the dialog it
        // belongs to.
        var alertDialog: AlertDialog? = null
        alertDialog = AlertDialog.Builder(context)
            .setTitle("再次确认")
            .setMessage(dialogMessage)
            .setNegativeButton("否") { _, _ ->
                alertDialog?.dismiss()
            }
            .setPositiveButton("是") { _, _ ->
                operateRequest()
            }
            .create()

        alertDialog?.show()
    }

    // Each builder fills only the rows whose key is in mSelectIds, so any of the three lists may
    // be empty. onConfirm must already be assigned, or the lateinit access throws.
    private fun operateRequest() {
        val byOrderParams = ArrayList<ByOrderParameter>()
        val allocateParams = ArrayList<AllocateParameter>()
        val wipParams = ArrayList<WipParameter>()

        setByOrderParameter(byOrderParams)

        setAllocateParameter(allocateParams)

        setWipParameter(wipParams)

        onConfirm(
            OperateParameter(
                mOperateType, mData?.workOrderProcedureTaskId, byOrderParams, allocateParams, wipParams
            )
        )
    }

    // BigDecimal.valueOf uses the double's shortest string form, so an input of 0.1 is sent as 0.1
    // and not as its binary expansion.
    private fun setWipParameter(wipParams: ArrayList<WipParameter>) {
        mRealWips?.let { it ->
            it.forEach {
                if (mSelectIds.contains(it.itemId)) {
                    wipParams.add(
                        WipParameter(
                            it.itemId, it.workInProcessId, BigDecimal.valueOf(it.quaInput), BigDecimal.valueOf(it.unQuaInput)
                        )
                    )
                }
            }
        }
    }

    private fun setAllocateParameter(allocateParams: ArrayList<AllocateParameter>) {
        mRealAllocate?.let { it ->
            it.forEach {
                if (mSelectIds.contains(it.itemCode + "allocate")) {
                    allocateParams.add(
                        AllocateParameter(
                            it.itemId, BigDecimal.valueOf(it.consume)
                        )
                    )
                }
            }
        }
    }

    private fun setByOrderParameter(byOrderParams: ArrayList<ByOrderParameter>) {
        mRealByOrder?.let { it ->
            it.forEach {
                if (mSelectIds.contains(it.itemCode + "byOrder")) {
                    byOrderParams.add(
                        ByOrderParameter(
                            it.itemId, BigDecimal.valueOf(it.consume)
                        )
                    )
                }
            }
        }
    }

    //初始化adapter点击事件
    private fun initAdapterEvent() {
        // Sub-menu taps switch the mode, and the main-menu tap hides the select-all row and closes
        // any open procedure overlay. Every item or group tap re-syncs the select-all box.
        mAdapter.onClickSubOpMenu = { _opMenu ->
            opMaterialType(_opMenu)
        }
        mAdapter.onClickMainOpMenu = {
            rlAllSelect.visibility = View.GONE
            removeWip2Process()
        }
        mAdapter.mOnCheckByorderGroup = {
            showAllCheckBox()
        }
        mAdapter.mOnCheckAllocateGroup = {
            showAllCheckBox()
        }

        mAdapter.mOnClickByOrderItem = {
            showAllCheckBox()
        }

        mAdapter.mOnClickAllocateItem = {
            showAllCheckBox()
        }

        mAdapter.mOnCheckWipListener = {
            showAllSelectWip()
        }

        // Opens the procedure picker as an overlay whose top margin equals the tapped view's
        // bottom, so a view ending at 240 px puts the overlay 240 px down in ffRoot. The bottom
        // bar is hidden while the overlay is open.
        mAdapter.mSelectWipProcess = { _wipProcess, _view, _tv, _pos ->
            if (!isAddProcedLayout) {
                mWipProcessInfo = _wipProcess
                val overlayTop = _view.bottom
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                )
                layoutParams.topMargin = overlayTop
                _wipProcess.showEditText = true
                mAdapter.notifyItemChanged(_pos)
                ffRoot.addView(procedLayout, layoutParams)
                procedLayout.showOriginData()
                rlBottom.visibility = View.GONE
                isAddProcedLayout = true
            }
        }
    }

    // Reverses the overlay step, so the bottom bar reappears only when the overlay was actually
    // attached.
    private fun removeWip2Process() {
        if (isAddProcedLayout) {
            rlBottom.visibility = View.VISIBLE
            ffRoot.removeView(procedLayout)
            isAddProcedLayout = false
        }
    }

    // The listener is detached while isChecked is set, so syncing the box does not re-run the
    // select-all logic. A null mRealWips never equals an Int, so the box then stays unchecked.
    private fun showAllSelectWip() {
        check_box.setOnCheckedChangeListener(null)
        check_box.isChecked = mSelectIds.size == mRealWips?.size
        check_box.setOnCheckedChangeListener(onCheckBoxListener)
    }

    private fun showAllCheckBox() {
        check_box.setOnCheckedChangeListener(null)
        // Checked only when the id count equals all shown material rows. For example, 3 by-order
        // rows and 2 allocate rows need 5 ids.
        check_box.isChecked = mSelectIds.size == (mRealByOrder?.size ?: 0) + (mRealAllocate?.size ?: 0)
        check_box.setOnCheckedChangeListener(onCheckBoxListener)
    }

    // Choosing a procedure in the overlay writes its name into mWipProcessInfo, redraws adapter
    // position 1, requests WIP for that procedure and closes the overlay. mWipProcessInfo must
    // already have been set by opening the overlay.
    fun setAllTasks(procedures: List<ProcedureBean>?) {
        procedLayout.clickItem = {
            mWipProcessInfo.wip2Process = it.procedureName ?: ""
            mWipProcessInfo.showEditText = false
            mName = it.procedureName ?: ""
            currentProcedureBean = it
            mAdapter.notifyItemChanged(1)
            onPickWipRequest(mData?.product?.itemId, it.id, mData?.workOrderProcedureTaskId)
            removeWip2Process()
        }
        // The unfiltered list is kept only when no search is active, so showOriginData can restore
        // it later.
        if (mSearchText.isBlank()) {
            procedLayout.originalData = procedures
        }
        procedLayout.setAllProcess(procedures ?: ArrayList(), mPage)
    }

    //确定按钮操作回调
    lateinit var onConfirm: (OperateParameter) -> Unit

    //查询在制品请求回调
    lateinit var onPickWipRequest: (itemId: String?, wip2ProcessId: Long?, taskId: Long?) -> Unit

    //查询退料在制品请求回调
    lateinit var onReturnWipRequest: (taskId: Long?) -> Unit

    //弹窗显示状态回调
    lateinit var onPopupListener: (isOnPop: Boolean) -> Unit

    //搜索工序
    lateinit var onSearchWips2Process: (String, Int) -> Unit

    // Hides the panel with the exit animation and leaves the selection, mode and data in place.
    private fun dismissLayout() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.submit_layout_out)
        animation.duration = 300
        this.animation = animation
        visibility = View.GONE
    }

    //物料附操作选中回调
    private fun opMaterialType(opName: String) {
        when (opName) {
            "领在制品" -> {

                dialogMessage = "确认领用在制品?"
                mOperateType = 0x4
                setWipAdapter(OPTYPE.PICKWIP)
            }
            "领料" -> {
                dialogMessage = "确认领料?"
                mOperateType = 0x2
                setMaterial(OPTYPE.PICK)
            }
            "还料" -> {
                dialogMessage = "确认还料至仓库?"
                mOperateType = 0x3
                setMaterial(OPTYPE.RETURN)
            }
            "还在制品" -> {
                dialogMessage = "确认还在制品至仓库?"
                mOperateType = 0x5
                setWipAdapter(OPTYPE.RETURNWIP)
            }
            else -> {}
        }
    }

    //设置领料回还料在制品
    private fun setWipAdapter(type: OPTYPE, reset: Boolean = true) {
        check_box.isChecked = false
        mOpType = type
        mSelectIds.clear()
        mAdapter.setType(type)
        if (reset) {
            currentProcedureBean = null
            mName = "默认当前工序"
        }
        if (type == OPTYPE.RETURNWIP) {
            //还在制品
            onReturnWipRequest(mData?.workOrderProcedureTaskId)
        } else {
            //领在制品
            onPickWipRequest(
                mData?.product?.itemId,
                if (currentProcedureBean == null) mData?.procedureId ?: 0L else currentProcedureBean?.id ?: 0L,
                mData?.workOrderProcedureTaskId
            )
        }

    }

    //领料回还料数据设置
    private fun setMaterial(type: OPTYPE) {
        check_box.isChecked = false
        mOpType = type
        mSelectIds.clear()
        mAdapter.setType(type)
        // Forwards adapter popup state to the host, so onPopupListener must be assigned before
        // this runs.
        mAdapter.onPopupListener = {
            onPopupListener(it)
        }
        val tempMainData = ArrayList<BaseMaterialInfo>()
        val tempByOrder = ArrayList<ByOrder>()
        val tempAllocate = ArrayList<Allocate>()
        mData?.let {

            if (type == OPTYPE.PICK) {
                val proInfo = ProductQtyInfo()
                proInfo.type = 2000
                // Concatenates the formatted plan quantity and residual kitting quantity, each
                // followed by the product unit.
                proInfo.productPlanText =
                    "计划数" + it.planQty.formatDecimal() + it.product?.unit + ",余料齐套数" + it.material?.residualMaterialKittingQty.formatDecimal() + it.product?.unit
                tempMainData.add(proInfo)
            }


            mAdapter.setMaterialInfo2ByOrders(byorder(it, type, tempByOrder, tempMainData))

            mAdapter.setMaterialInfo2Allocate(allocate(it, type, tempAllocate, tempMainData))


            mAdapter.addData(tempMainData)
            // For PICK the header row always counts, so a size of exactly 1 means no material rows
            // and the select-all row is hidden.
            showAllSelectBox(tempMainData, type == OPTYPE.PICK)
        }
    }

    // PICK shows every allocate entry, and RETURN shows only entries with a residual quantity
    // above zero. The group header is added first and removed again if no entry qualified.
    // mRealAllocate is replaced by the entries shown.
    private fun allocate(
        data: ProcedureDetailNewBean,
        type: OPTYPE,
        tempAllocate: ArrayList<Allocate>,
        tempMainData: ArrayList<BaseMaterialInfo>
    ): ArrayList<MaterialItemInfo> {
        val temp = ArrayList<MaterialItemInfo>()
        val allocateInfo = AllocateGroupInfo()
        allocateInfo.type = 5000
        tempMainData.add(allocateInfo)
        mAllocate.forEach {
            if (type == OPTYPE.PICK) {
                val materialItem = MaterialItemInfo()
                materialItem.type = 6000
                // The unit falls back to "未知" and the ratio to 1.0 when the product or its fields
                // are null.
                materialItem.unit =
                    data.product?.unit ?: "未知"
                materialItem.unitToBaseRatio =
                    data.product?.unitToBaseRatio?.toDouble()
                        ?: BigDecimal.ONE.toDouble()

                tempAllocate.add(it)

                materialItem.allocate = it

                tempMainData.add(materialItem)
                temp.add(materialItem)
            } else {
                // BigDecimal.compareTo returns -1, 0 or 1, so == 1 means strictly greater.
                // Residuals of 0 or -2 are skipped.
                if (it.residualQty.compareTo(BigDecimal.ZERO) == 1) {
                    val materialItem = MaterialItemInfo()
                    materialItem.type = 6000
                    materialItem.unit =
                        data.product?.unit ?: "未知"
                    materialItem.unitToBaseRatio =
                        data.product?.unitToBaseRatio?.toDouble()
                            ?: BigDecimal.ONE.toDouble()

                    tempAllocate.add(it)

                    materialItem.allocate = it

                    tempMainData.add(materialItem)
                    temp.add(materialItem)
                }
            }
        }
        allocateInfo.subAllocate = temp
        mRealAllocate = tempAllocate
        // Removes the empty group header so the list shows no group without rows.
        if (tempAllocate.isEmpty()) {
            tempMainData.remove(allocateInfo)
        }
        return temp
    }

    // Mirrors allocate for by-order entries. Here residualQty is nullable, so a null residual
    // gives a null comparison, which is not 1, and the row is skipped in RETURN.
    private fun byorder(
        data: ProcedureDetailNewBean,
        type: OPTYPE,
        tempByOrder: ArrayList<ByOrder>,
        tempMainData: ArrayList<BaseMaterialInfo>
    ): ArrayList<MaterialItemInfo> {
        val temp = ArrayList<MaterialItemInfo>()
        val byOrderInfo = ByOrderGroupInfo()
        byOrderInfo.type = 3000
        byOrderInfo.groupText = "按单料"
        tempMainData.add(byOrderInfo)
        mByOrder.forEach {
            if (type == OPTYPE.PICK) {
                val materialItem = MaterialItemInfo()
                materialItem.type = 4000
                materialItem.unit =
                    data.product?.unit ?: "未知"
                materialItem.unitToBaseRatio =
                    data.product?.unitToBaseRatio?.toDouble()
                        ?: BigDecimal.ONE.toDouble()
                tempByOrder.add(it)

                materialItem.byOrder = it
                tempMainData.add(materialItem)
                temp.add(materialItem)

            } else {
                if (it.residualQty?.compareTo(BigDecimal.ZERO) == 1) {
                    val materialItem = MaterialItemInfo()
                    materialItem.type = 4000
                    materialItem.unit =
                        data.product?.unit ?: "未知"
                    materialItem.unitToBaseRatio =
                        data.product?.unitToBaseRatio?.toDouble()
                            ?: BigDecimal.ONE.toDouble()
                    tempByOrder.add(it)

                    materialItem.byOrder = it
                    tempMainData.add(materialItem)
                    temp.add(materialItem)
                }
            }
        }
        // The group keeps its own child list, and mRealByOrder is replaced so validation and
        // parameters see only the displayed rows.
        byOrderInfo.subByorder = temp
        mRealByOrder = tempByOrder
        if (tempByOrder.isEmpty()) {
            tempMainData.remove(byOrderInfo)
        }
        return temp
    }

    //数据设置
    fun setData(data: ProcedureDetailNewBean, operateType: Int) {
        when (operateType) {
            0x2, 0x3 -> {
                mData = data
                //初始化各种物料数据
                mByOrder.clear()
                mAllocate.clear()

                val byOrder = data.material?.byOrder ?: arrayListOf()
                mByOrder.addAll(byOrder)
                val allocate = data.material?.allocate ?: arrayListOf()
                mAllocate.addAll(allocate)

                setMaterial(if (operateType == 0x2) OPTYPE.PICK else OPTYPE.RETURN)
            }
            else -> {
                //数据初始化
                mData = data
                mListData.clear()
                //初始化各种物料数据
                mByOrder.clear()
                mAllocate.clear()

                val byOrder = data.material?.byOrder ?: arrayListOf()
                mByOrder.addAll(byOrder)
                val allocate = data.material?.allocate ?: arrayListOf()
                mAllocate.addAll(allocate)


                val materialOp = OpMaterialInfo()
                materialOp.type = 1000
                mListData.add(materialOp)

                mAdapter.setData(mListData)
            }
        }

    }

    //退料在制品数据设置
    fun setReturnWips(data: ArrayList<Wip4ProcedureBean>?) {
        mRealWips = data
        val tempWipData = ArrayList<BaseMaterialInfo>()
        data?.forEach {
            val wipInfo = WipInfo()
            wipInfo.type = 8000
            wipInfo.wip = it
            // Clears inputs and excess flags left over from earlier use of the same beans.
            it.resetWip()
            tempWipData.add(wipInfo)
        }
        mAdapter.addData(
            tempWipData
        )

        showAllSelectBox(tempWipData)
    }

    private fun Wip4ProcedureBean.resetWip() {
        quaInput = -1.0
        unQuaInput = -1.0
        quaExcess = false
        unQuaExcess = false
    }

    // With hasOne, a single row means only the header or process row exists. Without it, any row
    // at all shows the select-all control.
    private fun showAllSelectBox(
        tempWipData: ArrayList<BaseMaterialInfo>,
        hasOne: Boolean = false
    ) {
        if (hasOne) {
            if (tempWipData.size == 1) {
                rlAllSelect.visibility = View.GONE
            }else{
                rlAllSelect.visibility = View.VISIBLE
            }
        } else {
            if (tempWipData.isNotEmpty()) {
                rlAllSelect.visibility = View.VISIBLE
            } else {
                rlAllSelect.visibility = View.GONE
            }
        }
    }

    //领在制品数据设置
    fun setPickWipList(data: ArrayList<Wip4ProcedureBean>?) {
        mRealWips = data
        val tempWipData = ArrayList<BaseMaterialInfo>()
        val process = WipProcessInfo()
        process.wip2Process = mName
        process.type = 7000
        tempWipData.add(process)
        data?.forEach {
            val wipInfo = WipInfo()
            wipInfo.type = 8000
            wipInfo.wip = it
            tempWipData.add(wipInfo)
        }

        mAdapter.addData(
            tempWipData
        )

        showAllSelectBox(tempWipData, true)

    }


    // Looks up the platform's status-bar dimension by name and returns 0 when the resource is not
    // found, which leaves onMeasure's height unchanged.
    private fun getStatusBarHeight(): Int {
        var statusBarHeight = 0
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            // 根据资源ID获取响应的尺寸值
            statusBarHeight = context.resources.getDimensionPixelSize(resourceId);
        }

        return statusBarHeight
    }

    // Rebuilds the current view: material modes rebuild from the cached data, while the WIP modes
    // and a null mode re-request WIP as PICKWIP or the current type without clearing the chosen
    // procedure.
    fun refreshMaterial() {
        if (mOpType == OPTYPE.PICK || mOpType == OPTYPE.RETURN) {
            mOpType?.let {
                setMaterial(it)
            }
        } else {
            setWipAdapter(mOpType ?: OPTYPE.PICKWIP, false)
        }
    }
}
