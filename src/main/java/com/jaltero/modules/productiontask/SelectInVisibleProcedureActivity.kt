/*
 * Lets the user mark which of the passed-in processing tasks to act on for a bill's selected
 * drawings, then sends that choice through ShowDesignDrawingsWorker. onCreate reads the extras
 * written by newInstance into billId, processTask and selectedDrawings, and only then does
 * initView build the list from processTask. Tapping the save menu item, retitled "完成", collects
 * the adapter's selected rows and calls deleteDesignDraw. On success the activity returns
 * RESULT_OK and closes; otherwise it shows the error message and stays open.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import com.jaltero.BaseActivity
import com.jaltero.bean.ProcessTask
import com.jaltero.modules.productiontask.adapter.SelectInVisibleProcedureAdapter
import com.jaltero.modules.productiontask.entities.CustomAttachInfo
import com.jaltero.modules.productiontask.entities.CustomProcedureTask
import com.jaltero.modules.productiontask.worker.ShowDesignDrawingsWorker
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import kotlinx.android.synthetic.main.activity_selecte_visibility_procedure.*

class SelectInVisibleProcedureActivity : BaseActivity() {

    /// 当前制令单ID
    private var billId: Long = 0L

    /// 当前的图纸
    private var selectedDrawings: ArrayList<CustomAttachInfo> = arrayListOf()

    /// 传递进来的加工任务列表
    private var processTask: ArrayList<CustomProcedureTask> = arrayListOf()

    private lateinit var designDrawingWorker: ShowDesignDrawingsWorker
    private lateinit var adapter: SelectInVisibleProcedureAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selecte_visibility_procedure)

        // getParam must run before initView, because initView hands processTask to the adapter; in
        // the other order the list would start empty.
        getParam()

        initView()
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        designDrawingWorker = ShowDesignDrawingsWorker(this)

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SelectInVisibleProcedureAdapter(this)
        recyclerView.adapter = adapter
        adapter.setData(processTask)
    }

    private fun getParam() {
        // Each ProcessTask is wrapped in a CustomProcedureTask with false as its first argument;
        // the key must match the one newInstance writes.
        val list = intent.getParcelableArrayListExtra<ProcessTask>("processingTask")
                .map { CustomProcedureTask(false, it) }
        processTask.addAll(list)

        billId = intent.getLongExtra("billId", 0L)

        // Replaces the default empty list with the list passed in the intent.
        selectedDrawings =
                intent.getParcelableArrayListExtra<CustomAttachInfo>("selectedDrawings")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_edit_product, menu)
        // Reuses the edit-product menu and renames its save item; returning true makes the menu
        // show.
        menu?.findItem(R.id.save)?.title = "完成"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.save -> {
                completeOperate()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun completeOperate() {
        // Only rows whose isSelected is set are sent; if none are ticked, an empty list is passed
        // on.
        val witchSelected = adapter.dataList.filter { it.isSelected }

        // The third callback value is ignored; because finish runs only on success, a failure
        // leaves the selections in place so the user can tap again.
        designDrawingWorker.deleteDesignDraw(billId, selectedDrawings, witchSelected) { success, errMsg, _ ->
            if (success) {
                ToastUtil.show(this@SelectInVisibleProcedureActivity, "设置工序工序可见性成功")
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                ToastUtil.show(this@SelectInVisibleProcedureActivity, errMsg)
            }
        }
    }

    override fun onDestroy() {
        // Unbinds the worker created in initView when the screen is destroyed.
        designDrawingWorker.unbind()
        super.onDestroy()
    }

    companion object {
        /**
         * The extra keys here must match the ones getParam reads back.
         */
        fun newInstance(
                context: Context,
                billId: Long?,
                processingTask: ArrayList<ProcessTask>,
                selectedDrawings: ArrayList<CustomAttachInfo>
        ): Intent = Intent(context, SelectInVisibleProcedureActivity::class.java)
                .apply {
                    putExtra("billId", billId)
                    putParcelableArrayListExtra("processingTask", processingTask)
                    putParcelableArrayListExtra("selectedDrawings", selectedDrawings)
                }
    }
}
