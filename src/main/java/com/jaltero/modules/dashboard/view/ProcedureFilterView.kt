/*
 * Shows a drop-down popup where the user picks one procedure from a paged, searchable list and
 * reports the pick through a callback. The outer class owns the PopupWindow and the shared
 * selectedProcedure. The inner view reads and writes that selection directly. The inner view
 * inflates the layout, wires search, paging and buttons, and asks the worker for pages. Every
 * result comes back through the one callback it bound. Loading of page 0 starts as soon as the
 * view is built, and destroy unbinds that callback.
 */
package com.jaltero.modules.dashboard.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.widget.PopupWindowCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.PopupWindow

import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jaltero.modules.dashboard.adapters.ProcedureFilterAdapter
import com.jaltero.modules.dashboard.entities.ProcedureBean
import com.jaltero.modules.dashboard.workers.QualityReportWorker
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.newcorepro.R
import com.jaltero.util.AppUtil
import com.jaltero.util.ToastUtil

import kotlinx.android.synthetic.main.procurement_products_filter_view.view.*

import java.util.concurrent.TimeUnit

class ProcedureFilterView(val context: Context, val selected: ProcedureBean?, var isFirstIn: Boolean = true) {

    private val popupWindow = PopupWindow(context)
    private val filterView = InnerFilterView(context)
    /**
     * Shared selection, starting from the constructor argument; item taps, the reset button, show
     * and a first-page load with nothing selected all replace it.
     */
    var selectedProcedure: ProcedureBean? = selected
    /**
     * Receives the current selection, possibly null, after each successful load and when the OK
     * button is pressed.
     */
    var onSelectProductListener:((ProcedureBean?)->Unit)? = null
    var onQrScanClickListener:(()->Unit)? = null


    init {
        popupWindow.contentView = filterView
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With a non-null background, outside touches dismiss the popup; focusable lets the search
        // field receive keyboard input.
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Overwrites the selection with the argument, even null, and pushes it to the adapter so the
     * highlighted row matches; no data is reloaded.
     */
    fun show(anchor: View,selectedProcedure:ProcedureBean?) {
        this.selectedProcedure = selectedProcedure
        popupWindow.showAsDropDown(anchor)
        filterView.adapter.selectedProcedure = selectedProcedure
        filterView.adapter.notifyDataSetChanged()
    }

    /**
     * Unlike the other overload, this leaves the selection and adapter untouched.
     */
    fun show(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        PopupWindowCompat.showAsDropDown(popupWindow,anchor,xoff,yoff,gravity)
    }

    fun setOnDismissListener(l: PopupWindow.OnDismissListener) {
        popupWindow.setOnDismissListener(l)
    }

    /**
     * Unbinds the worker's callback so later results no longer reach this view.
     */
    fun destroy() {
        filterView.onDestroy()
    }
    fun search(query:String?){
        filterView.search(query)
    }
    inner class InnerFilterView(context: Context):FrameLayout(context) {

        val worker = QualityReportWorker(context)
        val adapter = ProcedureFilterAdapter(context)
        /**
         * Handles every load result. Page 0 clears the list and, when nothing is selected, picks
         * the first item: no selection plus products [A, B] selects A. The listener is then told
         * the selection before the rows are added, so it fires after each loaded page too.
         */
        private val productsCb = { success: Boolean, error: String?, products: List<ProcedureBean>? ->
            if (success) {
                loading_view.dismiss()
                if (refresh_recycler_view.page == 0) {
                    adapter.clear()
                    if (products != null && selectedProcedure == null && !products.isEmpty()){
                        selectedProcedure = products[0]
                    }
                }
                // A full page (30 items) means more data may follow
                if (products != null && products.size >= QualityReportWorker.PAGE_SIZE)
                    refresh_recycler_view.endRefreshingWithSuccess()
                else
                    refresh_recycler_view.endRefreshingWithNoMoreData()
                isFirstIn = false
                onSelectProductListener?.invoke(selectedProcedure)
                adapter.addAll(products,selectedProcedure)
            } else {
                // The retry reloads page 0 with the current search text; error!! requires failures
                // to carry a message.
                loading_view.fail(error!!) { worker.loadProcedure(0, search_edit.text.toString()) }
                refresh_recycler_view.endRefreshingWithSuccess()
                ToastUtil.show(context, error)
            }
        }

        init {
            LayoutInflater.from(context).inflate(R.layout.procurement_products_filter_view, this)
            // qr_btn starts hidden, so its click handler below stays idle unless the button is
            // shown again.
            action_bottom.visibility = View.GONE
            qr_btn.visibility = View.GONE
            search_edit.hint = "搜索工序名称"
            // Bound before the first load so that result reaches productsCb.
            worker.bind(productsCb)
            refresh_recycler_view.addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                    .sizeResId(R.dimen.line)
                    .colorResId(R.color.line)
                    .build())
            adapter.setItemClickListener { it ->
                when (it) {
                    is ProcedureFilterAdapter.ProcedureItemSelected -> {
                        // Identity check skips a redraw when the already selected object is tapped
                        // again.
                        if (selectedProcedure !== it.procedureBean) {
                            selectedProcedure = it.procedureBean
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            // Pull-to-refresh reloads page 0; load-more requests the page index the list supplies,
            // both using the current search text.
            refresh_recycler_view.setOnRefresh {
                worker.loadProcedure(0,search_edit.text.toString())
            }.setOnLoadData { page ->
                val s = search_edit.text.toString()
                worker.loadProcedure(page,s)
            }
            refresh_recycler_view.adapter = adapter
            RxTextView.afterTextChangeEvents(search_edit).subscribe {
                if (search_edit.text.isNotEmpty()) clear_btn.visibility = View.VISIBLE else clear_btn.visibility = View.GONE
            }
            // Returns true for every action id, so all editor actions count as handled.
            search_edit.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtil.hideKeyboard(context, this@InnerFilterView)
                    refresh_recycler_view.beginRefreshing()
                    worker.loadProcedure(0, search_edit.text.toString())
                }
                true
            }
            // throttleFirst passes only the first click in each one-second window, here and in the
            // handlers below.
            RxView.clicks(clear_btn).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                search_edit.setText("")
            }
            // Dismisses without invoking onSelectProductListener, so a tapped item stays in
            // selectedProcedure but is not reported.
            RxView.clicks(holder).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                AppUtil.hideKeyboard(context, this@InnerFilterView)
                popupWindow.dismiss()
            }
            // Only clears the selection locally; the listener hears of it on OK or the next load.
            RxView.clicks(products_reset_btn).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                selectedProcedure = null
                adapter.selectedProcedure = selectedProcedure
                adapter.notifyDataSetChanged()
            }
            RxView.clicks(products_ok_btn).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                onSelectProductListener?.invoke(selectedProcedure)
                AppUtil.hideKeyboard(context, this@InnerFilterView)
                popupWindow.dismiss()
            }
            RxView.clicks(qr_btn).throttleFirst(1,TimeUnit.SECONDS).subscribe {
                popupWindow.dismiss()
                onQrScanClickListener?.invoke()
            }
            // Initial load passes no query argument.
            worker.loadProcedure(0)
        }

        fun onDestroy() {
            worker.unBind()
        }

        /**
         * The refresh indicator starts before page 0 is requested for the query. The text is then
         * written into the field so later refreshes and paging reuse that query and the clear
         * button updates.
         */
        fun search(query:String?) {
            refresh_recycler_view.beginRefreshing()
            worker.loadProcedure(0,query)
            search_edit.setText(query)
        }
    }
}
