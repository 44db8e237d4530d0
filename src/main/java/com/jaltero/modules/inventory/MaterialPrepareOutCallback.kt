/*
 * Handles the result of one page load for the material-preparation outbound list, writing straight
 * into the fragment's views and adapter. On success it dismisses the loading page, clears the
 * normal adapter for page 0, sets the refresh footer from the list size, appends the rows with
 * their unit map and updates the counter badge. On failure it offers a retry that calls
 * fragment.loadInfoList(), either from the full-screen loading page if it is still showing or from
 * a snackbar. Every path dereferences fragment.view with !!, so a call after the view is destroyed
 * throws.
 */
package com.jaltero.modules.inventory

import android.support.design.widget.Snackbar
import android.view.View

import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.newcorepro.R
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.widgets.RefreshRecyclerView

/**
 * Implements the six-argument function type, so an instance can be passed wherever that callback
 * lambda is expected; the arguments are success, error, page, list, unit map and counter.
 */
internal class MaterialPrepareOutCallback(val fragment: MaterialPrepareOutFragment)
    : (Boolean, String?, Int, List<CustomTaskBean<Record>>?, LinkedHashMap<String, UnitMapBean>?, Int) -> Unit {

    override fun invoke(success: Boolean, error: String?, page: Int, list: List<CustomTaskBean<Record>>?,
                        unitMap:LinkedHashMap<String, UnitMapBean>? , counter: Int) {
        // Runs before the branch, so the progress dialog closes on both success and failure.
        fragment.hideProgressDialog()
        if (success) {

            fragment.view!!.findViewById<LoadingPage>(R.id.loading_view)?.dismiss()

            // Page 0 is a first load or a refresh, so the old rows are dropped; any later page is
            // appended to them.
            if(page == 0){
                fragment.normalAdapter.clear()
            }

            // a full page of 30 means more data may follow
            if (list != null && list.size >= 30) {
                fragment.view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithSuccess()
            } else {
                fragment.view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithNoMoreData()
            }

            // A null list appends no rows, but the unit map is still passed to the adapter.
            fragment.normalAdapter.addAll(list ?: arrayListOf(),unitMap)

            // A counter of 0 or below hides the badge; a counter of 7 shows it with the text "7".
            if(counter <= 0) {
                fragment.mDotView?.visibility = View.GONE
            } else {
                fragment.mDotView?.visibility = View.VISIBLE
                fragment.mDotView?.text = counter.toString()
            }

        } else {
            // If the loading page is still visible, no list has been shown yet, so the error
            // replaces the whole screen and its retry restarts the progress before reloading.
            if(fragment.view!!.findViewById<LoadingPage>(R.id.loading_view)?.visibility == View.VISIBLE) {
                fragment.view!!.findViewById<LoadingPage>(R.id.loading_view).fail(error!!) {
                    fragment.view!!.findViewById<LoadingPage>(R.id.loading_view).startProgress()
                    fragment.loadInfoList()
                }
            } else {
                fragment.view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithFailed(error)
                // error!! requires a non-null message on failure; a null error throws here.
                Snackbar.make(fragment.view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)!!, error!!, Snackbar.LENGTH_LONG)
                        .setAction(com.jaltero.ncui.R.string.click_to_retry, View.OnClickListener {
                            fragment.view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).beginRefreshing()
                            fragment.loadInfoList()
                        }).show()
            }
        }
    }
}
