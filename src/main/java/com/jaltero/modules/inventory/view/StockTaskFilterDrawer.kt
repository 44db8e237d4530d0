/*
 * Provides a side-drawer filter panel for stock tasks. updateFilterView must run first: it sets
 * the task type and picks the listener for that type. Submitting the search box asks
 * mInventoryWorker for filter options for that type. The reply arrives through mListDataCallBack
 * and fills either a supplier list or a three-column process grid. Confirm passes the current
 * selection to the listener and closes the drawer, and mIsFilterViewShow makes replies that arrive
 * after confirm be ignored.
 */
package com.jaltero.modules.inventory.view

import android.annotation.SuppressLint
import android.content.Context
import android.support.design.internal.ScrimInsetsFrameLayout
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.modules.inventory.adapters.StockTaskFilterProcessAdapter
import com.jaltero.modules.inventory.adapters.StockTaskFilterSupplierAdapter
import com.jaltero.modules.inventory.entities.FilterHistoryBean
import com.jaltero.modules.inventory.entities.StockTaskFilterBean
import com.jaltero.modules.inventory.entities.StockTaskFilterItemBean
import com.jaltero.modules.inventory.workers.InventoryTaskWorker
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.newcorepro.R
import com.jaltero.util.AppUtil
import com.jaltero.util.ToastUtil

import java.util.concurrent.TimeUnit

class StockTaskFilterDrawer : ScrimInsetsFrameLayout{

