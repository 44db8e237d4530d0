/*
 * Shows the materials of one bill's assemble list as checkable rows in a pull-to-refresh list. The
 * host calls setIds with an order id, and onActivityCreated then builds the views, the worker and
 * the adapter before the first loadData. loadData hands the shared callback to the worker. On
 * success the callback turns the bill's assemble entries into rows through formatData; on failure
 * it shows an error with a retry that calls loadData again.
 */
package com.jaltero.modules.productiontask

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.Assemble
import com.jaltero.bean.BillDetail
import com.jaltero.bean.ProductInfo
import com.jaltero.modules.productiontask.adapter.UserMaterialAdapter
import com.jaltero.modules.productiontask.entities.CustomProductionInfo
import com.jaltero.modules.productiontask.worker.ProductionProcedureWorker
import com.jaltero.ncui.R as NcuiR
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.ProgressDialog
import com.jaltero.widgets.SearchLayout
import kotlinx.android.synthetic.main.material_list_fragment.*
import java.math.BigDecimal
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class SelectedMaterialListFragment: Fragment(),SearchLayout.OnSearchListener {

    companion object {
        fun newInstance() = SelectedMaterialListFragment()
    }

    lateinit var progressDialog: ProgressDialog
    private lateinit var worker: ProductionProcedureWorker
    lateinit var materialAdapter: UserMaterialAdapter

    private var query: String = ""

    private var orderId:Long? = null

    /**
     * Both outcomes dismiss the progress dialog. On success the adapter is cleared before any new
     * data is set, so a bill with a null or empty assemble list ends with an empty list. On
     * failure, an error during the first load (loading view still visible) shows inside the
     * loading view. Later errors show as a snackbar instead.
     */
    private val callback: ((success: Boolean, errMsg: String, detail: BillDetail?) -> Unit) = { success, errMsg, detail ->
        progressDialog.dismiss()
        if(success) {
            loadingView.dismiss()
            recyclerView.endRefreshingWithNoMoreData()
            materialAdapter.clear()
            val materialData = detail?.bill?.assemble
            if (materialData != null&&materialData.isNotEmpty()) {
                val data = formatData(materialData)
                materialAdapter.data = data
            }
        } else {
            if(loadingView.visibility == View.VISIBLE) {
                loadingView.fail(errMsg) {
                    loadingView.startProgress()
                    loadData()
                }
            } else {
                recyclerView.endRefreshingWithNoMoreData()
                val snackToast = Snackbar.make(rootView, errMsg, Snackbar.LENGTH_LONG)
                snackToast.setAction(NcuiR.string.click_to_retry) {
                    loadData()
                }
                snackToast.show()
            }
        }
    }

    /**
     * Builds one row per assemble entry, in input order, so two entries give two rows, each with
     * quantity 0.0 and inventory zero. Attributes are copied into a LinkedHashMap, which keeps the
     * source's iteration order; null attributes give an empty map.
     */
    internal fun formatData(data:List<Assemble>): List<CustomProductionInfo> {
        val result = mutableListOf<CustomProductionInfo>()
        data.forEach { assemble ->
            val customAttributeList = LinkedHashMap<String,String>()
            customAttributeList.putAll(assemble.item.attributes.orEmpty())
            val productInfo = ProductInfo(
                id = assemble.item.id,
                name = assemble.item.name,
                code = assemble.item.code,
                category = assemble.item.category,
                customAttributeList = customAttributeList,
                inventory = BigDecimal.ZERO,
                unit = assemble.item.unit
                )
            val customProductionInfo = CustomProductionInfo(productInfo, 0.0)
            result.add(customProductionInfo)
        }
        return result
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.material_list_fragment, container, false)
    }

    /**
     * initView must run before loadData because the callback and loadData use the lateinit
     * progressDialog, worker and adapter that initView assigns.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initEvent()
        loadData()
    }

    private fun initEvent() {
        // throttleFirst passes the first click and drops any others within the next second. The
        // handler only checks whether any row is checked and shows a toast when none is.
        RxView.clicks(btAddMaterial).throttleFirst(1, TimeUnit.SECONDS).subscribe{
            val checkList = materialAdapter.dataList.filter { it.isChecked }
            if(checkList.isEmpty()) {
                ToastUtil.show(context, "请选择要删除的物料")
            }
        }
    }

    private fun initView() {
        searchView.setHintText("搜索产品名称、编码")
        searchView.setOnSearchListener(this)
        searchView.visibility = View.GONE
        btAddMaterial.text = "删除"
        // context!! throws if the fragment is not attached.
        progressDialog = ProgressDialog(context!!)
        worker = ProductionProcedureWorker(context!!)
        materialAdapter = UserMaterialAdapter(context!!)
        recyclerView.setAdapter(materialAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        recyclerView.setOnRefresh {
            loadData()
        }
    }

    internal fun loadData() {
        // With no order id set, no request is made and the callback never runs.
        if(orderId != null) {
            worker.loadBillData(orderId!!,callback)
        }
    }

    override fun onQuery(query: String) {
        this.query = query
        // The dialog shown here is dismissed by the callback when the worker reports back.
        progressDialog.show()
        loadData()
    }

    override fun onScanSearch() {

    }

    /**
     * Must be called before onActivityCreated for the first load to request anything.
     */
    fun setIds(orderId: Long?) {
        this.orderId = orderId
    }

    override fun onDestroy() {
        // Unbinds the worker before the fragment is destroyed.
        worker.unBind()
        super.onDestroy()
    }

}
