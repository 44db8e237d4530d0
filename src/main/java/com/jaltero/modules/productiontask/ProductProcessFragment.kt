/*
 * Shows a bill's productions in a horizontal list and a swipeable pager, and opens history and
 * procedure screens for the production on screen. setData stores the BillDetail, and refreshUi
 * pushes its productions to both adapters and the dot indicator. The page listener then keeps
 * currentProduction and mProductTaskList in step with the visible page. onActivityCreated builds
 * pageChangeListener before initView, because initView calls refreshUi, which uses the listener.
 * The lateinit adapters exist only after onActivityCreated, so setData must not run earlier.
 */
package com.jaltero.modules.productiontask

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.BillDetail
import com.jaltero.bean.ProcessTask
import com.jaltero.bean.Production
import com.jaltero.modules.BaseFragment
import com.jaltero.modules.productiontask.adapter.ProductionAdapter
import com.jaltero.modules.productiontask.adapter.ProductionPagerAdapter
import com.jaltero.modules.productiontask.entities.ProductTask
import com.jaltero.modules.productiontask.listener.ProductionPageListener
import com.jaltero.modules.productiontask.views.oderdetail.MyScrollView
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.production_process_fragment.*
import java.util.concurrent.TimeUnit

class ProductProcessFragment : BaseFragment() {

    private lateinit var adapter: ProductionAdapter
    private var currentProduction: Production? = null
    private var billDetailData: BillDetail? = null
    private lateinit var pagerAdapter: ProductionPagerAdapter
    private lateinit var pageChangeListener: ProductionPageListener
    private var mProductTaskList: List<ProductTask>? = null
    private var procedureIds: String? = null
    private var processingTask : ProcessTask? = null
    private var isHour : Int = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.production_process_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each selected page updates the fields only when the index is in range. With two
        // productions, position 2 leaves currentProduction as it was.
        pageChangeListener = object : ProductionPageListener(context!!, llDotContainer, viewDotIndicator) {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (billDetailData != null && (billDetailData?.bill?.productions?.size ?: 0) > position) {
                    currentProduction = billDetailData?.bill?.productions!![position]
                }
                // itemProgress is checked apart from productions, so the two lists may differ in
                // length and each is read only when long enough.
                if ((billDetailData?.itemProgress?.size ?: 0) > position) {
                    mProductTaskList = billDetailData?.itemProgress?.get(position)?.productTaskList
                }
            }
        }
        initView()
        initEvent()
        loadData()
    }

    private fun initEvent() {
        // throttleFirst keeps only the first click in each one-second window, so a quick double
        // tap opens one screen. The ids passed may be null before data arrives.
        RxView.clicks(btnOpenAssignWorkHistory).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            startActivity(AssignWorkHistoryActivity.newIntent(context!!, billDetailData?.bill?.id, currentProduction?.item?.id, billDetailData?.processing_task))
        }

        RxView.clicks(btnQcHistory).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            startActivity(QcHistoryActivity.newIntent(context!!, billDetailData?.bill?.id, currentProduction?.item?.id, billDetailData?.processing_task))
        }

        RxView.clicks(rlProcedureListLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (billDetailData?.bill == null) return@subscribe
            // The procedure list is started from the host activity, so its result goes to that
            // activity's onActivityResult under CODE_REQUEST_REFRESH. A null dueDate is sent as an
            // empty string.
            activity?.let {
                // Taps before bill data is set are ignored, because bill and
                // billDetailData are unwrapped with !!.
                it.startActivityForResult(ProcedureListActivity.newIntent(context!!, mProductTaskList, billDetailData?.processing_task, billDetailData?.bill?.useDateHour, billDetailData?.bill?.procedureSet?.id, billDetailData!!.bill!!.state, billDetailData!!.bill!!.id,billDetailData!!.bill!!.dueDate ?: ""), ProductionOrderDetailActivity.CODE_REQUEST_REFRESH)
            }
        }
        // Swipes reach pageChangeListener only after this registration.
        vpProductionList.addOnPageChangeListener(pageChangeListener)
    }

    fun setData(data: BillDetail?) {
        billDetailData = data
        if (billDetailData != null && billDetailData?.bill != null) {
            // When bill is present, the selection resets to the first production, or to null if
            // the list is empty, matching page 0 after refresh. If bill is null, the old selection
            // is kept.
            currentProduction = billDetailData?.bill?.productions?.firstOrNull()
        }
        refreshUi()
    }

    private fun refreshUi() {
        adapter.setData(billDetailData?.bill?.productions ?: listOf())
        pagerAdapter.setData(billDetailData?.bill?.productions ?: listOf())
        pageChangeListener.initPoint(billDetailData?.bill?.productions?.size ?: 0)
        // mProductTaskList resets to the first progress entry only when itemProgress is non-empty;
        // otherwise the earlier list stays.
        if ((billDetailData?.itemProgress ?: listOf()).isNotEmpty()) {
            mProductTaskList = billDetailData?.itemProgress?.get(0)?.productTaskList
        }
    }

    private fun initView() {
        scrollView.setScrollListener(object : MyScrollView.ScrollListener {
            override fun onScroll(scrollY: Int) {
            }
        })
        adapter = ProductionAdapter(context!!)

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvProductions.layoutManager = layoutManager
        rvProductions.adapter = adapter

        pagerAdapter = ProductionPagerAdapter(context!!)
        vpProductionList.adapter = pagerAdapter
        // With no data yet, this fills both adapters with empty lists and draws zero dots.
        refreshUi()
    }

    private fun loadData() {
    }
}