    /**
     * All three constructors run the same setup, so a change to the inflation or wiring has to be
     * made in each of them.
     */
    @SuppressLint("RestrictedApi")
    constructor(context: Context?) : super(context){
        LayoutInflater.from(context).inflate(R.layout.stock_task_filter_drawer, this)
        findViewById<RecyclerView>(R.id.stock_task_filter_drawer_factory_recycler_view).layoutManager = LinearLayoutManager(context)
        // The lazy adapter is created on this first access, from the context the superclass
        // constructor has already stored.
        findViewById<RecyclerView>(R.id.stock_task_filter_drawer_factory_recycler_view).adapter = mSupplierAdapter
        // Process options are laid out three per row, while supplier options use a single-column
        // list.
        findViewById<RecyclerView>(R.id.stock_task_filter_drawer_process_recycler_view).layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.stock_task_filter_drawer_process_recycler_view).adapter = mProcessAdapter
        findViewById<SearchView>(R.id.stock_task_filter_drawer_factory_search).setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                // A null or blank query sends no request, but the keyboard is still hidden;
                // returning true marks the submit as handled.
                if (!query.isNullOrBlank()) {
                    requestFilterData(query)
                }
                AppUtil.hideKeyboard(context, findViewById<SearchView>(R.id.stock_task_filter_drawer_factory_search))
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Returning false means typing alone never triggers a request; only a submit does.
                return false
            }
        })
        // After a tap is accepted, further taps within one second are dropped, so a quick double
        // tap cannot call the listener twice.
        RxView.clicks(findViewById(R.id.stock_task_filter_drawer_btn_confirm))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    confirm()
                }
        RxView.clicks(findViewById(R.id.stock_task_filter_drawer_btn_reset))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    reset()
                }
    }

    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        LayoutInflater.from(context).inflate(R.layout.stock_task_filter_drawer, this)
        findViewById<RecyclerView>(R.id.stock_task_filter_drawer_factory_recycler_view).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.stock_task_filter_drawer_factory_recycler_view).adapter = mSupplierAdapter
        findViewById<RecyclerView>(R.id.stock_task_filter_drawer_process_recycler_view).layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.stock_task_filter_drawer_process_recycler_view).adapter = mProcessAdapter
        findViewById<SearchView>(R.id.stock_task_filter_drawer_factory_search).setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (!query.isNullOrBlank()) {
                    requestFilterData(query)
                }
                AppUtil.hideKeyboard(context, findViewById<SearchView>(R.id.stock_task_filter_drawer_factory_search))
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })
        RxView.clicks(findViewById(R.id.stock_task_filter_drawer_btn_confirm))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    confirm()
                }
        RxView.clicks(findViewById(R.id.stock_task_filter_drawer_btn_reset))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    reset()
                }
    }

    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(context).inflate(R.layout.stock_task_filter_drawer, this)
        findViewById<RecyclerView>(R.id.stock_task_filter_drawer_factory_recycler_view).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.stock_task_filter_drawer_factory_recycler_view).adapter = mSupplierAdapter
        findViewById<RecyclerView>(R.id.stock_task_filter_drawer_process_recycler_view).layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.stock_task_filter_drawer_process_recycler_view).adapter = mProcessAdapter
        findViewById<SearchView>(R.id.stock_task_filter_drawer_factory_search).setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (!query.isNullOrBlank()) {
                    requestFilterData(query)
                }
                AppUtil.hideKeyboard(context, findViewById<SearchView>(R.id.stock_task_filter_drawer_factory_search))
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })
        RxView.clicks(findViewById(R.id.stock_task_filter_drawer_btn_confirm))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    confirm()
                }
        RxView.clicks(findViewById(R.id.stock_task_filter_drawer_btn_reset))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    reset()
                }
    }

    /**
     * Stays empty until updateFilterView maps a position to a type; setData, confirm and reset all
     * branch on it.
     */
    private var mType: String = ""
    /**
     * Holds one confirm listener per type; once a type has a stored listener, later callbacks for
     * that type do not replace it.
     */
    private val mDataMap = HashMap<String, (type: String, supplier: StockTaskFilterItemBean?, processList: ArrayList<StockTaskFilterItemBean>?) -> Unit>()
    private val mHisDataMap = HashMap<String, FilterHistoryBean>()
    private var mConfirmListener: ((type: String, supplier: StockTaskFilterItemBean?, processList: ArrayList<StockTaskFilterItemBean>?) -> Unit)? = null
    var mInventoryWorker: InventoryTaskWorker? = null
    /**
     * Set to true when a request is sent and to false on confirm; mListDataCallBack only acts
     * while it is true.
     */
    internal var mIsFilterViewShow = false
    private val mSupplierAdapter by lazy {
        StockTaskFilterSupplierAdapter(context)
    }
    private val mProcessAdapter by lazy {
        StockTaskFilterProcessAdapter(context)
    }

    /**
     * Maps a tab position to a type, sets the search hint for that type and chooses the listener
     * that confirm will call.
     */
    fun updateFilterView(position: Int, callBack: ((type: String, supplier: StockTaskFilterItemBean?, processList: ArrayList<StockTaskFilterItemBean>?) -> Unit)?){
        mType = getTypeFromPosition(position)
        // ORDER and SALES_RETURN share one hint, PURCHASE_RETURN has its own, and every other type
        // gets an empty hint.
        findViewById<SearchView>(R.id.stock_task_filter_drawer_factory_search).queryHint = when (mType) {
            "SALES_RETURN" -> "搜索客户名称"
            "ORDER" -> "搜索客户名称"
            "PURCHASE_RETURN" -> "搜索供应商"
            else -> ""
        }
        // For example, a first call for position 0 with callback A stores A under ORDER. A later
        // call for position 0 with callback B still makes A the active listener.
        if (callBack != null && mDataMap.containsKey(mType) && mDataMap[mType] != null){
            mConfirmListener = mDataMap[mType]
        }else{
            mConfirmListener = callBack
            mDataMap[mType] = callBack!!
        }
    }

    /**
     * Shows the loading view and marks the drawer as waiting for data. The worker's reply comes
     * back through mListDataCallBack; if mInventoryWorker is null, no request is sent.
     */
    fun requestFilterData(query: String?){
        findViewById<LoadingPage>(R.id.loadingView)?.visibility = View.VISIBLE
        mIsFilterViewShow = true
        mInventoryWorker?.getFilterData(query, mType, mListDataCallBack)
    }

    /**
     * Only MATERIAL_REQUIREMENT shows the process grid and hides the supplier section; every other
     * type does the reverse. The supplier adapter also receives the type, the same key that
     * confirm and reset pass to it.
     */
    internal fun setData(data: List<StockTaskFilterItemBean>){
        if (mType == "MATERIAL_REQUIREMENT"){
            findViewById<LinearLayout>(R.id.stock_task_filter_drawer_factory_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.stock_task_filter_drawer_process_layout).visibility = View.VISIBLE
            mProcessAdapter.setData(data)
        }else{
            findViewById<LinearLayout>(R.id.stock_task_filter_drawer_factory_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.stock_task_filter_drawer_process_layout).visibility = View.GONE
            mSupplierAdapter.setData(mType, data)
        }
    }

    /**
     * A false isShow shows a failure toast, but the loader is still dismissed and the list is
     * still refreshed. A null result becomes an empty list, which clears the options on screen.
     */
    private val mListDataCallBack = { isShow: Boolean, result: StockTaskFilterBean? , errMsg: String ->
        if (mIsFilterViewShow) {
            if (!isShow) {
                ToastUtil.show(context, "获取数据失败，请稍后重试")
            }
            findViewById<LoadingPage>(R.id.loadingView)?.dismiss()
            setData(result?.data ?: emptyList())
        }
    }

    /**
     * For MATERIAL_REQUIREMENT the listener receives only the selected processes and a null
     * supplier; for other types it receives the supplier and a null list. If no listener is set,
     * nothing is reported, but the drawer still closes.
     */
    private fun confirm(){
        if (mType == "MATERIAL_REQUIREMENT"){
            mConfirmListener?.invoke(mType, null, mProcessAdapter.getSelectedProcess())
        }else{
            mConfirmListener?.invoke(mType, mSupplierAdapter.getSupplier(mType), null)
        }
        // Clearing the flag makes any reply still in flight be ignored instead of redrawing a
        // drawer that is closing.
        mIsFilterViewShow = false
        // The drawer is closed only when its direct parent is a DrawerLayout, and only on the END
        // edge.
        if (parent != null && parent is DrawerLayout){
            (parent as DrawerLayout).closeDrawer(Gravity.END)
        }
    }

    /**
     * Clears the selection in the adapter that matches the current type. It does not notify the
     * listener or close the drawer.
     */
    private fun reset(){
        if (mType == "MATERIAL_REQUIREMENT"){
            mProcessAdapter.reset()
        }else{
            mSupplierAdapter.reset(mType)
        }
    }

    /**
     * Positions 17 and 18 both map to WIP_OUT. Any other position not listed, such as 8 to 16 or a
     * negative value, falls back to ORDER. For example, position 3 gives MATERIAL_REQUIREMENT,
     * which switches setData, confirm and reset to the process grid.
     */
    private fun getTypeFromPosition(position: Int): String{
        return when (position) {
            0 -> "ORDER"
            1 -> "PURCHASE"
            2 -> "PRODUCTION"
            3 -> "MATERIAL_REQUIREMENT"
            4 -> "MATERIAL_RETURN"
            5 -> "SALES_RETURN"
            6 -> "PURCHASE_RETURN"
            7 -> "PURCHASE_QC_TASK"
            17 -> "WIP_OUT"
            18 -> "WIP_OUT"
            else -> "ORDER"
        }
    }

}
