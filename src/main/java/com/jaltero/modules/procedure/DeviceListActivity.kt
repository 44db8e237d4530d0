/*
 * Lists all machines from the machines call, with a fixed label for each state and audit value,
 * and opens MachineDetailActivity for a tapped machine using request code DETAIL_REQUEST. When the
 * detail screen closes with RESULT_OK, the whole list is fetched again. The loading page is
 * dismissed on success; on failure it shows the error with a retry that calls loadData. Requests
 * are held in disposables and disposed in onDestroy.
 */
package com.jaltero.modules.procedure

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.BaseActivity
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.procedure.entities.MachineDetailEntity
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.newcorepro.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_device_list.*

/**
 * The company's machines (the menu's machine entry): name, state and audit state; a tap opens the
 * machine's detail, and the list reloads when that changed something. The toolbar offers the board
 * of machine groups.
 */
class DeviceListActivity : BaseActivity() {
    // Request code for the detail screen. onActivityResult reloads only for this code together
    // with RESULT_OK.
    private val DETAIL_REQUEST = 1
    private val disposables = CompositeDisposable()
    // The adapter reads this list directly. loadData replaces its contents in place and then
    // notifies the adapter.
    private val machines = ArrayList<MachineDetailEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_list)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "设备管理"
        toolbar.setNavigationOnClickListener { finish() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = MachineAdapter()
        loadData()
    }

    private fun loadData() {
        ApiManager.getApiService(this).machines()
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<MachineDetailEntity>>() {
                    override fun onSuccess(data: List<MachineDetailEntity>?) {
                        findViewById<LoadingPage>(R.id.loadingView).dismiss()
                        machines.clear()
                        // A null answer clears the list instead of keeping the old rows.
                        machines.addAll(data ?: emptyList())
                        recyclerView.adapter!!.notifyDataSetChanged()
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // Shows the message on the loading page, whose retry action calls loadData
                        // again.
                        findViewById<LoadingPage>(R.id.loadingView).fail(msg) { loadData() }
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_device_list, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The board is opened with startActivity rather than for a result, so changes made there
        // do not reload this list.
        if (item?.itemId == R.id.action_device_board) startActivity(DeviceBoardActivity.newIntent(this))
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == DETAIL_REQUEST && resultCode == Activity.RESULT_OK) loadData()
    }

    override fun onDestroy() {
        // Disposes any pending load so its observer does not touch views after the activity is
        // gone.
        disposables.clear()
        super.onDestroy()
    }

    // Declared inner so it can read machines and start the detail screen for a result on the
    // activity.
    private inner class MachineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Each row uses a bare ViewHolder, and its views are looked up by id on every bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device_list, parent, false)) {}

        override fun getItemCount() = machines.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val machine = machines[position]
            holder.itemView.findViewById<TextView>(R.id.tvName).text = machine.name
            // machine_state values 1, 2 and 3 get a label; any other value leaves the field empty.
            holder.itemView.findViewById<TextView>(R.id.tvState).text = when (machine.machine_state) {
                1 -> "启用"
                2 -> "停用"
                3 -> "报废"
                else -> ""
            }
            // Only audit values 2 and 3 show a label; any other value shows nothing.
            holder.itemView.findViewById<TextView>(R.id.tvAudit).text = when (machine.audit) {
                2 -> "待审核"
                3 -> "待修改"
                else -> ""
            }
            holder.itemView.setOnClickListener {
                // A machine with no id opens the detail with 0.
                startActivityForResult(MachineDetailActivity.newIntent(this@DeviceListActivity, machine.id ?: 0L), DETAIL_REQUEST)
            }
        }
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, DeviceListActivity::class.java)
    }
}
