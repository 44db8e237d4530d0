/*
 * Lets a user pick materials of a production order and return them, then reloads the list.
 * onCreate reads the order id and origin from the intent. It then connects a ReturnMaterialWorker
 * to two callback lambdas and starts the first load. The load callback fills the adapter and
 * handles empty results, failures and retries. The return callback reloads with type 2 after a
 * successful return. An empty type 2 reload sets RESULT_OK with the order id and closes the
 * screen, while a non-empty one shows a dialog if the screen was opened with from equal to 1.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.view.View

import com.jaltero.BaseActivity
import com.jaltero.modules.productiontask.adapter.ReturnMaterialAdapter
import com.jaltero.modules.productiontask.entities.ReturnMaterialItemBean
import com.jaltero.modules.productiontask.worker.ReturnMaterialWorker
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.newcorepro.R
import com.jaltero.util.StatusBarUtil
import com.jaltero.util.ToastUtil
import kotlinx.android.synthetic.main.activity_production_order_return_material_new.*

open class ReturnMaterialActivity : BaseActivity() {
    var mOrderId: Long = 0
    lateinit var mAdapter: ReturnMaterialAdapter
    private var mFrom = 0
    private lateinit var mWorker: ReturnMaterialWorker

    companion object {
        /**
         * The extra keys must match those read in getParam. The default from of 0 never triggers
         * the post-return dialog.
         */
        fun newIntent(context: Context, orderId: Long, from: Int = 0): Intent {
            val intent = Intent(context, ReturnMaterialActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("from", from)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.statusBarDarkMode(this, true)
        setContentView(R.layout.activity_production_order_return_material_new)
        // getParam must run before initView, because initView starts loading with mOrderId.
        getParam()
        initView()
        initEvent()
    }

    // type: 0 initial load, 1 pull to refresh, 2 reload after a return
    open fun loadData(type: Int) {
        mWorker.getMaterial(mOrderId, type)
    }

    private fun initEvent() {
        DelayClick(btnSure).onClick {
            // Only checked rows whose type is 2 are submitted. For example, three checked rows
            // where one has quantity 0 are rejected by the next check, and nothing is sent.
            val selectedItems = mAdapter.data.filter { it.type == 2 && it.isSelected }
            if (selectedItems.isEmpty()) {
                ToastUtil.show(this, "物料不能为空")
                return@onClick
            }
            if (selectedItems.any { it.quantity <= 0 }) {
                ToastUtil.show(this, "物料数量不能为0")
                return@onClick
            }
            confirmBt(selectedItems)
        }

        mAdapter.changeCbStatus { isAllSelected ->
            cbSelectedAll.isChecked = isAllSelected
        }

        mAdapter.changeSureBtnStatus { enable ->
            btnSure.isEnabled = enable
        }

        DelayClick(tvSelectedAll).onClick {
            // The label flips the checkbox by hand, then copies its new state to every row.
            cbSelectedAll.isChecked = !cbSelectedAll.isChecked
            for (bean in mAdapter.data) {
                bean.isSelected = cbSelectedAll.isChecked
            }
            mAdapter.notifyDataSetChanged()
        }

        cbSelectedAll.setOnClickListener {
            // A click on the checkbox has already toggled isChecked before this listener runs, so
            // the rows just copy that state.
            for (bean in mAdapter.data) {
                bean.isSelected = cbSelectedAll.isChecked
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    open fun confirmBt(materials: List<ReturnMaterialItemBean>) {
        mWorker.returnMaterial(materials, mOrderId)
    }

    fun showAlert() {
        AlertDialog.Builder(this)
                .setMessage("未还料的余料将默认留用，是否继续还料？")
                .setCancelable(false)
                .setPositiveButton("确定") { dialog, _ ->
                    dialog.dismiss()
                }
                .setNegativeButton("取消") { dialog, _ ->
                    dialog.dismiss()
                    // Cancel closes the screen without setting a result, while confirm only
                    // dismisses and leaves the user on the remaining list.
                    finish()
                }
                .show()
    }

    private val mOnGetMaterialCallback = { suc: Boolean, error: String, items: List<ReturnMaterialItemBean>?, loadType: Int ->
        if (suc) {
            rlyMaterialList.endRefreshingWithSuccess()
            loadingView.visibility = View.GONE
            // A null list does not count as empty here, so it falls to the else branch and is
            // passed to setData as null.
            if (items != null && items.isEmpty()) {
                llEmptyLayout.visibility = View.VISIBLE
                mAdapter.setData(items)
                if (loadType == 2) {
                    setResult(Activity.RESULT_OK, intent.putExtra("orderId", mOrderId))
                    finish()
                }
            } else {
                if (loadType == 2 && mFrom == 1) {
                    showAlert()
                }
                llEmptyLayout.visibility = View.GONE
                mAdapter.setData(items)
            }
        } else {
            rlyMaterialList.endRefreshingWithFailed(error)
            // A visible loading view means no data has been shown yet, so the error goes there.
            // Otherwise a Snackbar keeps the existing list on screen. Both retry paths reload with
            // type 0.
            if (loadingView.visibility == View.VISIBLE) {
                loadingView.fail(error) {
                    loadData(0)
                }
            } else {
                Snackbar.make(loadingView, error, Snackbar.LENGTH_LONG)
                        .setAction(getString(com.jaltero.ncui.R.string.click_to_retry), View.OnClickListener {
                            loadData(0)
                        })
                        .show()
            }
        }
    }

    private val mOnReturnCallback = { suc: Boolean, error: String, result: Any? ->
        if (suc) {
            ToastUtil.show(this, "还料成功")
            // Type 2 tells the load callback that this reload follows a return, which enables the
            // finish-or-alert handling.
            loadData(2)
        } else {
            ToastUtil.show(this, error)
        }
    }

    private fun getParam() {
        mOrderId = intent.getLongExtra("orderId", 0)
        mFrom = intent.getIntExtra("from", 0)
    }

    open fun initView() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        mWorker = ReturnMaterialWorker(this)
        // The callbacks are attached before loadData(0) below, so the result of the first load has
        // a handler.
        mWorker.onGetMaterialCallback = mOnGetMaterialCallback
        mWorker.onReturnCallback = mOnReturnCallback

        mAdapter = ReturnMaterialAdapter(this)
        // The adapter must exist before initEvent runs, because initEvent registers listeners on
        // mAdapter.
        rlyMaterialList.setAdapter(mAdapter)

        loadData(0)

        rlyMaterialList.setOnRefresh {
            loadData(1)
        }
    }

    override fun onDestroy() {
        mWorker.cancel()
        super.onDestroy()
    }
}
