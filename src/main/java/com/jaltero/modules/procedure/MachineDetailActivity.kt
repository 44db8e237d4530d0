/*
 * Shows one machine's details, fetched by a MachineDetailWorker for the id carried in the
 * launching intent. The worker reports back through a callback that either fills the screen with
 * initUI or shows a failure with a retry that repeats the same fetch. A toolbar popup opens the
 * operation log, the edit screen (for a result), or a delete confirmation. When an edit comes back
 * with RESULT_OK, the details are fetched again and RESULT_OK is kept so back navigation passes it
 * to the caller. initUI compares the current detail with its pending `after` version and shows an
 * after value only where the two differ.
 */
package com.jaltero.modules.procedure

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.jaltero.BaseActivity
import com.jaltero.modules.comm.entities.MachineProcedure
import com.jaltero.modules.procedure.entities.MachineDetailEntity
import com.jaltero.modules.procedure.workers.MachineDetailWorker
import com.jaltero.ncui.popup.NCPopupMenu
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.newcorepro.R

import kotlinx.android.synthetic.main.activity_machine_detail.*

class MachineDetailActivity : BaseActivity() {

    // Request code that onActivityResult matches to recognise a return from the edit screen.
    val EDIT_MACHINE_REQUEST = 1
    // Result code handed back on back press. It stays 0 (RESULT_CANCELED) unless an edit returned
    // RESULT_OK.
    private var mResult = 0
    private lateinit var mWorker: MachineDetailWorker
    // On success the screen is redrawn from mWorker.machineDetail, not from the result parameter.
    // On failure the retry issues the same request, which ends in this callback again.
    private val onMachineDetailCb: (Boolean, String, MachineDetailEntity?) -> Unit = {
        success, errorMsg, result ->
        if (success) {
            loadingView.dismiss()
            initUI()
        } else {
            loadingView.fail(errorMsg) {
                mWorker.getMachineDetail()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_machine_detail)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The worker must get the id before the callback is set and the fetch starts. A missing
        // extra yields 0L.
        mWorker = MachineDetailWorker(this)
        mWorker.initParam(intent.getLongExtra("machineId", 0L))
        mWorker.setOnMachineDetailCb(onMachineDetailCb)
        mWorker.getMachineDetail()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(com.jaltero.procedure.R.menu.menu_machine_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            if (it.itemId == R.id.menu) {
                // The popup is anchored to the toolbar's end edge. Inside its listener, `it` is
                // the popup item, not the toolbar item.
                val popupMenu = NCPopupMenu(this, toolbar, Gravity.END)
                popupMenu.inflateMenu(R.menu.menu_action_machine_detail)
                popupMenu.setOnMenuItemClickListener {
                    when (it.itemId) {
                        // Passes whatever log the loaded detail holds, which is null before the
                        // first successful load.
                        R.id.log -> startActivity(MachineOperationLogActivity.newIntent(this, mWorker.machineDetail?.log))
                        R.id.edit -> {
                            val procedures = ArrayList<MachineProcedure>()
                            mWorker.machineDetail?.procedures?.mapTo(procedures) {
                                MachineProcedure(it.procedure_id, it.procedure_name)
                            }
                            val detail = mWorker.machineDetail
                            val after = detail?.after
                            // nothing to edit before the detail has loaded
                            if (detail != null) startActivityForResult(NewDeviceActivity.newIntent(this, after, detail), EDIT_MACHINE_REQUEST)
                        }
                        R.id.delete -> {
                            // The worker's delete runs only after the positive button is pressed;
                            // the negative button just closes the dialog.
                            AlertDialog.Builder(this)
                                    .setMessage("确定删除该设备？")
                                    .setPositiveButton("确定") { _, _ ->
                                        mWorker.deleteMachine()
                                    }
                                    .setNegativeButton("取消", null)
                                    .show()
                        }
                    }
                }
                popupMenu.show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the edit screen triggers a reload. mResult keeps the change so
        // the caller hears of it even if the reload fails.
        if (requestCode == EDIT_MACHINE_REQUEST) {
            if (resultCode == RESULT_OK) {
                mWorker.getMachineDetail()
                mResult = RESULT_OK
            }
        }
    }

    // Maps state codes 1 to 3 to their labels; null or any other value gives an empty string.
    private fun getMachineState(machineState: Int?): String {
        return when (machineState) {
            1 -> "启用"
            2 -> "停用"
            3 -> "报废"
            else -> ""
        }
    }

    // Can run again after each reload, so most views are set explicitly to shown or hidden,
    // clearing state left by the previous load.
    internal fun initUI() {
        val detail = mWorker.machineDetail

        tvName.text = detail?.name
        // Hidden first and shown again only for audit value 2.
        auditView.visibility = View.GONE
        if (detail?.audit == 2) {
            tvStatus.text = "待审核"
            tvStatus.setTextColor(0xfffaad14.toInt())
            auditView.visibility = View.VISIBLE
        } else if (detail?.audit == 3) {
            tvStatus.text = "待修改"
            tvStatus.setTextColor(0xfff5222d.toInt())
        } else {
            tvStatus.text = ""
        }

        // A null or blank moduleId means no module, and the connect state is then ignored.
        // Otherwise a null connect state counts as not connected.
        if (detail?.moduleId.isNullOrBlank()) {
            tvConnectStatus.text = "未启用"
            tvConnectStatus.setTextColor(0xffbfbfbf.toInt())
            tvConnectStatus.setBackgroundResource(R.drawable.device_label_grey_drawable)
        } else {
            val moduleConnectStatus = detail?.moduleConnectStatus ?: false
            if (!moduleConnectStatus) {
                tvConnectStatus.text = "连接失败"
                tvConnectStatus.setTextColor(0xfff5222d.toInt())
                tvConnectStatus.setBackgroundResource(R.drawable.device_label_red_drawable)
            } else {
                tvConnectStatus.text = "连接成功"
                tvConnectStatus.setTextColor(0xff52c41a.toInt())
                tvConnectStatus.setBackgroundResource(R.drawable.device_label_green_drawable)
            }
        }

        val after = detail?.after
        // Example: current name "A" with after name "B" shows the row with "B"; equal names hide
        // it.
        if (after != null && detail?.name != after.name) {
            deviceNameView.visibility = View.VISIBLE
            tvDeviceName.text = after.name
        } else {
            deviceNameView.visibility = View.GONE
        }

        tvDeviceStatus.text = getMachineState(detail?.machine_state)
        if (after != null && after.machine_state != detail?.machine_state) {
            tvAfterDeviceStatus.visibility = View.VISIBLE
            tvAfterDeviceStatus.text = getMachineState(after.machine_state)
        } else {
            tvAfterDeviceStatus.visibility = View.GONE
        }

        // Both a null and a blank module id show the same placeholder.
        tvModuleID.text = detail?.moduleId?.let {
            if (it.isNotBlank()) it else "无"
        } ?: "无"

        if (after != null && detail?.moduleId != after.moduleId) {
            tvAfterModuleID.visibility = View.VISIBLE
            tvAfterModuleID.text = after.moduleId
        } else {
            tvAfterModuleID.visibility = View.GONE
        }

        // Declared outside the block so the after-procedure check below can search the joined
        // current names.
        val procedureStringBuffer = StringBuilder()
        detail?.procedures?.let { list ->
            if (list.isEmpty()) {
                tvProcedure.text = "无"
            } else {
                list.forEachIndexed { index, procedure ->
                    procedureStringBuffer.append(procedure.procedure_name)
                    if (index < list.size - 1) {
                        procedureStringBuffer.append("；")
                    }
                }
                tvProcedure.text = procedureStringBuffer.toString()
            }
        } ?: run {
            tvProcedure.text = "无"
        }
        // After procedures count as unchanged when the counts match and every after name appears
        // as a substring of the joined current text. Example: current "Cut；Weld" and after
        // ["Weld","Cut"] hide the row, because order is ignored. An empty current list marks every
        // after list as different.
        after?.procedures?.let { list ->
            if (list.isNotEmpty()) {
                val afterPrecedureContainer = StringBuilder()
                var isSameProcedure = true
                list.forEachIndexed { index, procedure ->
                    afterPrecedureContainer.append(procedure.procedure_name)
                    if (index < list.size - 1) {
                        afterPrecedureContainer.append("；")
                    }
                    if (procedureStringBuffer.isEmpty()) {
                        isSameProcedure = false
                    } else {
                        if (!procedureStringBuffer.contains(procedure.procedure_name!!)) isSameProcedure = false
                    }
                }
                if (list.size != detail?.procedures?.size || !isSameProcedure) {
                    tvAfterProcedure.visibility = View.VISIBLE
                    tvAfterProcedure.text = afterPrecedureContainer.toString()
                } else {
                    tvAfterProcedure.visibility = View.GONE
                }
            }
        }

        detail?.rejectInfo?.let { list ->
            if (list.isNotEmpty()) {
                rejectView.visibility = View.VISIBLE
                // Clearing first keeps a reload from stacking duplicate reject rows.
                rejectContainer.removeAllViews()
                list.forEach {
                    // Each row is inflated without a parent and then added to the container.
                    val rejectView = layoutInflater.inflate(R.layout.machine_detail_reject_item, null)
                    rejectView.findViewById<TextView>(R.id.tvRejectName).text = it.person
                    rejectView.findViewById<TextView>(R.id.tvRejectTime).text = it.time
                    rejectView.findViewById<TextView>(R.id.tvRejectReason).text = it.reason
                    rejectContainer.addView(rejectView)
                }
            } else {
                rejectView.visibility = View.GONE
            }
        } ?: run {
            rejectView.visibility = View.GONE
        }

        // Listeners are attached again on every initUI. Accept goes through DelayClick, while
        // reject uses a plain listener.
        btnReject.setOnClickListener {
            mWorker.rejectMachine()
        }
        DelayClick(btnAccess).onClick {
            mWorker.accessMachine()
        }
    }

    override fun onBackPressed() {
        // Returns mResult instead of a fixed code, so the caller learns whether an edit succeeded.
        setResult(mResult)
        finish()
    }

    companion object {
        /**
         * Puts the "machineId" extra that onCreate reads back with a default of 0L.
         */
        fun newIntent(context: Context, machineId: Long): Intent {
            val intent = Intent(context, MachineDetailActivity::class.java)
            intent.putExtra("machineId", machineId)
            return intent
        }
    }
}
