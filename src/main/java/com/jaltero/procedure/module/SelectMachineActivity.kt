/*
 * Sets the procedure id and the optional bill machines on AssignWorkWorker and loads the machine
 * list through it. The list is shown in a multi-choice ListView whose positions match the indices
 * of machines, because the adapter is built from that same list. Previously chosen machines are
 * checked by id. Confirm maps the checked positions back to MachineItem objects and returns them.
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
import com.jaltero.procedure.module.entities.MachineItem
import com.jaltero.procedure.module.worker.AssignWorkWorker
import kotlinx.android.synthetic.main.pd_activity_pick_list.*

/**
 * Picks the machines a staff member works on: the bill's machines if given, else the procedure's,
 * those already chosen checked. Confirm returns the checked ones as "selectedItems".
 */
class SelectMachineActivity : BaseActivity() {

    companion object {
        fun newInstance(context: Context, procedureId: Long, selected: ArrayList<MachineItem>, workMachines: ArrayList<MachineItem>?): Intent =
                Intent(context, SelectMachineActivity::class.java)
                        .putExtra("procedureId", procedureId)
                        .putParcelableArrayListExtra("selected", selected)
                        .putParcelableArrayListExtra("workMachines", workMachines)
    }

    private val worker by lazy { AssignWorkWorker(this) }
    // Empty until the load succeeds; confirming before then returns an empty list with RESULT_OK.
    private var machines: List<MachineItem> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_pick_list)
        setSupportActionBar(listToolbar)
        listToolbar.setNavigationOnClickListener { finish() }
        worker.procedureId = intent.getLongExtra("procedureId", 0L)
        worker.workMachines = intent.getParcelableArrayListExtra("workMachines")
        // Only ids are kept for matching; a missing extra gives no checked rows.
        val selected = intent.getParcelableArrayListExtra<MachineItem>("selected").orEmpty().map { it.id }
        lvItems.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        worker.loadMachines { success, msg, list ->
            if (!success) {
                showToast(this, msg)
                // On failure the list stays empty.
                return@loadMachines
            }
            machines = list.orEmpty()
            lvItems.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, machines.map { it.name })
            // Checks each row whose machine id was in the selection passed in.
            machines.forEachIndexed { index, machine -> lvItems.setItemChecked(index, selected.contains(machine.id)) }
        }
        btnConfirm.setOnClickListener {
            // Index i of the list view maps to machines[i].
            val picked = ArrayList(machines.filterIndexed { index, _ -> lvItems.isItemChecked(index) })
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("selectedItems", picked))
            finish()
        }
    }

    override fun onDestroy() {
        worker.cancel()
        super.onDestroy()
    }
}
