/*
 * Handles the result of one page load for the polymerized task list, updating the same fragment
 * views as the normal list but using polymerizedAdapter. Success and failure follow the same path
 * as the normal-list callback, with two differences: it does not hide the progress dialog, and it
 * has no unit map. Both retry paths call the worker's getPolymerizationTaskList directly, always
 * at page 0, with the fragment's bill number, procedure ids and item code. Every path dereferences
 * fragment.view with !!, so a call after the view is destroyed throws.
 */
package com.jaltero.modules.inventory

import android.support.design.widget.Snackbar
import android.view.View

import com.jaltero.modules.inventory.entities.PolyTaskBean
import com.jaltero.newcorepro.R
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.widgets.RefreshRecyclerView

internal class MaterialPrepareOutPolymerizeCallback(private val fragment: MaterialPrepareOutFragment)
    : (Boolean,String?,Int,List<PolyTaskBean>?, Int) -> Unit {

    /**
     * The parameter order is success, error, page, list, counter; unlike the normal-list callback,
     * this one has no unit-map argument.
     */
    override fun invoke(success: Boolean, error: String?, page: Int, list: List<PolyTaskBean>?, counter: Int) {
        if (success) {

            fragment.view!!.findViewById<LoadingPage>(R.id.loading_view)?.dismiss()

            // Page 0 replaces the polymerized rows; later pages append to them.
            if (page == 0) {
                fragment.polymerizedAdapter.clear()
            }

            // a full page of 30 means more data may follow
            if (list != null && list.size >= 30) {
                fragment.view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithSuccess()
            } else {
                fragment.view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithNoMoreData()
            }

            fragment.polymerizedAdapter.addAll(list ?: arrayListOf())

            // The badge is shared with the normal list, so whichever callback runs last sets its
            // value; a counter of 0 or below hides it.
            if (counter <= 0) {
                fragment.mDotView?.visibility = View.GONE
            } else {
                fragment.mDotView?.visibility = View.VISIBLE
                fragment.mDotView?.text = counter.toString()
            }

        } else {

            if(fragment.view!!.findViewById<LoadingPage>(R.id.loading_view)?.visibility == View.VISIBLE) {
                fragment.view!!.findViewById<LoadingPage>(R.id.loading_view).fail(error!!) {
                    fragment.view!!.findViewById<LoadingPage>(R.id.loading_view).startProgress()
                    // A retry always starts again from page 0, so a successful reload also clears
                    // the adapter.
                    fragment.materialPreparationWorker.getPolymerizationTaskList(0, fragment.billNumber,
                            fragment.procedureIds, fragment.itemCode)
                }
            } else {
                fragment.view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithFailed(error)
                // error!! requires a non-null message on failure; a null error throws here.
                Snackbar.make(fragment.view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)!!, error!!, Snackbar.LENGTH_LONG)
                        .setAction(com.jaltero.ncui.R.string.click_to_retry, View.OnClickListener {
                            fragment.view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.beginRefreshing()
                            fragment.materialPreparationWorker.getPolymerizationTaskList(0, fragment.billNumber,
                                    fragment.procedureIds, fragment.itemCode)
                        }).show()
            }
        }
    }
}
