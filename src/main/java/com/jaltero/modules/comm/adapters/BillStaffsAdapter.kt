/*
 * Shows staff grouped under headers in an expandable list and tracks which staff ids are selected.
 * Group rows show how many of their staff are selected, plus a checkbox that selects or clears the
 * whole group; child rows toggle a single staff id when clicked. Every selection change updates
 * selectStaffIds, then notifyListener passes the resolved Staff list to onSelectListener, and
 * notifyDataSetChanged rebinds all rows so checkboxes and counts agree. Ids in originStaffIds are
 * shown checked and locked, and clearing a group never removes them.
 */
package com.jaltero.modules.comm.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.Staff
import com.jaltero.modules.comm.entities.BillGroupStaff
import com.jaltero.newcorepro.R

class BillStaffsAdapter(val context: Context,
                        val expandManager: RecyclerViewExpandableItemManager)
    : AbstractExpandableItemAdapter<BillStaffsAdapter.GroupViewHolder,
        BillStaffsAdapter.ChildViewHolder>() {
    var selectStaffIds: MutableList<Long>? = null // 流程原有成员 + 新选择成员

    var originStaffIds: List<Long>? = null // 流程原有成员

    /**
     * Group positions are indexes into this list, so its order defines group and child positions
     * everywhere below.
     */
    private val listData = mutableListOf<BillGroupStaff>()

    init {
        setHasStableIds(true)
    }

    fun getSelectStaffs(): List<Staff> {
        val staffList = mutableListOf<Staff>()
        // Output follows the order of selectStaffIds, and ids found in no group are skipped.
        // Requires selectStaffIds to be non-null; notifyListener checks this before calling.
        selectStaffIds!!.forEach { staffId ->
            (listData.find { it -> it.staffs?.any { it.id == staffId } == true })?.staffs?.let {
                val findSelectStaff = it.find { it.id == staffId }!!
                // Builds a new Staff carrying only the id and name of the first group entry with
                // that id.
                staffList.add(Staff(findSelectStaff.id, findSelectStaff.name))
            }
        }
        return staffList
    }


    fun addAll(list: List<BillGroupStaff>) {
        listData.addAll(list)
        notifyDataSetChanged()
    }

    fun setData(list: List<BillGroupStaff>) {
        listData.clear()
        listData.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        listData.clear()
    }

    override fun getGroupCount(): Int {
        return listData.size
    }

    override fun getChildCount(groupPosition: Int): Int {
        listData[groupPosition].staffs?.let {
            return it.size
        }
        return 0
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        return GroupViewHolder(parent)
    }


    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
        return ChildViewHolder(parent)
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Joins both positions as decimal text, e.g. group 2, child 5 gives "25", which becomes
        // 25.
        return (groupPosition.toString() + childPosition.toString()).toLong()
    }

    override fun onBindChildViewHolder(holder: ChildViewHolder, groupPosition: Int, childPosition: Int, viewType: Int) {
        // Staffs is not null here, because getChildCount reports 0 children for a group whose
        // staffs is null.
        holder.update(listData[groupPosition].staffs!![childPosition])
    }

    override fun onBindGroupViewHolder(holder: GroupViewHolder, groupPosition: Int, viewType: Int) {
        holder.update(groupPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun onCheckCanExpandOrCollapseGroup(holder: GroupViewHolder?, groupPosition: Int, x: Int, y: Int, expand: Boolean): Boolean {
        return true
    }

    inner class GroupViewHolder(parent: ViewGroup) : AbstractExpandableItemViewHolder(LayoutInflater.from(context).inflate(R.layout.bill_staff_group_view, parent, false)) {
        private var itemPosition = 0

        init {
            // The click has already toggled the box, so isChecked is the new state: checked
            // selects the whole group and unchecked clears it.
            itemView.findViewById<CheckBox>(R.id.group_check).setOnClickListener { _ ->
                if (itemView.findViewById<CheckBox>(R.id.group_check).isChecked) {
                    selectAllStaffs()
                } else {
                    unselectAllStaffs()
                }
            }
        }

        fun update(groupPosition: Int) {
            // Stored so that the checkbox listener and isAllStaffSelect act on the group this
            // recycled holder was last bound to.
            itemPosition = groupPosition
            val staffs = listData[groupPosition]
            itemView.findViewById<TextView>(R.id.group_title).text = staffs.name
            // The row's selected state follows whether its group is currently expanded.
            itemView.isSelected = expandManager.isGroupExpanded(groupPosition)
            itemView.findViewById<CheckBox>(R.id.group_check).isChecked = isAllStaffSelect()
            // With group ids 1, 2, 3 and selection [2, 3, 9], the count is 2 and the label reads
            // "2 人".
            var selectNum = 0
            if (!staffs.staffs.isNullOrEmpty()) {
                staffs.staffs!!.forEach {
                    if (selectStaffIds?.contains(it.id) == true) {
                        selectNum++
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.group_number).text = "$selectNum 人"
        }

        private fun isAllStaffSelect(): Boolean {
            // A null selection gives false. With a selection, a group whose staffs is null or
            // empty counts as fully selected, and any staff id missing from the selection gives
            // false.
            selectStaffIds?.let {
                listData[itemPosition].staffs?.let {
                    if (!it.isEmpty()) {
                        it.forEach {
                            if (!selectStaffIds!!.contains(it.id)) {
                                return false
                            }
                        }
                    }
                }
                return true
            }
            return false
        }

        internal fun selectAllStaffs() {
            listData[itemPosition].staffs?.let {
                if (!it.isEmpty()) {
                    if (selectStaffIds == null) {
                        // The selection is created on first use.
                        selectStaffIds = mutableListOf()
                    }
                    // Adds only ids not already present, so the selection holds no duplicates.
                    it.filter { !selectStaffIds!!.contains(it.id) }
                            .map { selectStaffIds!!.add(it.id) }
                    notifyListener()
                    notifyDataSetChanged()
                }
            }
        }

        internal fun unselectAllStaffs() {
            // With no selection there is nothing to clear.
            selectStaffIds?.let {
                listData[itemPosition].staffs?.let {
                    if (!it.isEmpty()) {
                        // staff that already belonged to the flow stays selected
                        it.filter { originStaffIds?.contains(it.id) != true }
                                .filter { selectStaffIds!!.contains(it.id) }
                                .map { selectStaffIds!!.remove(it.id) }
                        notifyListener()
                        notifyDataSetChanged()
                    }
                }
            }
        }

    }


    inner class ChildViewHolder(parent: ViewGroup) : AbstractExpandableItemViewHolder(LayoutInflater.from(context).inflate(R.layout.bill_staff_child_view, parent, false)) {

        var itemValue: Staff? = null

        init {
            // Uses itemValue set at bind time, so a reused holder toggles the staff it currently
            // shows.
            RxView.clicks(itemView).subscribe {
                itemValue?.let {
                    updateSelectStaffId(it.id)
                }
            }
        }

        fun update(value: Staff) {
            itemValue = value

            itemView.findViewById<TextView>(R.id.child_title).text = value.name
            itemView.findViewById<CheckBox>(R.id.child_check).isChecked = selectStaffIds?.contains(value.id) ?: false
            // Original flow members are forced checked and disabled. The else branch re-enables
            // the row because holders are recycled across rows.
            if (originStaffIds?.contains(value.id) == true) {
                itemView.isEnabled = false
                itemView.findViewById<CheckBox>(R.id.child_check).isChecked = true
                itemView.findViewById<CheckBox>(R.id.child_check).isEnabled = false
            } else {
                itemView.isEnabled = true
                itemView.findViewById<CheckBox>(R.id.child_check).isEnabled = true
            }
        }

    }

    /**
     * Toggles one id: it is added if absent and removed if present.
     */
    internal fun updateSelectStaffId(staffId: Long) {
        if (selectStaffIds == null) {
            selectStaffIds = mutableListOf()
        }
        if (!selectStaffIds!!.contains(staffId)) {
            selectStaffIds!!.add(staffId)
        } else {
            selectStaffIds!!.remove(staffId)
        }
        notifyListener()
        notifyDataSetChanged()
    }

    private fun notifyListener() {
        // The listener runs only when both it and a selection exist, and it receives Staff objects
        // resolved from the ids.
        onSelectListener?.let { listener ->
            selectStaffIds?.let {
                listener(getSelectStaffs())
            }
        }
    }

    fun resetSelect() {
        // Resets the selection to null without calling onSelectListener.
        selectStaffIds?.clear()
        selectStaffIds = null
        notifyDataSetChanged()
    }

    var onSelectListener: ((List<Staff>) -> Unit)? = null

}
