/*
 * Shows a paged, searchable list of supplier products as selectable materials for a production
 * procedure, and submits the chosen ones. onActivityCreated sets up the views and workers, binds
 * one callback to SupplierProductWorker and requests page 0. That callback handles each result: it
 * clears the adapter on page 0, sets the list's paging end state, formats the items and drops any
 * whose id is already in assembleList. onQuery and setAttrisParams use the lateinit dialog and
 * worker, so they need onActivityCreated to have run first; setIds supplies the ids and the
 * exclusion list.
 */
package com.jaltero.modules.productiontask

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.jaltero.bean.Assemble
import com.jaltero.bean.SupplierProduct
import com.jaltero.modules.comm.workers.SupplierProductWorker
import com.jaltero.modules.productiontask.adapter.UserMaterialAdapter
import com.jaltero.modules.productiontask.entities.CustomProductionInfo
import com.jaltero.modules.productiontask.worker.ProductionProcedureWorker
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.newcorepro.R
import com.jaltero.widgets.ProgressDialog
import com.jaltero.widgets.RefreshRecyclerView
import com.jaltero.widgets.SearchLayout

class MaterialListsFragment : Fragment(), SearchLayout.OnSearchListener {
    private lateinit var progressDialog: ProgressDialog
    private lateinit var worker: SupplierProductWorker
    private var query = ""
    private lateinit var materialAdapter: UserMaterialAdapter

    private lateinit var productWorker: ProductionProcedureWorker

    private var procedureId: Long? = null
    private var billId: Long? = null
    private var assembleList: ArrayList<Assemble>? = null

    /**
     * The dialog is dismissed before anything else so it closes on success and failure alike; the
     * null-view return stops view lookups after the fragment's view is gone.
     */
    private var callback = callback@{ success: Boolean, msg: String?, data: SupplierProduct? ->
        progressDialog.dismiss()
        if (view == null) return@callback
        if (success) {
            if (view!!.findViewById<LoadingPage>(R.id.loadingView).visibility == View.VISIBLE) {
                view!!.findViewById<LoadingPage>(R.id.loadingView).visibility = View.GONE
            }
            // Page 0 means a refresh, search or first load, so the old rows are cleared rather
            // than kept.
            if (view!!.findViewById<RefreshRecyclerView>(R.id.recyclerView).page == 0) {
                //  第一页先清空
                materialAdapter.clear()
            }
            val count = data?.items?.size ?: 0
            // A short page marks the end of the data; if PAGE_SIZE were 20, 7 items would stop
            // further loading, while exactly 20 would allow another page request.
            if (count < SupplierProductWorker.PAGE_SIZE)
                view!!.findViewById<RefreshRecyclerView>(R.id.recyclerView).endRefreshingWithNoMoreData()
            else
                view!!.findViewById<RefreshRecyclerView>(R.id.recyclerView).endRefreshingWithSuccess()

            // 执行数据格式化
            val calAssembles = worker.formatData(data?.items)
            val addAssembles = ArrayList<CustomProductionInfo>()
            // With no existing assemblies every formatted item is offered; otherwise each item is
            // compared by id against every assembly, so if existing ids are {5} and the page holds
            // ids 4, 5, 6, only 4 and 6 are added.
            if (assembleList == null || assembleList!!.isEmpty()) {     // 首次添加
                addAssembles.addAll(calAssembles)
            } else {    // 非首次添加
                // 过滤已添加的原材料
                ((0 until calAssembles.size)).forEach { i ->
                    var isHad = false
                    (0 until assembleList!!.size).forEach {
                        val item = assembleList!![it].item
                        if (item.id == calAssembles[i].sourceData.id) {
                            isHad = true
                            return@forEach
                        }
                    }
                    if (!isHad) addAssembles.add(calAssembles[i])
                }
            }

            materialAdapter.data = addAssembles


        } else {
            // A still-visible loading page means no load has succeeded yet, so the failure
            // replaces the whole page with a retry; later failures use a Snackbar instead. Both
            // fall back to a default message when msg is null, and both retry by reloading page 0.
            if (view!!.findViewById<LoadingPage>(R.id.loadingView).visibility == View.VISIBLE) {
                view!!.findViewById<LoadingPage>(R.id.loadingView).fail(
                        msg
                                ?: "获取数据失败，请稍后再试"
                ) {
                    worker.loadData(0)
                }
            } else {
                Snackbar.make(view!!,
                        msg
                                ?: "获取数据失败，请稍后再试",
                        Snackbar.LENGTH_LONG
                )
                        .setAction(com.jaltero.ncui.R.string.click_to_retry) {
                            worker.loadData(0)
                        }
                        .show()
            }
        }

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initView must run first because it creates the workers and dialog that initEvent and
        // loadData use.
        initView()
        initEvent()

        worker.loadData(0)
    }

    private fun initEvent() {
        DelayClick(view!!.findViewById<Button>(R.id.btAddMaterial)).onClick {
            // 提交选中的原材料
            progressDialog.show()
            // procedureId and billId stay null unless setIds was called; the dialog is closed in
            // the completion lambda.
            productWorker.addMaterials(procedureId, billId, materialAdapter.selectedData) { progressDialog.dismiss() }
        }
    }

    private fun initView() {
        view!!.findViewById<SearchLayout>(R.id.searchView).setHintText("搜索产品名称、编码")
        view!!.findViewById<SearchLayout>(R.id.searchView).setOnSearchListener(this)
        progressDialog = ProgressDialog(context!!)
        worker = SupplierProductWorker(context!!)
        productWorker = ProductionProcedureWorker(context!!)
        materialAdapter = UserMaterialAdapter(context!!)
        // Binding before the first loadData gives the initial result a receiver.
        worker.bind(this.callback)
        view!!.findViewById<RefreshRecyclerView>(R.id.recyclerView)
                .setAdapter(materialAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        view!!.findViewById<RefreshRecyclerView>(R.id.recyclerView).beginRefreshing() // 开启刷新
        //  下拉刷新
        view!!.findViewById<RefreshRecyclerView>(R.id.recyclerView)
                .setOnRefresh {
                    // Pull-to-refresh always restarts from page 0, which makes the callback clear
                    // the adapter.
                    worker.loadData(0)
                }
                .setOnLoadData { page ->
                    worker.loadData(page)
                }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.material_list_fragment, container, false)
    }

    companion object {
        fun newInstance(): MaterialListsFragment {
            return MaterialListsFragment()
        }
    }

    override fun onQuery(query: String) {
        this.query = query
        progressDialog.show()
        // The query is stored, but the search itself goes through the worker, and its result
        // arrives in the bound callback.
        worker.search(query)
    }

    override fun onScanSearch() {
    }

    override fun onDestroy() {
        // Unbinding both workers keeps their callbacks from reaching this fragment after it is
        // destroyed.
        worker.unBind()
        productWorker.unBind()
        super.onDestroy()
    }

    fun setIds(procedureId: Long?, billId: Long?, assembleList: ArrayList<Assemble>?) {
        this.procedureId = procedureId
        this.billId = billId
        // assembleList is read only by the callback's filter; when it is null or empty, every item
        // is shown.
        this.assembleList = assembleList
    }

    fun setAttrisParams(type: Int?, categoryId: Long?, attrParam: String?) {
        progressDialog.show()
        worker.attrsFilter(type, categoryId, attrParam)
    }
}
