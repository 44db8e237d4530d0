/*
 * Shows a list of procedures loaded by ProcedureWorker and, on a tap, opens either the QC task
 * screen or a routed production list for that procedure. Each load goes through loadData into
 * mProcedureListCb, which filters the result, fills the adapter and ends the pull-to-refresh
 * spinner. mState links loads to navigation. On the first load the only QC procedure can open by
 * itself. After the user comes back from a task screen, an empty reload closes this screen with
 * RESULT_OK.
 */
package com.jaltero.modules.procedure

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.jaltero.BaseActivity
import com.jaltero.modules.inspection.ProcedureQcTaskActivity
import com.jaltero.modules.procedure.adapters.ProcedureListAdapter
import com.jaltero.modules.procedure.entities.ProcedureEntity
import com.jaltero.modules.procedure.workers.ProcedureWorker
import com.jaltero.ncbase.utils.procedure_activity_productionListActivity
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.newcorepro.R
import com.jaltero.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_procedure_list.*

class ProcedureListActivity : BaseActivity(), ProcedureListAdapter.OnAdapterActionListener {

    // Load phase read by the callback: 0 before the first result, 2 after returning from a task
    // screen, and 1 once any successful load has been handled.
    var mState = 0

    var mIsQc = false

    // Passed on to the QC task screen; when it is 0 the callback keeps only entries whose quantity
    // is above zero.
    var mFrom = 0



    private val PROCEDURE_TASK_REQUEST =1

    private val mWorker:ProcedureWorker by lazy {
        ProcedureWorker(this)
    }

    private val mAdapter:ProcedureListAdapter by lazy {
        ProcedureListAdapter(this)
    }

    private val mProcedureListCb = {
        bSuccess:Boolean,sError:String,lResult:List<ProcedureEntity>? ->
        if(bSuccess){
            loadingView.dismiss()

            val validList = ArrayList<ProcedureEntity>()
            //只保留数量大于0的数据
            if(mFrom == 0 ){
                lResult?.forEach {
                    // A null quantity counts as 0.0, so quantities of null or 0 are dropped and a
                    // quantity of 2 is kept.
                    if ((it.quantity?.toDouble() ?: 0.0) > 0){
                        validList.add(it)
                    }
                }
            } else {
                validList.addAll(lResult!!)
            }

            mAdapter.setData(validList)
            refreshLayout.isRefreshing = false
            // Example: a first QC load that returns exactly one procedure opens its task screen at
            // once, while outside QC mode the single row is only shown.
            if(mState == 0 && validList.size == 1){
                if(mIsQc) {
                    startActivityForResult(ProcedureQcTaskActivity.newIntent(this, validList[0].id,mFrom), PROCEDURE_TASK_REQUEST)
                }
            } else if(mState == 2 && validList.isEmpty()){
                setResult(Activity.RESULT_OK)
                finish()
            }

            mState = 1
        }else {
            // Retry reloads with the same QC flag and leaves mState unchanged, so a pending 0 or 2
            // still applies to the next successful result.
            loadingView.fail(sError, { mWorker.loadData(mIsQc) });
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.statusBarDarkMode(this, true)
        setContentView(R.layout.activity_procedure_list)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener({ finish() })

        refreshLayout.setColorSchemeResources(com.jaltero.ncui.R.color.primary)
        refreshLayout.setOnRefreshListener {
            mWorker.loadData(mIsQc)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.line)
                .sizeResId(R.dimen.line)
                .build())
        recyclerView.adapter = mAdapter

        // The callback is registered before the first loadData below so that the first result
        // reaches it.
        mWorker.setProcedureListCb(mProcedureListCb)

        // The extras are read before loading because loadData takes mIsQc and the callback reads
        // mFrom.
        mIsQc = intent.getBooleanExtra("isQc",false)
        mFrom = intent.getIntExtra("from", 0)
        mWorker.loadData(mIsQc)
    }


    companion object {
        /**
         * The defaults give a non-QC list that filters out zero-quantity entries.
         */
        fun newIntent(context: Context,isQc:Boolean = false,from:Int=0):Intent{
            val intent = Intent(context, ProcedureListActivity::class.java)
            intent.putExtra("isQc",isQc)
            intent.putExtra("from",from)
            return intent
        }
    }

    override fun onDestroy() {
        mWorker.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code counts, so backing out of a task screen also triggers the reload and the
        // possible finish.
        if(requestCode==PROCEDURE_TASK_REQUEST){
            mState = 2
            mWorker.loadData(mIsQc)
        }
    }

    override fun onItemClick(value: ProcedureEntity) {
        if(mIsQc) {
            startActivityForResult(ProcedureQcTaskActivity.newIntent(this, value.id, mFrom), PROCEDURE_TASK_REQUEST)
        } else {
            openTasks(value)
        }
    }

    // The procedure's task hub; its return reloads the list as the QC tasks' does.
    private fun openTasks(value: ProcedureEntity) {
        ARouter.getInstance().build(procedure_activity_productionListActivity)
                .withLong("procedureId", value.id ?: 0L)
                .navigation(this, PROCEDURE_TASK_REQUEST)
    }
}
