/*
 * Shows staff grouped under BillGroupStaff entries in an expandable RecyclerView.
 * BillStaffsAdapter is wrapped by a RecyclerViewExpandableItemManager. The data list, selected ids
 * and origin ids may each arrive before the view exists. Every setter keeps its value in a field
 * and forwards it to the adapter only when view is non-null. onActivityCreated then replays
 * whatever was stored. Picks are reported through onSelectListener and read back with
 * getSelectStaffs.
 */
package com.jaltero.modules.comm

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import com.jaltero.bean.Staff
import com.jaltero.modules.comm.adapters.BillStaffsAdapter
import com.jaltero.modules.comm.entities.BillGroupStaff
import com.jaltero.newcorepro.R

import kotlinx.android.synthetic.main.fragment_bill_staffs.*

class BillStaffsFragment : Fragment() {
    var onSelectListener: ((List<Staff>) -> Unit)? = null

    // Built with null as its saved state, so no earlier expand state is restored into it here.
    private val expandableItemManager = RecyclerViewExpandableItemManager(null)
    private val adapter: BillStaffsAdapter by lazy { BillStaffsAdapter(context!!, expandableItemManager) }
    private var staffsList: List<BillGroupStaff>? = null
    private var selectStaffIds: List<Long>? = null
    private var originStaffIds: List<Long>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bill_staffs, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recycler_view.layoutManager = LinearLayoutManager(context!!)
        // Copied once, so a listener assigned after onActivityCreated never reaches the adapter.
        adapter.onSelectListener = onSelectListener
        // The RecyclerView gets the wrapper, not the adapter itself. Group and child positions are
        // translated by the expandable manager.
        recycler_view.adapter = expandableItemManager.createWrappedAdapter(adapter)
        recycler_view.itemAnimator = RefactoredDefaultItemAnimator()
        recycler_view.setHasFixedSize(false)
        expandableItemManager.attachRecyclerView(recycler_view)
        // Replays data stored by setData. A null or empty list only shows empty_text and passes
        // nothing to the adapter.
        if (staffsList != null) {
            if (!staffsList!!.isEmpty()) {
                empty_text.visibility = View.GONE
                adapter.setData(staffsList!!)
            } else {
                empty_text.visibility = View.VISIBLE
            }
        } else {
            empty_text.visibility = View.VISIBLE
        }
        // Replays ids stored by setSelectedStaffIds before the view existed.
        if (selectStaffIds != null) {
            adapter.selectStaffIds = selectStaffIds as MutableList<Long>?
            adapter.notifyDataSetChanged()
        }
        // Replays ids stored by setOriginSelectIds, handing the stored list itself to the adapter.
        if (originStaffIds != null) {
            adapter.originStaffIds = originStaffIds
            adapter.notifyDataSetChanged()
        }
    }

    fun setData(list: List<BillGroupStaff>?) {
        staffsList = list
        // The if has no braces, so it governs the whole if/else below. Without a view the list is
        // only kept for onActivityCreated.
        if (view != null)
            if (list == null || list.isEmpty()) {
                empty_text.visibility = View.VISIBLE
            } else {
                empty_text.visibility = View.GONE
                adapter.setData(list)
            }
    }

    fun resetSelect() = adapter.resetSelect()

    fun setSelectedStaffIds(ids: List<Long>) {
        selectStaffIds = ids
        if (view != null) {
            // The caller's list object is given to the adapter as is, not copied.
            adapter.selectStaffIds = ids as MutableList<Long>
            adapter.notifyDataSetChanged()
        }
    }

    fun setOriginSelectIds(ids: List<Long>) {
        originStaffIds = ids
        if (view != null) {
            // A copy is handed over here, unlike the replay in onActivityCreated.
            adapter.originStaffIds = ids.toMutableList()
            adapter.notifyDataSetChanged()
        }
    }

    fun getSelectStaffs(): List<Staff> = adapter.getSelectStaffs()
}
