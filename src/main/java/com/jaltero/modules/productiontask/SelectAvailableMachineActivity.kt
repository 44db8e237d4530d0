/*
 * Shows a searchable list of the machines available for a procedure and returns the user's picks
 * to the caller. getParam reads the extras that newIntent writes, and initView creates the worker
 * and binds the callback before loadData asks the worker for machines. The callback keeps the full
 * result in machineDatas and fills the adapter, while a search filters that kept list by name. The
 * menu action sends the selected items back together with the unchanged index, and onDestroy
 * unbinds the worker.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.jaltero.BaseActivity
import com.jaltero.bean.MachineItem
import com.jaltero.modules.productiontask.adapter.SelectAvailableMachineAdapter
import com.jaltero.modules.productiontask.entities.CanSelectMachineItem
import com.jaltero.modules.productiontask.worker.AvailableMachineWorker
import com.jaltero.newcorepro.R
import com.jaltero.widgets.SearchLayout
import kotlinx.android.synthetic.main.activity_select_available_machine.*
import java.util.ArrayList

class SelectAvailableMachineActivity : BaseActivity(), SearchLayout.OnSearchListener {
    private lateinit var worker: AvailableMachineWorker
    private var procedureId: Long? = null
    private var procedureSetId: Long? = null
    private var selectedMachines: List<MachineItem>? = null
    private var index: Int = -1
    private lateinit var adapter: SelectAvailableMachineAdapter
    private var machineDatas: List<CanSelectMachineItem>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_available_machine)
        getParam()
        initView()
        loadData()
    }

    private fun getParam() {
        // getLongExtra returns 0 when an extra is missing, so both ids are non-null once getParam
        // has run.
        procedureId = intent.getLongExtra("procedureId", 0)
        procedureSetId = intent.getLongExtra("procedureSetId", 0)
        selectedMachines = intent.getParcelableArrayListExtra("selectedMachines")
        // The index is only echoed back in the result intent.
        index = intent.getIntExtra("index", -1)
    }

    internal fun loadData() {
        if (procedureId != null && procedureSetId != null) {
            // The results arrive through the callback bound in initView, so initView must run
            // before this.
            worker.getAvailableMachine(procedureId!!, procedureSetId, selectedMachines)
        }
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        searchView.setOnSearchListener(this)
        searchView.setHintText("搜索设备")
        worker = AvailableMachineWorker(this@SelectAvailableMachineActivity)
        // This binding has to happen before loadData, because the callback is where the machine
        // list is delivered.
        worker.bind(callback)
        adapter = SelectAvailableMachineAdapter(this@SelectAvailableMachineActivity)
        recyclerView.adapter = adapter as android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_issue, menu)
        // The add item from menu_issue is relabelled as the confirm action.
        menu?.findItem(com.yalantis.ucrop.R.id.add)?.let {
            it.title = "完成"
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == com.yalantis.ucrop.R.id.add) {
            val data = ArrayList<MachineItem>()
            // Only items whose isSelected flag is set in the adapter's current list are returned.
            adapter.dataList.filter {
                it.isSelected
            }.forEach {
                data += it.sourceData
            }
            val intent = Intent()
            intent.putParcelableArrayListExtra("selectedMachines", data)
            intent.putExtra("index", index)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        return true
    }

    override fun onScanSearch() {
    }

    fun refresh(query: String) {
        // This is a case-sensitive substring match, and a null name never matches. For example,
        // "CN" matches "CNC-01" but not "cnc-02". An empty query keeps every named machine, and a
        // null machineDatas clears the list.
        adapter.setData(machineDatas?.filter { it.sourceData.name?.contains(query) ?: false } ?: emptyList())
    }

    override fun onQuery(query: String) {
        refresh(query)
    }

    // On failure, only a still-visible loading page shows the error with a retry action
    private val callback: (success: Boolean, message: String, machineDatas: List<CanSelectMachineItem>?) -> Unit = { success, message, machineDatas ->
        if (success) {
            loadingView?.dismiss()
            // The unfiltered result is kept so that each search filters the full list rather than
            // the previous search result.
            this.machineDatas = machineDatas
            adapter.setData(machineDatas ?: emptyList())
        } else if (loadingView != null && loadingView.visibility == View.VISIBLE) {
            // The retry action calls loadData again with the same ids and selections.
            loadingView?.fail(message) {
                loadData()
            }
        }
    }

    override fun onDestroy() {
        // This releases the callback bound in initView.
        worker.unBind()
        super.onDestroy()
    }

    companion object {
        /**
         * The keys written here must match the ones getParam reads.
         */
        fun newIntent(context: Context, procedureId: Long?, procedureSetId: Long?, selectedMachines: ArrayList<MachineItem>?, index: Int): Intent {
            val intent = Intent(context, SelectAvailableMachineActivity::class.java)
            intent.putExtra("procedureId", procedureId)
            intent.putExtra("procedureSetId", procedureSetId)
            intent.putParcelableArrayListExtra("selectedMachines", selectedMachines)
            intent.putExtra("index", index)
            return intent
        }
    }

}
