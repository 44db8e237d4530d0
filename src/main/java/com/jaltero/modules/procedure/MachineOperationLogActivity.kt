/*
 * Lists a machine's operation log entries that are passed in through the Intent. newIntent stores
 * the list under the key "logs" only when it is non-empty. onCreate reads the list back and gives
 * it to the adapter, which backs a vertical RecyclerView with dividers.
 */
package com.jaltero.modules.procedure

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.jaltero.BaseActivity
import com.jaltero.modules.procedure.adapters.MachineOperationLogAdapter
import com.jaltero.modules.procedure.entities.MachineDetailLog
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.activity_machine_operation_log_activty.*

class MachineOperationLogActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context, logs: List<MachineDetailLog>? = null): Intent {
            val intent = Intent(context, MachineOperationLogActivity::class.java)
            if (logs != null && logs.isNotEmpty()) {
                // The cast requires the caller's list to be an ArrayList at runtime; any other
                // List type throws ClassCastException.
                intent.putParcelableArrayListExtra("logs", logs as ArrayList<MachineDetailLog>)
            }
            return intent
        }
    }

    private lateinit var mAdapter: MachineOperationLogAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_machine_operation_log_activty)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        // This is null when newIntent received a null or empty list, so setData may receive null.
        val logs = intent.getParcelableArrayListExtra<MachineDetailLog>("logs")
        mAdapter = MachineOperationLogAdapter(this)
        mAdapter.setData(logs)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Divider size and colour come from the materials module resources, and showLastDivider
        // also draws a divider under the last row.
        recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .sizeResId(com.minovia.materials.R.dimen.divider)
                .colorResId(com.minovia.materials.R.color.divider)
                .showLastDivider()
                .build())
        recyclerView.adapter = mAdapter
    }
}
