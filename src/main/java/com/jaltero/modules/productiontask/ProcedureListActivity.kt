/*
 * Shows a list of production procedures passed in through the launching Intent and opens the
 * detail screen for a tapped one. onCreate must call getParam before initView, because initView
 * hands the fields that getParam fills to ProcedureListAdapter. The open methods initView,
 * setUnit, setAdapterOnItemClick, showEmptyLayout and getParam are hooks a subclass can replace.
 * When the detail screen returns RESULT_OK, this screen passes RESULT_OK on to its own caller and
 * closes.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.jaltero.BaseActivity
import com.jaltero.bean.ProcessTask
import com.jaltero.modules.productiontask.adapter.ProcedureListAdapter
import com.jaltero.modules.productiontask.entities.ProductTask
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.activity_edit_tag.*

// 工序列表
open class ProcedureListActivity : BaseActivity() {
    // Created in initView, so reading it before initView has run throws, because it is lateinit.
    lateinit var mAdapter: ProcedureListAdapter
    private var mProductTaskList: List<ProductTask>? = null
    private var mUseDateHour: Int = 0
    private var mSortProcessTasks: List<ProductTask> = ArrayList()
    private var mProcessTasks: List<ProcessTask>? = null
    private var mProcedureSetId: Long = 0L
    private var mBillState: Int = 0
    private var mBillId: Long = 0
    private var mDueDate = ""
    private var mUnit: String = ""

    companion object {
        const val CODE_REFRESH = 0

        /**
         * Builds the launch Intent whose keys getParam reads back. A list that is not an ArrayList
         * fails the safe cast and is stored as null, so the screen then shows an empty list.
         */
        fun newIntent(context: Context, productTaskList: List<ProductTask>?,
                      processTasks: List<ProcessTask>?,
                      useDateHour: Int? = 0, procedureSetId: Long?, billState: Int, billId: Long?, dueDate: String):
                Intent {
            val intent = Intent(context, ProcedureListActivity::class.java)
            intent.putParcelableArrayListExtra("productTaskList", productTaskList as? ArrayList<ProductTask>)
            intent.putParcelableArrayListExtra("processTasks", processTasks as? ArrayList<ProcessTask>)
            // Nullable Int and Long arguments are stored boxed; a null one reads back as 0 in
            // getParam.
            intent.putExtra("useDateHour", useDateHour)
            intent.putExtra("procedureSetId", procedureSetId)
            intent.putExtra("billState", billState)
            intent.putExtra("billId", billId)
            intent.putExtra("dueDate", dueDate)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_tag)
        getParam()
        initView()
    }

    protected open fun initView() {
        setSupportActionBar(toolbar)
        toolbar.title = "工序列表"
        toolbar.setNavigationOnClickListener {
            finish()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = ProcedureListAdapter(this)
        recyclerView.adapter = mAdapter
        setUnit("")
        // A missing product task list becomes an empty list for the adapter, while showEmptyLayout
        // still gets the raw nullable value.
        mAdapter.setData(mProductTaskList ?: emptyList(), mUseDateHour, mDueDate)
        showEmptyLayout(mProductTaskList)
        setAdapterOnItemClick()
    }


    open fun setUnit(x: String){
        mAdapter.setUnit(x)
    }

    // Maps a tapped row's procedure name to the first ProcessTask whose procedure has the same
    // name; blank names and names with no match are ignored. The detail screen is opened with
    // CODE_REFRESH so that onActivityResult can tell its reply apart.
    open fun setAdapterOnItemClick() {
        mAdapter.setOnItemClickListener {
            if (it.isNullOrBlank()){
                return@setOnItemClickListener
            }
            val procedureName = it
            val operation = mProcessTasks?.firstOrNull { it.procedure.procedureName == procedureName }
            if (operation == null) {
                return@setOnItemClickListener
            } else {
                startActivityForResult(ProcedureDetailActivity.newInstance(
                        this, operation, mProcedureSetId, mBillState, mBillId), CODE_REFRESH)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful detail edit is passed on as RESULT_OK and this list closes, so the caller
        // refreshes instead of this screen reloading itself.
        if (requestCode == CODE_REFRESH && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    // Does nothing here; a subclass overrides it to show or hide an empty-state view.
    open fun showEmptyLayout(data: List<ProductTask>?) {

    }

    open fun getParam() {
        mProductTaskList = intent.getParcelableArrayListExtra<ProductTask>("productTaskList")
        mProcessTasks = intent.getParcelableArrayListExtra<ProcessTask>("processTasks")
        mUseDateHour = intent.getIntExtra("useDateHour", 0)
        mProcedureSetId = intent.getLongExtra("procedureSetId", 0)
        mBillState = intent.getIntExtra("billState", 0)
        mBillId = intent.getLongExtra("billId", 0)
        mDueDate = intent.getStringExtra("dueDate")
    }
}
