/*
 * Sets the task ids and the optional bill team on AssignWorkWorker and loads staff through it.
 * Staff whose ids were passed in as already chosen are removed from the list rather than shown
 * checked, so only new people can be picked. Checked positions map back to the filtered staffs
 * list, whose order matches the adapter, and the picked staff are returned on confirm.
 */
package com.jaltero.procedure.module

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.module.entities.BillAssigneeStaff
import com.jaltero.procedure.module.entities.StaffInGroup
import com.jaltero.procedure.module.worker.AssignWorkWorker
import kotlinx.android.synthetic.main.pd_activity_pick_list.*

/**
 * Picks staff for dividing tasks: the bill's work team if given, else the procedure staff; those
 * already chosen are left out. Confirm returns the picked ones as "selectedItems".
 */
class SelectPeopleActivity : BaseActivity() {

    companion object {
        /**
         * Original and newly selected ids are merged with nulls dropped; duplicates are harmless
         * since the ids are only tested with contains.
         */
        fun newIntent(context: Context, procedureTaskIds: MutableList<Long>, workStaffs: ArrayList<BillAssigneeStaff>?,
                      originStaffIds: List<Long?>, selectedStaffIds: List<Long?>): Intent =
                Intent(context, SelectPeopleActivity::class.java)
                        .putExtra("procedureTaskIds", procedureTaskIds.toLongArray())
                        .putParcelableArrayListExtra("workStaffs", workStaffs)
                        .putExtra("selectedStaffIds", (originStaffIds + selectedStaffIds).filterNotNull().toLongArray())
    }

    private val worker by lazy { AssignWorkWorker(this) }
    private var staffs: List<StaffInGroup> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_pick_list)
        setSupportActionBar(listToolbar)
        listToolbar.setNavigationOnClickListener { finish() }
        worker.workStaffs = intent.getParcelableArrayListExtra("workStaffs")
        worker.selectProcedureIds = intent.getLongArrayExtra("procedureTaskIds")?.toMutableList()
        val chosen = intent.getLongArrayExtra("selectedStaffIds")?.toList().orEmpty()
        lvItems.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        worker.loadStaffs { success, msg, list ->
            if (!success) {
                showToast(this, msg)
                return@loadStaffs
            }
            // Example: chosen ids 3 and 5 with staff 3, 4 and 5 loaded leave only staff 4 in the
            // list.
            staffs = list.orEmpty().filterNot { chosen.contains(it.staffId) }
            lvItems.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, staffs.map { it.staffName })
        }
        btnConfirm.setOnClickListener {
            val picked = ArrayList(staffs.filterIndexed { index, _ -> lvItems.isItemChecked(index) })
            // The ArrayList goes in through putExtra's Serializable overload, so the caller reads
            // it with getSerializableExtra.
            setResult(Activity.RESULT_OK, Intent().putExtra("selectedItems", picked))
            finish()
        }
    }

    override fun onDestroy() {
        worker.cancel()
        super.onDestroy()
    }
}
