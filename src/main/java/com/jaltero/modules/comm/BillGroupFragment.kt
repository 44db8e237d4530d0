/*
 * Shows a list of Group items in a divided RecyclerView and passes the user's pick to
 * onSelectListener; the selection itself is held by BillGroupAdapter. A preselected id may be
 * given before the view exists. setSelectGroupId stores it in selectGroupId, and onActivityCreated
 * hands it to the adapter. Once the view is up, the id goes to the adapter at once.
 */
package com.jaltero.modules.comm

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaltero.bean.Group
import com.jaltero.modules.comm.adapters.BillGroupAdapter
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.newcorepro.R

import kotlinx.android.synthetic.main.fragmetn_bill_group.*

class BillGroupFragment : Fragment() {
    var onSelectListener: ((Group) -> Unit)? = null
    // Lazy, so context is read on first use rather than at construction. The context!! throws if
    // the fragment is not attached by then.
    private val adapter by lazy { BillGroupAdapter(context!!) }
    private var selectGroupId: Long? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragmetn_bill_group, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.addItemDecoration(HorizontalDividerItemDecoration.Builder(context!!)
                .sizeResId(R.dimen.line)
                .colorResId(R.color.line)
                .build())
        // The listener is copied once here, so assigning onSelectListener after this point does
        // not reach the adapter.
        adapter.onSelectListener = onSelectListener
        recycler_view.adapter = adapter
        // Replays an id stored by setSelectGroupId while the view did not yet exist.
        if (selectGroupId != null) {
            adapter.selectGroupId = selectGroupId
            adapter.notifyDataSetChanged()
        }
    }

    // A null or empty list shows empty_text and clears the adapter's data.
    fun setData(list: List<Group>?) {
        // Touches empty_text directly, so the view must already be inflated when this is called.
        if (list == null || list.isEmpty()) {
            empty_text.visibility = View.VISIBLE
            adapter.setData(emptyList<Group>())
        } else {
            empty_text.visibility = View.GONE
            adapter.setData(list)
        }
    }

    fun resetSelect() = adapter.resetSelect()

    fun setSelectGroupId(groupId: Long?) {
        selectGroupId = groupId
        // view is null before onCreateView returns, so the id is only stored for onActivityCreated
        // to apply.
        if (view != null) {
            adapter.selectGroupId = selectGroupId
            adapter.notifyDataSetChanged()
        }
    }

    fun getSelectGroup() = adapter.getSelectGroup()
}
