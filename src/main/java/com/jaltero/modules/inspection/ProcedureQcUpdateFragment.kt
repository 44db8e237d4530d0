/*
 * Builds and submits one inspection report for a process QC task: a quantity (typed, fixed at 1,
 * or summed from scanned serial numbers), one value per check item, a reporting staff member,
 * comments and images. setDetail stores the task detail and inspection method and rebuilds the
 * screen through initUI once a view exists, and onActivityCreated does the same when the detail
 * arrived first. The submit click checks the quantity against needQCQuantity, or against
 * planQuantity for the "sampling" method, then reads each QcCheckItemView. If every item status is
 * 0 it reports directly; otherwise UnavailableDlg first asks for a disposition code. Results from
 * the serial scanner, staff picker and photo viewer return through onActivityResult, and
 * mutableEtList is shared with the custom numeric keyboard and the clear and focus helpers.
 */
package com.jaltero.modules.inspection

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.minovia.nccomponents.photoview.ViewPhotosActivity
import com.minovia.nccomponents.photoview.model.ViewPhotoModel
import com.jaltero.bean.CodeSN
import com.jaltero.bean.ImageItem
import com.jaltero.bean.ProcedureQcDetail
import com.jaltero.bean.QcItem
import com.jaltero.bean.QcStandard
import com.jaltero.bean.Staff
import com.jaltero.formatDecimal
import com.jaltero.formatRelativeTimeDuration
import com.jaltero.helper.AuthUserHelper
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.comm.SelectUpdateStaffsActivity
import com.jaltero.modules.comm.adapters.ImageItemAdapter
import com.jaltero.modules.comm.entities.ImageParam
import com.jaltero.modules.inspection.entities.QcExecutionParams
import com.jaltero.modules.inspection.entities.QcSnCodeParam
import com.jaltero.modules.inspection.views.QcCheckItemView
import com.jaltero.modules.inspection.views.bluetooth.CustomBaseKeyboard
import com.jaltero.modules.inspection.views.bluetooth.CustomKeyboardManager
import com.jaltero.ncui.list.divider.VerticalDividerItemDecoration
import com.jaltero.newcorepro.R
import com.jaltero.util.BtDeviceUtils
import com.jaltero.util.CHECK_CAMERA_PERMISSION_REQUEST
import com.jaltero.util.ToastUtil

import kotlinx.android.synthetic.main.fragment_procedure_qc_update.view.*
import kotlinx.android.synthetic.main.item_qc_unvaliable.view.*
import kotlinx.android.synthetic.main.qc_unavailable_view.view.*

