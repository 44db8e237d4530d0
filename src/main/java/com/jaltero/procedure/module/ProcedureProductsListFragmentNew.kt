/*
 * Shows a procedure's tasks in a paged list under a filter bar and opens the screens for each row.
 * onAttach creates the ProcedureTasksWorker with the procedureId argument. onActivityCreated wires
 * the list, the filter adapter and the worker's callbacks, then loads the procedure choices and
 * the procedure's attributes. The attributes callback tells the host the share status, fills the
 * filter bar and refreshes, and the products callback puts each page into the adapter. A filter
 * change either refreshes or, for a different procedure, re-inits the worker and reloads the
 * attributes, which then refresh.
 */
package com.jaltero.procedure.module

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jaltero.modules.procedure.entities.ProcedureEntity
import com.jaltero.ncui.attrbubbleview.AttrBubbleView
import com.jaltero.ncui.attrbubbleview.darkBackground
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.module.adapter.ProcedureProductionAdapter
import com.jaltero.procedure.module.adapter.ProcedureTabFilterAdapter
import com.jaltero.procedure.module.entities.ProcedureTaskItem
import com.jaltero.procedure.module.worker.ProcedureTasksWorker
import kotlinx.android.synthetic.main.pd_fragment_procedure_products.view.*
import java.math.BigDecimal

/**
 * The product tab of the procedure task hub: the procedure's tasks, PAGE_SIZE a page,
 * under a filter bar (procedure, report status, division status when the user may divide, dates).
 * Picking another procedure tells the hub (ISelectProduct) and reloads what the user may do there;
 * rows open the task (ProcessDetailsActivity), its reports, its repairs, its attributes.
 */
class ProcedureProductsListFragmentNew : Fragment(), ProcedureProductionAdapter.OnAdapterActionListener {

    /**
     * Implemented by the hosting activity, which receives here the id of each newly picked
     * procedure.
     */
    interface ISelectProduct {
        fun onSelectProduct(production: Long)
    }

    companion object {
        /**
         * Request code for the screens opened for a result from a row; their return reloads the
         * list.
         */
        const val REFRESH_REQUEST = 4

        fun newInstance(procedureId: Long) = ProcedureProductsListFragmentNew().apply {
            arguments = Bundle().apply { putLong("procedureId", procedureId) }
        }
    }

    /**
     * Public so the host can read the filter the worker holds. It is set in onAttach, so it can be
     * used only once the fragment is attached.
     */
    lateinit var mWorker: ProcedureTasksWorker
    private lateinit var mAdapter: ProcedureProductionAdapter
    private lateinit var mFilterAdapter: ProcedureTabFilterAdapter
    private var onLoadShareStatus: ((Int) -> Unit)? = null

    /** Called with the procedure's shareAssignee (1 = the user may divide its tasks) each time it loads. */
    fun setOnLoadShareStatus(cb: (Int) -> Unit) {
        onLoadShareStatus = cb
    }

    fun getShareAssigneeStatus() = mWorker.canAssign

    /** The filter now set: report status, date range (seconds), division status, tasks loaded. */
    fun getFilterParams(cb: (Int, Pair<String, String>?, Int, Int) -> Unit) =
            cb(mWorker.status, mWorker.dataPairw, mWorker.shareStatus, mWorker.itemCount)

