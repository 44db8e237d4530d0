/*
 * A dropdown popup listing customers that are loaded page by page through EnterprisesWorker, with
 * a search box. Picking an entry hands it to onSelectClientListener and closes the popup.
 * InnerListView binds the worker's single callback and starts the first refresh in its own init.
 * The outer init forces that by assigning it as popup content. Refresh, load-more, search and
 * clear all go through the worker, and destroy() unbinds it.
 */
package com.jaltero.modules.order.views

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.widget.PopupWindowCompat
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jaltero.ENTERPRISE_SUPPLIER
import com.jaltero.bean.CustomerItem
import com.jaltero.modules.comm.workers.EnterprisesWorker
import com.jaltero.modules.order.adapters.ClientAdpater
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.newcorepro.R
import com.jaltero.util.AppUtil
import kotlinx.android.synthetic.main.client_list_view.view.*
import java.util.concurrent.TimeUnit

class ClientsView(val context: Context, val type:Int) {

    internal val popupWindow:PopupWindow = PopupWindow(context)
    /**
     * It is lazy, but the outer init touches it at once, so the list is built and starts loading
     * when ClientsView is constructed.
     */
    private val clientListView: InnerListView by lazy { InnerListView(context,type) }
    var onSelectClientListener:((CustomerItem?)->Unit)? = null
    /**
     * This is an inner class so it can reach the outer popupWindow and onSelectClientListener.
     */
    inner class InnerListView(context: Context,type:Int): FrameLayout(context) {
        /**
         * For ENTERPRISE_SUPPLIER, allTitle gets a supplier-specific label; other types keep the
         * adapter's own.
         */
        internal val adapter: ClientAdpater by lazy { ClientAdpater(context).apply { if (type == ENTERPRISE_SUPPLIER) allTitle = "全部供应商" } }
        internal val worker :EnterprisesWorker by lazy { EnterprisesWorker(context, type) }
        /**
         * This one callback serves refresh, load-more and search. On page 0 the adapter is cleared
         * first, so a refresh replaces the list instead of appending. A page shorter than
         * PAGE_SIZE ends paging with no more data. It expects customers to be non-null on success
         * and error to be non-null on failure, or !! throws.
         */
        private val clientsCb ={success: Boolean, error: String?, customers: List<CustomerItem>? ->

            if(success){
                loading_view.visibility = View.GONE
                if(refresh_recycler_view.page == 0){
                    adapter.clear()
                }
                adapter.addAll(customers!!)
                if(customers.size < EnterprisesWorker.PAGE_SIZE){
                    refresh_recycler_view.endRefreshingWithNoMoreData()
                }else{
                    refresh_recycler_view.endRefreshingWithSuccess()
                }
            } else {
                // On failure, the retry action on loading_view triggers a full refresh, and the
                // refresh indicator is stopped.
                loading_view.fail(error!!) {
                    worker.refresh()
                }
                refresh_recycler_view.endRefreshingWithSuccess()
            }
        }

        init {
            LayoutInflater.from(context).inflate(R.layout.client_list_view,this)
            // The callback is bound before any request, so results from the refresh at the end of
            // init reach clientsCb.
            worker.bind(clientsCb)
            refresh_recycler_view.addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                    .sizeResId(R.dimen.line)
                    .colorResId(R.color.line).build())
            refresh_recycler_view
                    .setOnRefresh { worker.refresh() }
                    .setOnLoadData { worker.loadData() }

            refresh_recycler_view.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            // Any selection, including a null item, is forwarded and then closes the popup.
            adapter.onItemClickListener = { item ->
                onSelectClientListener?.invoke(item)
                popupWindow.dismiss()
            }

            RxTextView.afterTextChangeEvents(search_edit).subscribe {
                if(search_edit.text.length > 0){
                    clear_btn.visibility = View.VISIBLE
                }else{
                    clear_btn.visibility = View.GONE
                }
            }

            search_edit.setOnEditorActionListener (object: TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if(actionId == EditorInfo.IME_ACTION_SEARCH){
                        AppUtil.hideKeyboard(context,this@InnerListView)
                        refresh_recycler_view.beginRefreshing()
                        worker.search(search_edit.text.toString())
                    }
                    // It returns true for every action id, so non-search actions are consumed as
                    // well.
                    return true
                }
            })
            RxView.clicks(clear_btn)
                    .throttleFirst(1,TimeUnit.SECONDS)
                    .subscribe {
                        search_edit.setText("")
                        worker.search(null)
                    }

            // Tapping holder closes the popup.
            RxView.clicks(holder)
                    .throttleFirst(1,TimeUnit.SECONDS)
                    .subscribe {
                        popupWindow.dismiss()
                    }
            worker.refresh()
        }
        /**
         * This is called only through the outer destroy().
         */
        fun onDestroy() {
            worker.unBind()
        }
    }

    init {
        popupWindow.contentView = clientListView
        // ColorDrawable(0) is fully transparent and gives the popup a background alongside
        // isOutsideTouchable.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.width = WindowManager.LayoutParams.MATCH_PARENT
        popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
    }

    fun setOnDismissListener(l: PopupWindow.OnDismissListener){
        this.popupWindow.setOnDismissListener(l)
    }

    fun show(anchor: View) {
        this.popupWindow.showAsDropDown(anchor)
    }

    /**
     * This overload takes a gravity, so it goes through PopupWindowCompat.
     */
    fun show(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        PopupWindowCompat.showAsDropDown(this.popupWindow, anchor, xoff, yoff, gravity)
    }
    fun destroy() {
        clientListView.onDestroy()
    }
}