import java.io.File
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class ProcedureQcUpdateFragment : Fragment() {
    val TAG = "ProceQcUpdateFragment"

    /**
     * The host receives status 0 for a passing report, or the disposition code 1 to 3 picked in
     * UnavailableDlg; each serial code in snCodes carries that same status.
     */
    interface OnUpdateTaskListener {
        fun onUpdateTask(qcStaffId: Long?, status: Int?, quantity: BigDecimal?, comments: String?,
                         imageList: List<ImageParam>?, qcItems: List<QcExecutionParams>?, snCodes: List<QcSnCodeParam>?)
    }

    /**
     * These request codes are the only values onActivityResult uses to tell the scanner, staff
     * picker and photo viewer results apart.
     */
    private val SNSCAN_REQUEST = 1
    private val SELECT_STAFF_REQUEST = 2
    private var SHOW_IMAGE_GALLERY_REQUEST = 3

    private var mListener: OnUpdateTaskListener? = null
    /**
     * Holds one view per qcItem, in the standard's order and index-aligned with mutableEtList;
     * initCheckItems clears and refills it, and submit reads an execution param from each entry.
     */
    private val planItems = ArrayList<QcCheckItemView>()
    private var qcDetail: ProcedureQcDetail? = null
    /**
     * Only the exact value "sampling" changes behaviour: the upper limit becomes planQuantity
     * instead of needQCQuantity. A null value is treated like any other non-sampling method.
     */
    private var currentQcMethod: String? = null
    /**
     * Replaced as a whole by each scan result, and emptied in place by initUI; every entry becomes
     * a QcSnCodeParam when the report is committed.
     */
    private var commitSnList: ArrayList<CodeSN>? = null
    /**
     * For serial-number tasks this adds up the scanned quantities. For other tasks it is
     * recomputed from the number view, or forced to 1, just before checks and messages. initUI
     * resets it to zero.
     */
    private var quantity: BigDecimal? = BigDecimal.ZERO
    private var unavailableDlg: UnavailableDlg? = null
    /**
     * The same list instance is handed to the keyboard in initKeyboardView, so clearing and
     * refilling it in initCheckItems keeps the keyboard looking at the current fields.
     */
    private val mutableEtList = ArrayList<EditText>()

    /**
     * Stays set across reloads; initUI fills it with the logged-in user's staff only while it is
     * null, and the picker result overwrites it.
     */
    private var selectStaffId: Long? = null
    private var selectStaffName: String? = null
    private var numKeyboard: CustomBaseKeyboard? = null
    private var customKeyboardManager: CustomKeyboardManager? = null

    /**
     * Returns the live backing list typed as read-only, not a copy, so it reflects later rebuilds.
     */
    fun getEtList(): List<EditText> {
        return mutableEtList
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host activity must implement the listener. Any other context throws here, and a null
        // context fails on the !! first.
        if (context is OnUpdateTaskListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnUpdateTaskListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_procedure_qc_update, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.e(TAG, "onActivityCreated")
        view!!.update_info_view.attachFragment(this)
        view!!.update_info_view.hideMachineItem()
        // Each image entry is taken as a local file path and wrapped as a file Uri with a JPEG
        // mime type. The viewer's result comes back under SHOW_IMAGE_GALLERY_REQUEST and is passed
        // to onImageChanged.
        view!!.update_info_view.imageClickListener = { pos, images ->
            val list = ArrayList<ViewPhotoModel>()
            for (item in images) {
                val file = File(item!!)
                val uri = Uri.fromFile(file)
                list.add(ViewPhotoModel(uri, file.name, "image/jpeg"))
            }
            startActivityForResult(ViewPhotosActivity.newIntent(requireContext(), list, pos), SHOW_IMAGE_GALLERY_REQUEST)
        }
        // Covers the case where setDetail ran before the view existed; when the view already
        // exists, setDetail calls initUI itself.
        qcDetail?.let {
            initUI()
            qcDetail!!.qcInfo
        }

        // Built once for each view creation and reused by every commitUnavailable call.
        unavailableDlg = UnavailableDlg(requireContext())
        view!!.update_number_view.onChangeListener = {
            checkQuantityMessageState()
        }
        // throttleFirst ignores repeat taps within one second. When inspectAssigneeType is 1, the
        // picker is limited to the QC group's id; otherwise no department is passed.
        RxView.clicks(view!!.update_info_view.findViewById<RelativeLayout>(R.id.item_update_people)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    var deptId: Long? = null
                    if (qcDetail!!.inspectAssigneeType == 1) {
                        deptId = qcDetail!!.qcGroup!!.id
                    }
                    val intent = SelectUpdateStaffsActivity.newIntent(requireContext(), deptId, selectStaffId, true)
                    startActivityForResult(intent, SELECT_STAFF_REQUEST)
                }

        RxView.clicks(view!!.findViewById<Button>(R.id.update_btn)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if(view!!.update_info_view.isImageUploadFinished()){
                if (!qcDetail!!.hasSN!!) { // 如果不选序列号
                    // Without serial numbers the quantity is read fresh from the number view, or
                    // fixed at 1 when any item has limits or a standard value.
                    quantity = if(isHaveEditQcItem()) BigDecimal.ONE else BigDecimal.valueOf(view!!.update_number_view.number)
                }
                // Checks run in this order: staff chosen, quantity above zero, at most 1 for
                // measured items, then the task limit. For example, with needQCQuantity 10 a
                // non-sampling quantity of 12 fails, while a sampling quantity of 12 against
                // planQuantity 20 passes.
                if (selectStaffId == null) {
                    ToastUtil.show(requireContext(), "请选择检验报工人")
                    return@subscribe
                }
                if (quantity == null || quantity!!.toDouble() <= 0) {
                    ToastUtil.show(requireContext(), "检验报工数量需大于0")
                    return@subscribe
                }
                if (isHaveEditQcItem() && quantity!!.toDouble() > 1) {
                    ToastUtil.show(requireContext(), "当前检验方案报工数不能大于1")
                    return@subscribe
                }
                if (currentQcMethod == null || currentQcMethod != "sampling") {
                    if (quantity!!.compareTo(qcDetail!!.needQCQuantity!!) > 0) {
                        ToastUtil.show(requireContext(), "检验数量超过最多可检验数")
                        return@subscribe
                    }
                }
                if(currentQcMethod!=null&&currentQcMethod=="sampling"){
                    if (quantity!!.compareTo(qcDetail!!.planQuantity) > 0) {
                        ToastUtil.show(requireContext(), "检验数量超过最多可检验数")
                        return@subscribe
                    }
                }
                // Without an attached listener the click does nothing after validation.
                if (mListener != null) {
                    val params = ArrayList<QcExecutionParams>()
                    var ok = true
                    for (item in planItems) {
                        val status: Int
                        // Any exception from an item aborts the whole submission with the format
                        // toast, and the params gathered so far are dropped.
                        try{
                            params.add(item.getExecutionParam())
                            status = item.getExecutionParam().status
                        }catch (e:Exception){
                            ToastUtil.show(context, "数据格式不正确，请检查后重新录入")
                            return@subscribe
                        }
                        // A single non-zero item status sends the report down the unavailable
                        // path, but the loop still collects every item's params first.
                        if (status != 0) {
                            ok = false
                        }
                    }
                    if (ok) {
                        commitAvailable(params)
                    } else {
                        commitUnavailable(params)
                    }
                }
            }else{
                ToastUtil.show(requireContext(), "请等待图片上传完成")
            }
        }

        RxView.clicks(view!!.findViewById<Button>(R.id.sn_scan_btn)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            // The scanner is given the item, the serials already committed, the task's waiting
            // serial records and the bill number.
            startActivityForResult(QcTaskQRScanActivity.newIntent(requireContext(),
                    qcDetail!!.item!!, commitSnList, qcDetail!!.waitSnRecords, qcDetail!!.billNumber), SNSCAN_REQUEST)
        }

        RxView.clicks(view!!.findViewById<LinearLayout>(R.id.startConnectHelp)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            // Started from the activity, so the result goes to the activity under
            // OPEN_BLUETOOTH_STATUS rather than to this fragment.
            activity?.let { activity->
                activity.startActivityForResult(BluetoothStatusActivity.newInstance(activity, BluetoothStatusActivity.CODE_SHOW_HELP_PAGE), ProcedureQcDetailActivity.OPEN_BLUETOOTH_STATUS)
            }
        }
        RxView.clicks(view!!.findViewById<LinearLayout>(R.id.clearAllDataLayout)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            clearAllData()
        }
    }

    /**
     * Clears only the item value fields; comments and images stay as they are.
     */
    fun clearAllData(){
        for (et in mutableEtList) {
            et.setText("")
        }
    }


    /**
     * Returns true when any item value field has text or any image is attached; the comment text
     * is not considered.
     */
    fun canShowClearAll(): Boolean{
        for (et in mutableEtList) {
            if(et.text.toString().isNotEmpty()){
                return true
            }
        }
        if(view!!.update_info_view.getImages().isNotEmpty()){
            return true
        }
        return false
    }

    override fun onDestroyView() {
        Log.e(TAG, "onDestroyView")
        // Released before super, while the fragment's view is still reachable.
        view!!.update_info_view.release()
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            CHECK_CAMERA_PERMISSION_REQUEST -> {
                // Only the first grant result is checked, and the image selector opens only when
                // that permission is granted.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) view!!.update_info_view.openSelector()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e(TAG, "onActivityResult")
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SNSCAN_REQUEST) {
                // Adds the scanned quantity to the current quantity, with 0 used when the extra is
                // missing. For example, a current 2 plus a returned 3 gives 5. With measured
                // items, a total above 1 is rejected and both the quantity and the serial list
                // stay unchanged.
                val scannedTotal = BigDecimal.valueOf(data!!.getDoubleExtra("quantity", 0.0)).add(quantity)
                if(isHaveEditQcItem() && scannedTotal.toDouble() > 1){
                    ToastUtil.show(requireContext(), "当前包含计量型检验项，报工数不可大于1")
                    return
                }
                quantity = scannedTotal
                // The scanner's list replaces the previous one; a null or empty list hides the
                // serial rows and the count label.
                commitSnList = data.getParcelableArrayListExtra("scannedCodes")
                if(commitSnList==null||commitSnList!!.isEmpty()){
                    view!!.qc_sn_items_layout.visibility=View.GONE
                    view!!.qc_scan_number_text.visibility=View.GONE
                } else{
                    view!!.qc_sn_items_layout.visibility=View.VISIBLE
                    view!!.qc_scan_number_text.visibility=View.VISIBLE
                    view!!.qc_scan_number_text.text="已扫描：${formatDecimal(quantity,SystemConfigHelper.lengthOfQuantity)}${qcDetail!!.item!!.unit}"
                    // Rows are rebuilt from scratch, one TextView per serial number, so earlier
                    // scans are not duplicated.
                    view!!.qc_sn_items_layout.removeAllViews()
                    for(codeSN in commitSnList!!){
                        val sn = TextView(requireContext())
                        sn.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary_text))
                        sn.textSize= 16F
                        val padLeft=resources.getDimension(R.dimen.margin_16).toInt()
                        val padTop=resources.getDimension(R.dimen.margin_8).toInt()
                        sn.setPadding(padLeft, padTop, padLeft, padTop)
                        sn.text=codeSN.sn
                        view!!.qc_sn_items_layout.addView(sn)
                    }
                }
                checkQuantityMessageState()
            } else if (requestCode == SELECT_STAFF_REQUEST) {
                // The name is also stored so initUI can restore it after a reload instead of
                // falling back to the default staff.
                val staff = data!!.getParcelableExtra<Staff>("staff")
                selectStaffId = staff.id
                selectStaffName = staff.name
                view!!.update_info_view.findViewById<TextView>(R.id.staff_name_text).text = staff.name
            } else if (requestCode == SHOW_IMAGE_GALLERY_REQUEST) {
                // The viewer reports the photos still kept; their URIs are turned into strings and
                // handed back to the info view.
                ViewPhotosActivity.onResult(data, {
                    val uris = ArrayList<String>()
                    for (item in it) {
                        uris.add(item.uri.toString())
                    }
                    view!!.update_info_view.onImageChanged(uris)
                })
            }
        }
    }

    /**
     * Returns true when any qcItem has a maxValue, minValue or standardValue; it returns false
     * when there is no detail, standard or item list. Such tasks are limited to a quantity of 1.
     */
    fun isHaveEditQcItem(): Boolean {
        val qcItemList: List<QcItem>? = qcDetail?.qcInfo?.qcStandard?.qcItems
        if(qcItemList != null ){
            return qcItemList.filter { it.maxValue != null || it.minValue != null || it.standardValue != null}.isNotEmpty()
        }
        return false
    }

    private fun commitUnavailable(params: ArrayList<QcExecutionParams>) {
        var itemName = ArrayList<String>()
        // Failing ids are matched against the standard's items to get their names. A failing param
        // whose id is not in the standard adds no name.
        val idList = params.filter { it.status != 0 }.map { it.id!! }
        for (qcItem in qcDetail!!.qcInfo!!.qcStandard!!.qcItems!!.filter { idList.contains(it.id) }) {
            itemName.add(qcItem.name!!)
        }
        // The last-procedure and outsourcing flags count only when they equal 1. The callback's
        // argument is the chosen disposition code, used both as the report status and as each
        // serial's status.
        unavailableDlg!!.show(qcDetail?.isLastProcedure!=null &&qcDetail?.isLastProcedure==1,qcDetail?.outsourcing==1,itemName, {
            if (mListener != null) {
                val snCodes = ArrayList<QcSnCodeParam>()
                if(commitSnList!=null){
                    for (codeSN in commitSnList!!) {
                        snCodes.add(QcSnCodeParam(codeSN.codeId, codeSN.sn, it))
                    }
                }
                // Comments and images are read when the dialog is confirmed, not when submit was
                // tapped.
                mListener!!.onUpdateTask(selectStaffId, it, quantity, view!!.update_info_view.comments, view!!.update_info_view.getImages(), params, snCodes)
            }
        })
    }

    /**
     * Passing path: status 0 is used for the report and for every serial code.
     */
    private fun commitAvailable(params: ArrayList<QcExecutionParams>) {
        if (mListener != null) {
            val snCodes = ArrayList<QcSnCodeParam>()
            if(commitSnList!=null){
                for (codeSN in commitSnList!!) {
                    snCodes.add(QcSnCodeParam(codeSN.codeId, codeSN.sn, 0))
                }
            }
            mListener!!.onUpdateTask(selectStaffId, 0, quantity, view!!.update_info_view.comments, view!!.update_info_view.getImages(), params, snCodes)
        }
    }

    /**
     * Shows the empty layout and returns false when needQCQuantity is null or zero, which makes
     * initUI skip all other setup. For example, 0 gives the empty state, and 3 hides it and
     * returns true.
     */
    private fun checkUpdateState(): Boolean {
        view!!.empty_layout.visibility = View.GONE
        if (qcDetail!!.needQCQuantity != null && qcDetail!!.needQCQuantity!!.toDouble() != 0.0) {
            return true
        }
        view!!.empty_layout.visibility = View.VISIBLE
        return false
    }

    @SuppressLint("SetTextI18n")
    private fun initUI() {
        // Each call creates a new keyboard and manager before the items are built, so
        // initCheckItems can attach it. With no activity, the previous keyboard, if any, is kept.
        activity?.let {
            initKeyboardView(it)
        }
        if (checkUpdateState()) {
            view!!.qc_number1.visibility=View.GONE
            view!!.update_time_text.text = formatRelativeTimeDuration(qcDetail!!.lastQCTime)
            // Serial-number tasks get their quantity only from scanning, so the number input is
            // hidden and the serial area starts empty.
            if (qcDetail!!.hasSN!!) {
                view!!.sn_scan_btn.visibility=View.VISIBLE
                view!!.qc_sn_items_layout.visibility = View.VISIBLE
                view!!.update_number_view.visibility = View.GONE
                view!!.qc_sn_items_layout.removeAllViews()
                view!!.qc_scan_number_text.text=""
            } else {
                view!!.sn_scan_btn.visibility = View.GONE
                view!!.qc_sn_items_layout.visibility = View.GONE
                // Measured items fix the quantity at 1, so a static "1 unit" label replaces the
                // editable number.
                if(isHaveEditQcItem()){
                    view!!.update_number_view.visibility = View.GONE
                    view!!.qc_number1.visibility = View.VISIBLE
                    view!!.qc_number1.text = "1${qcDetail!!.item!!.unit}"
                }else{
                    view!!.update_number_view.visibility = View.VISIBLE
                    view!!.update_number_view.reset()
                }
            }
            initCheckItems()
            // Defaults the reporter to the logged-in user only the first time; a picked staff
            // survives later reloads.
            if (selectStaffId == null) {
                selectStaffId = AuthUserHelper.getAuthUser(requireContext()).staffId
                selectStaffName = AuthUserHelper.getAuthUser(requireContext()).staffName
                view!!.update_info_view.findViewById<TextView>(R.id.staff_name_text).text = AuthUserHelper.getAuthUser(requireContext()).staffName
            }
            if (selectStaffName != null) {
                view!!.update_info_view.findViewById<TextView>(R.id.staff_name_text).text = selectStaffName
            }

            val guideImages: ArrayList<ImageItem>? = qcDetail?.procedureGuide?.guideImages
            val qcStandardImages: List<ImageItem>? = qcDetail!!.qcInfo!!.qcStandard?.attachFiles
            // The guide panel appears only when procedureGuide exists and has skill text, guide
            // images or standard images. Standard images alone, with no procedureGuide, leave it
            // hidden.
            if (qcDetail?.procedureGuide != null) {
                val hasSkillReq = !qcDetail!!.procedureGuide!!.skillReq.isNullOrBlank()
                if (hasSkillReq || (guideImages != null && guideImages!!.isNotEmpty()) || (qcStandardImages != null && qcStandardImages!!.isNotEmpty())) {
                    view!!.task_director.visibility = View.VISIBLE
                    if (qcDetail!!.procedureGuide!!.skillReq.isNullOrBlank()) {
                        view!!.task_comments_view.visibility = View.GONE
                    } else {
                        view!!.task_comments_view.visibility = View.VISIBLE
                        view!!.task_comments_text.text = qcDetail!!.procedureGuide!!.skillReq!!
                    }

                    if (guideImages != null && guideImages!!.isNotEmpty()) {
                        view!!.paper_label.visibility = View.VISIBLE
                        view!!.paper_image_container.visibility = View.VISIBLE
                        val imageAdapter = ImageItemAdapter(requireContext())
                        view!!.paper_image_container.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
                        // Reloads reuse the list, so the divider is added only once.
                        if (view!!.paper_image_container.itemDecorationCount == 0) view!!.paper_image_container.addItemDecoration(VerticalDividerItemDecoration.Builder(requireContext())
                                .sizeResId(R.dimen.margin_8)
                                .color(Color.TRANSPARENT)
                                .showFirstDivider()
                                .showLastDivider()
                                .build())
                        imageAdapter.setAll(guideImages!!)
                        view!!.paper_image_container.adapter = imageAdapter
                    } else {
                        view!!.paper_label.visibility = View.GONE
                        view!!.paper_image_container.visibility = View.GONE
                    }

                    if (qcStandardImages != null && qcStandardImages!!.isNotEmpty()) {
                        view!!.direct_label.visibility = View.VISIBLE
                        view!!.direct_image_container.visibility = View.VISIBLE
                        val imageAdapter = ImageItemAdapter(requireContext())
                        view!!.direct_image_container.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
                        // Reloads reuse the list, so the divider is added only once.
                        if (view!!.direct_image_container.itemDecorationCount == 0) view!!.direct_image_container.addItemDecoration(VerticalDividerItemDecoration.Builder(requireContext())
                                .sizeResId(R.dimen.margin_8)
                                .color(Color.TRANSPARENT)
                                .showFirstDivider()
                                .showLastDivider()
                                .build())
                        imageAdapter.setAll(qcStandardImages!!)
                        view!!.direct_image_container.adapter = imageAdapter
                    } else {
                        view!!.direct_label.visibility = View.GONE
                        view!!.direct_image_container.visibility = View.GONE
                    }
                    // Tapping the switch toggles the guide details and mirrors their state in the
                    // switch's selected flag.
                    RxView.clicks(view!!.switch_task_director).subscribe {
                        if (view!!.task_director_info_layout.visibility == View.VISIBLE) {
                            view!!.task_director_info_layout.visibility = View.GONE
                            view!!.switch_task_director.isSelected = false
                        } else {
                            view!!.task_director_info_layout.visibility = View.VISIBLE
                            view!!.switch_task_director.isSelected = true
                        }
                    }
                } else {
                    view!!.task_director.visibility = View.GONE
                }
            } else {
                view!!.task_director.visibility = View.GONE
            }

            // Every rebuild starts a new report: zero quantity, scanned serials emptied in place,
            // the full needQCQuantity shown as available, and the info view reset.
            quantity = BigDecimal.ZERO
            commitSnList?.clear()
            view!!.quantity_message.text = "可检验${formatDecimal(qcDetail!!.needQCQuantity)}${qcDetail!!.item!!.unit}"
            view!!.quantity_message.setTextColor(ContextCompat.getColor(requireContext(), R.color.secondary_text))
            view!!.update_info_view.reset()
        }
    }

    /**
     * Rebuilds the item views from the current standard; setData receives a 0-based position for
     * each item.
     */
    private fun initCheckItems() {
        view!!.qc_container.removeAllViews()
        val qcStandard = qcDetail!!.qcInfo!!.qcStandard
        mQcStandard = qcDetail!!.qcInfo!!.qcStandard
        planItems.clear()
        mutableEtList.clear()
        var index = 0
        if (qcStandard?.qcItems != null && qcStandard.qcItems!!.isNotEmpty()) {
            for (item in qcStandard.qcItems!!) {
                val itemView = QcCheckItemView(requireContext())
                itemView.fm = fragmentManager
                itemView.setData(index, item)
                index++
                val params = LinearLayout.LayoutParams(-1, -2)
                params.topMargin = resources.getDimension(R.dimen.margin_8).toInt()
                itemView.layoutParams = params
                view!!.qc_container.addView(itemView)
                planItems.add(itemView)
                mutableEtList.add(itemView.findViewById(R.id.value_edit))
                // Every item inflates the same value_edit id, so each field gets a generated
                // unique id; the nextFocusDownId chain below needs distinct ids.
                itemView.findViewById<EditText>(R.id.value_edit).id = View.generateViewId()
            }
            // Text watching, focus chaining and keyboard attachment happen only when a keyboard
            // exists. The last field has no next-focus target.
            if (numKeyboard != null) {
                for (i in 0 until mutableEtList.size) {
                    mutableEtList[i].addTextChangedListener(textWatcher)
                    if(i<mutableEtList.size-1){
                        mutableEtList[i].nextFocusDownId=mutableEtList[i+1].id
                    }
                    if (customKeyboardManager != null) {
                        customKeyboardManager!!.attachTo(mutableEtList[i], numKeyboard!!)
                    }
                }
                // When the remark field loses focus and item fields exist, the system soft input
                // is hidden.
                view!!.update_info_view.findViewById<EditText>(R.id.remark_edit).setOnFocusChangeListener{ _, hasFocus ->
                    if (!hasFocus) {
                        if (mutableEtList.size > 0) {
                            val remarkEt = view!!.update_info_view.findViewById<EditText>(R.id.remark_edit)
                            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(remarkEt.windowToken, 0)
                        }
                    }
                }
            }

            // While a Bluetooth device is connected, pressing the remark field shows a tip on
            // ACTION_DOWN. Returning false lets normal touch handling go on.
            view!!.update_info_view.findViewById<EditText>(R.id.remark_edit).setOnTouchListener { _, event ->
                if (BtDeviceUtils.checkBlueIsConnect(BluetoothAdapter.getDefaultAdapter())) {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        ToastUtil.show(context, getString(R.string.add_remark_tip))
                    }
                }
                false
            }
        } else {
            // With no items the container is hidden and none of the remark listeners are
            // installed.
            view!!.qc_container.visibility = View.GONE
        }
    }
    /**
     * One watcher instance is shared by every value field.
     */
    private val textWatcher: TextWatcher = EtTextWatcher(this)

    /**
     * Example without sampling: need 10 and quantity 4 show 6 available, and quantity 12 gives a
     * diff of -2 with the red message. Example with sampling, plan 20 and need 10: quantity 4
     * shows 10 because it is below need, and quantity 15 shows the diff of 5. A null diff counts
     * as 0 and shows the normal message.
     */
    private fun checkQuantityMessageState(){
        if (qcDetail?.hasSN==false) { // 如果不选序列号
            quantity = if(isHaveEditQcItem()) BigDecimal.ONE else BigDecimal.valueOf(view!!.update_number_view.number)
        }
        var needQuantity = qcDetail?.needQCQuantity
        var diffQuantity = qcDetail?.needQCQuantity?.subtract(quantity)
        if(currentQcMethod!=null&&currentQcMethod=="sampling"){
            diffQuantity = qcDetail?.planQuantity?.subtract(quantity)
            needQuantity = qcDetail!!.planQuantity
        }
        if (diffQuantity?.toDouble()?:0.0 < 0) {
            view!!.quantity_message.text = "已超过可检验数${formatDecimal(needQuantity)}${qcDetail?.item?.unit}，请重新输入"
            view!!.quantity_message.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_red))
        } else {
            if(currentQcMethod!=null&&currentQcMethod=="sampling"){
                // In sampling mode a null needQCQuantity throws here because of the !!.
                if (quantity!! < qcDetail?.needQCQuantity!!) {
                    view!!.quantity_message.text = "可检验${formatDecimal(qcDetail?.needQCQuantity)}${qcDetail?.item?.unit}"
                }else{
                    view!!.quantity_message.text = "可检验${formatDecimal(diffQuantity)}${qcDetail?.item?.unit}"
                }
            }else{
                view!!.quantity_message.text = "可检验${formatDecimal(diffQuantity)}${qcDetail?.item?.unit}"
            }
            view!!.quantity_message.setTextColor(ContextCompat.getColor(requireContext(), R.color.secondary_text))
        }
    }

    private var mQcStandard: QcStandard? = null

    /**
     * May be called before or after the view exists; the stored detail is applied immediately or
     * in onActivityCreated.
     */
    fun setDetail(detail: ProcedureQcDetail, qcMethod: String?) {
        qcDetail = detail
        currentQcMethod = qcMethod
        if (view != null) {
            initUI()
        }
    }

    fun hideSoftBoard() {
        if (mutableEtList.size > 0) {
            for (item in mutableEtList) {
                // Hides the custom keyboard for the first field whose keyboard_view_move_height
                // tag is a positive Int, then stops looking.
                if(item.getTag(R.id.keyboard_view_move_height)!=null&&(item.getTag(R.id.keyboard_view_move_height) as Int)>0){
                    customKeyboardManager?.hideSoftKeyboard(item)
                    break
                }
            }
        }
    }

    /**
     * Called with no argument, it hides the layout.
     */
    fun connectHelpLayoutVisibility(visible: Int = View.GONE) {
        val layout = view!!.findViewById<LinearLayout>(R.id.startConnectHelp)
        layout?.visibility = visible
    }

    fun clearAllDataLayoutVisibility(visible: Int = View.GONE) {
        val layout = view!!.findViewById<LinearLayout>(R.id.clearAllDataLayout)
        layout?.visibility = visible
    }

    fun setFirstEtFocused() {
        if (mutableEtList.isNotEmpty()) {
            mutableEtList[0].requestFocus()
        }
    }


    /**
     * One AlertDialog and one UnavailableView are created per instance, so radio choices carry
     * over between shows. The positive button's listener is given this dialog object.
     */
    inner class UnavailableDlg(context: Context) {
        private val unavailableView = UnavailableView(context)
        private val dlg = AlertDialog.Builder(context)
                .setView(unavailableView)
                .setPositiveButton("确定", UnavailableDlgOkListener(this))
                .setNegativeButton("取消", null)
                .create()

        /**
         * Set by show; each show replaces the previous callback.
         */
        var callback: ((status: Int) -> Unit)? = null

        /**
         * The item names and visible options are set before the dialog appears, so setStatus sees
         * the choices left from earlier shows.
         */
        fun show(isLastProcedure:Boolean,isOutSource:Boolean,items: ArrayList<String>, callback: (status: Int) -> Unit) {
            unavailableView.setUnavailableList(items)
            unavailableView.setStatus(isLastProcedure,isOutSource)
            this.callback = callback
            dlg.show()
        }

        fun dismiss() {
            dlg.dismiss()
        }

        inner class UnavailableView(context: Context) : FrameLayout(context) {

            init {
                LayoutInflater.from(context).inflate(R.layout.qc_unavailable_view, this, true)
                // Repair is preselected when the view is built; later shows start from whatever
                // was last chosen.
                repair_radio.isChecked = true
                // The three rows act as one exclusive group because each click sets all three
                // checked states by hand.
                RxView.clicks(findViewById<RelativeLayout>(R.id.item_repair)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    repair_radio.isChecked = true
                    stock_in_radio.isChecked = false
                    go_on_radio.isChecked = false
                }
                RxView.clicks(findViewById<RelativeLayout>(R.id.item_stock_in)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    repair_radio.isChecked = false
                    stock_in_radio.isChecked = true
                    go_on_radio.isChecked = false
                }
                RxView.clicks(findViewById<RelativeLayout>(R.id.item_go_on)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    repair_radio.isChecked = false
                    stock_in_radio.isChecked = false
                    go_on_radio.isChecked = true
                }
            }
            /**
             * The last procedure hides and clears "go on". Outsourcing hides and clears repair,
             * then selects stock in if neither remaining option is chosen. For an outsourced last
             * procedure this leaves stock in checked, so getSelectUnavailableType returns 2.
             */
            fun setStatus(isLastProcedure: Boolean,isOutSource: Boolean){
                if(isLastProcedure){
                    item_go_on.visibility=View.GONE
                    go_on_radio.isChecked=false
                }
                if(isOutSource){
                    if(!stock_in_radio.isChecked&&!go_on_radio.isChecked){
                        stock_in_radio.isChecked = true
                    }
                    item_repair.visibility = View.GONE
                    repair_radio.isChecked = false
                }
            }

            /**
             * Replaces the list contents with one inflated row per failing item name.
             */
            fun setUnavailableList(list: List<String>) {
                unavailable_items.removeAllViews()
                for (item in list) {
                    val itemView = LayoutInflater.from(context).inflate(R.layout.item_qc_unvaliable, null)
                    itemView.unvaliable_text.text = item
                    unavailable_items.addView(itemView)
                }
            }

            // 1: repair, 2: stock in, 3: go on, 0: nothing selected
            fun getSelectUnavailableType(): Int {
                // The first checked option in this order decides the code.
                return when {
                    repair_radio.isChecked -> 1
                    stock_in_radio.isChecked -> 2
                    go_on_radio.isChecked -> 3
                    else -> 0
                }
            }
        }
    }

    private fun initKeyboardView(activity: Activity) {
        customKeyboardManager = CustomKeyboardManager(activity)
        // The keyboard gets the same mutableEtList instance, so it follows later item rebuilds.
        numKeyboard = ProcedureQcUpdateKeyboard(this, activity, activity, R.xml.newcore_num_keyboard, mutableEtList)
        numKeyboard?.setCustomKeyStyle(NumKeyboardKeyStyle())
    }
}