    override fun onAttach(context: android.content.Context?) {
        super.onAttach(context)
        mWorker = ProcedureTasksWorker(context!!)
        mWorker.initParam(arguments?.getLong("procedureId") ?: 0L)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.pd_fragment_procedure_products, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val root = view!!
        mAdapter = ProcedureProductionAdapter(context!!)
        mAdapter.onActionListener = this
        root.productsList.setAdapter(mAdapter)
        // Pull-to-refresh always loads page 0, while load-more passes the page index the list
        // supplies.
        root.productsList.setOnRefresh { mWorker.loadProducts(0) }.setOnLoadData { mWorker.loadProducts(it) }

        mFilterAdapter = ProcedureTabFilterAdapter(context!!).subscribe {
            mWorker.status = it.processStatus ?: 0
            mWorker.shareStatus = it.assignStatus ?: 0
            mWorker.dataPairw = it.datePair
            mWorker.dateStatusw = it.dateStatus ?: 0
            val id = it.production?.id ?: 0L
            // Only picking a different procedure switches the worker; a null production or the
            // same id just refreshes with the new filter. The "全部" entry has id 0, so picking it
            // re-inits the worker with 0 unless the worker already holds 0.
            if (it.production != null && id != mWorker.procedureId) {
                mWorker.initParam(id)
                (activity as? ISelectProduct)?.onSelectProduct(id)
                // No refresh here, because the attributes callback refreshes once the procedure's
                // permissions are known.
                mWorker.loadAttributes()
            } else {
                refresh()
            }
        }
        mFilterAdapter.setProcedureId(mWorker.procedureId)
        mWorker.setAttributesCb { _, _ ->
            onLoadShareStatus?.invoke(mWorker.shareAssignee)
            mFilterAdapter.update(mWorker.canAssign, mWorker.dataPairw, mWorker.dateStatusw, mWorker.procedureId,
                    mWorker.status, mWorker.shareStatus)
            // The filter bar gets its adapter only after the first attributes load, so it stays
            // empty until then.
            root.productsTabFilter.adapter = mFilterAdapter
            refresh()
        }
        mWorker.setProductsCb { ok, msg, tasks ->
            if (!ok) {
                root.productsList.endRefreshing()
                showToast(context!!, "$msg")
                return@setProductsCb
            }
            // Page 0 replaces the rows, and later pages are appended to them.
            if (root.productsList.page == 0) mAdapter.clear()
            val list = tasks?.productsPSecInfos.orEmpty()
            mAdapter.addAll(list)
            // A page shorter than PAGE_SIZE, including an empty one, ends load-more.
            if (list.size < ProcedureTasksWorker.PAGE_SIZE) root.productsList.endRefreshingWithNoMoreData()
            else root.productsList.endRefreshing()
            root.tvProductsEmpty.visibility = if (mAdapter.itemCount == 0) View.VISIBLE else View.GONE
        }
        mWorker.loadProductionList({
            // An entry with id 0 goes first, so the user can choose all procedures.
            it.add(0, ProcedureEntity(0, "全部", BigDecimal.ZERO))
            mFilterAdapter.mProductionList = it
            mFilterAdapter.notifyDataSetChanged()
        }, {
            showToast(context!!, "获取工序列表失败")
        })
        mWorker.loadAttributes()
    }

    private fun refresh() {
        view?.productsList?.beginRefreshing()
        mWorker.loadProducts(0)
    }

    /**
     * Any result code triggers a refresh, RESULT_OK or not.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // a report or a deleted report changes the quantities
        if (requestCode == REFRESH_REQUEST) refresh()
    }

    override fun onItemClick(value: ProcedureTaskItem) {
        startActivityForResult(ProcessDetailsActivity.newIntentN(context!!, value.productsPSectionId, value.productionOrderId, value.itemId), REFRESH_REQUEST)
    }

    override fun onItemLongClick(value: ProcedureTaskItem) {}

    override fun onDispatchBtnClick(value: ProcedureTaskItem) {
        // Opens the same screen as a row click, but with showReport true so the report form takes
        // focus.
        startActivityForResult(ProcessDetailsActivity.newIntentN(context!!, value.productsPSectionId, value.productionOrderId, value.itemId, true), REFRESH_REQUEST)
    }

    override fun onRecordClick(value: ProcedureTaskItem) {
        // The unit passed is the item's punit when it is not blank, else its unit, else an empty
        // string.
        startActivityForResult(ProcessTaskHistoryActivity.newIntent(context!!, value.productsPSectionId, value.item?.punit?.takeIf { it.isNotBlank() } ?: value.item?.unit ?: "", 0, false), REFRESH_REQUEST)
    }

    override fun onReworkClick(value: ProcedureTaskItem) {
        // Started without a result, so returning from repairs does not reload the list.
        startActivity(RepairTasksActivity.newIntent(context!!, value.productsPSectionId, value.porderNumber))
    }

    override fun onMoreAttrsClick(itemAttribute: LinkedHashMap<String, String>, anchorView: View) {
        AttrBubbleView(context!!).darkBackground(context!!).show(anchorView, itemAttribute)
    }

    override fun onDestroy() {
        // Cancels the worker's pending loads before the fragment goes.
        mWorker.cancel()
        super.onDestroy()
    }
}
