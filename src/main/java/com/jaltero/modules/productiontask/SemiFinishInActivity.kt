/*
 * Shows one work order's semi-finished items, grouped by procedure, and submits the selected ones
 * as a batch stock-in. The selection is kept as procedure names in mSelects, a list the adapter
 * shares. The select-all checkbox fills or empties that list, and the adapter's check callback
 * keeps the checkbox in step. On confirm, every product under each selected procedure becomes a
 * BatchIn entry. On success the screen returns RESULT_OK and closes.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jaltero.BaseActivity
import com.jaltero.modules.productiontask.adapter.SemiFinishInAdapter
import com.jaltero.modules.productiontask.entities.ProductsPT
import com.jaltero.modules.productiontask.entities.SemiFinishBean
import com.jaltero.modules.productiontask.worker.SemiFinishInWorker
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import kotlinx.android.synthetic.main.activity_semi_finish_in.*
import java.math.BigDecimal

class SemiFinishInActivity : BaseActivity(){

    //初始化数据
    lateinit var mMainDate: ArrayList<SemiFinishBean>
    private val mWorker by lazy { SemiFinishInWorker(this) }
    //选择的列表
    private val mSelects = ArrayList<String>()
    /**
     * The adapter gets the same mSelects list, so changes made here show up in the rows after
     * notifyDataSetChanged.
     */
    internal val mAdapter by lazy { SemiFinishInAdapter(this, mSelects) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_semi_finish_in)
        initView()
        // The listener is detached before isChecked is set, so setting the checkbox in code does
        // not clear or refill mSelects; setAllSelectCheck then attaches it again.
        mAdapter.setMCheckListener {
            if (!it) {
                cb_select_all.setOnCheckedChangeListener(null)
                cb_select_all.isChecked = false//全选checkBox联动
                setAllSelectCheck()
            } else {
                cb_select_all.setOnCheckedChangeListener(null)
                // For example, with 3 of 3 procedures checked the box becomes checked, and with 2
                // of 3 it stays unchecked.
                cb_select_all.isChecked = mSelects.size == mMainDate.size
                setAllSelectCheck()
            }
        }
        // If the extra is absent the id is 0. The parameter is set before initData so the load
        // uses it.
        mWorker.initParam(intent.getLongExtra("workOrderId", 0))
        initData()
        setAllSelectCheck()
    }
    //全选
    private fun setAllSelectCheck() {
        cb_select_all.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mSelects.clear()
                mMainDate.forEach {
                    mSelects.add(it.procedureName)
                }
                mAdapter.notifyDataSetChanged()
            } else {
                mSelects.clear()
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    internal fun initData() {
        loadingView.startProgress()
        mWorker.getApplyInInventory { ok, mData, errMsg ->
            if (ok) {
                loadingView.dismiss()
                ncListView.endRefreshing()
                // A null result becomes an empty list, so select-all then selects nothing. The
                // adapter still receives mData as it came back.
                mMainDate = mData ?: arrayListOf()
                mAdapter.setData(mData)
                //数据加载成功
            } else {
                // The retry action runs the whole load again.
                loadingView.fail(errMsg) { initData() }
                //失败处理
            }
        }
    }

    private fun initView() {
        setSupportActionBar(toolbar18)
        ncListView.setAdapter(mAdapter)
        //隐藏下拉刷新
        ncListView.isEnabled = false
        toolbar18.setNavigationOnClickListener { finish() }
        bt_confirm.setOnClickListener {
            loadBatchIn()//批量入库
        }
    }

    internal fun loadBatchIn() {
        if (mSelects.size == 0) {
            ToastUtil.show(this, "没选择在制品")
            return
        }
        val data = ArrayList<SemiFinishInWorker.BatchIn>()
        val additional: ArrayList<ProductsPT> = ArrayList()
        // Matching is by procedureName, so any procedures that share a name are included together.
        mMainDate.forEach { mainItem ->
            if (mSelects.contains(mainItem.procedureName)) {
                mainItem.productsPTs.forEach {
                    // When ownEdit is null, the quantity sent is -1.
                    data.add(SemiFinishInWorker.BatchIn(it.productsPSectionId, it.ownEdit ?: BigDecimal.valueOf(-1.0)))
                    additional.add(it)
                }
            }
        }
        // If any included product has tip set, nothing is sent to the worker.
        if (showTip(additional)) {
            ToastUtil.show(this, "超过最大数量")
            return
        }
        mWorker.batchIn(SemiFinishInWorker.BatchInParamers(data)) { ok, _, errMsg ->
            if (ok) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                loadingView.fail(errMsg) { loadBatchIn() }
            }
        }
    }

    /**
     * Returns true at the first product whose tip is set; an empty list returns false.
     */
    private fun showTip(selectArrayList: ArrayList<ProductsPT>): Boolean {
        selectArrayList.forEach { item ->
            if (item.tip) return true
        }
        return false
    }

    companion object {
        /**
         * The id is stored under the same key that onCreate reads.
         */
        fun newIntent(context: Context, workOrderId: Long): Intent {
            val intent = Intent(context, SemiFinishInActivity::class.java)
            intent.putExtra("workOrderId", workOrderId)
            return intent
        }
    }

    override fun onDestroy() {
        // Cancels the worker's requests before the activity is torn down.
        mWorker.cancel()
        super.onDestroy()
    }
}
