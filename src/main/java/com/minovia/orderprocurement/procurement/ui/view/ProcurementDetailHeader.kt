/*
 * Shows the header of a procurement detail screen and binds one ProcurementDetailModel into it,
 * and also wraps an embedded TabLayout for its owner. Each constructor fetches the activity-scoped
 * ProcurementDetailViewModel, inflates the header layout into itself and wires the edit-tag
 * button. setData then sets every bound view from the model. It can run again with a new model
 * because each view is rewritten or cleared. The tab methods look up the TabLayout on each call
 * and delegate to it.
 */
package com.minovia.orderprocurement.procurement.ui.view

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.procurement.model.ProcurementDetailModel
import com.minovia.orderprocurement.procurement.viewmodel.ProcurementDetailViewModel
import com.jaltero.ncui.utils.getActivityByContext
import com.zhy.view.flowlayout.TagFlowLayout

class ProcurementDetailHeader : FrameLayout {
    /**
     * Taken from the hosting activity's ViewModelProviders, so other components of that activity
     * share this instance. The cast throws if the context does not resolve to a FragmentActivity.
     */
    val mViewModel: ProcurementDetailViewModel

    /**
     * The three constructors repeat the same setup so the view works whether it is built in code
     * or inflated from XML. A change to the setup must be made in all three.
     */
    constructor(context: Context) : super(context) {
        mViewModel = ViewModelProviders.of(getContext().getActivityByContext() as FragmentActivity)
                .get(ProcurementDetailViewModel::class.java)
        LayoutInflater.from(getContext()).inflate(R.layout.opt_procurement_detail_header, this)
        // The button can only be found after the inflate call above. The listener receives this
        // header.
        findViewById<Button>(R.id.btnEditTag).setOnClickListener(EditTagClickListener(this))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mViewModel = ViewModelProviders.of(getContext().getActivityByContext() as FragmentActivity)
                .get(ProcurementDetailViewModel::class.java)
        LayoutInflater.from(getContext()).inflate(R.layout.opt_procurement_detail_header, this)
        findViewById<Button>(R.id.btnEditTag).setOnClickListener(EditTagClickListener(this))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mViewModel = ViewModelProviders.of(getContext().getActivityByContext() as FragmentActivity)
                .get(ProcurementDetailViewModel::class.java)
        LayoutInflater.from(getContext()).inflate(R.layout.opt_procurement_detail_header, this)
        findViewById<Button>(R.id.btnEditTag).setOnClickListener(EditTagClickListener(this))
    }

    /**
     * Holds the model last passed to setData and stays null until the first call.
     */
    var mDetail: ProcurementDetailModel? = null

    fun setData(detail: ProcurementDetailModel) {
        mDetail = detail

        findViewById<TextView>(R.id.tvCustomerName).text = if (detail?.customerName.isNullOrBlank()) "未选择供应商" else detail.customerName

        // This default stays when the process has no nodes or no node has status 0. Otherwise the
        // first status-0 node's name is wrapped in the template. Example: for statuses [1, 0, 0],
        // the second node is used. A null name leaves only the template's fixed text.
        var orderManStatus = "待采购单审核"
        detail.orderProcess?.nodes?.apply {
            if (isNotEmpty()) {
                firstOrNull { it.status == 0 }?.also {
                    orderManStatus = "待${it.name ?: ""}"
                }
            }
        }

        // An orderStatus outside 0 to 4 leaves the audit tag's previous text in place, which shows
        // when setData is reused. Status 2 also branches on receiveStatus.
        when (detail.orderStatus) {
            0, 1 -> findViewById<TextView>(R.id.tvTagAudit).text = orderManStatus
            2 -> when (detail.receiveStatus) {
                1 -> findViewById<TextView>(R.id.tvTagAudit).text = "收货中"
                2 -> findViewById<TextView>(R.id.tvTagAudit).text = "已收货待完成"
                else -> findViewById<TextView>(R.id.tvTagAudit).text = "已审核待收货"
            }
            3 -> findViewById<TextView>(R.id.tvTagAudit).text = "已完成"
            4 -> findViewById<TextView>(R.id.tvTagAudit).text = "已废弃"
        }

        // Status 4 changes both views' styling. Any other status sets the name color, and the tag
        // style is then picked by whether the status is 3.
        if (detail.orderStatus == 4) {
            findViewById<TextView>(R.id.tvCustomerName).setTextColor(0xFF999999.toInt())
            findViewById<TextView>(R.id.tvTagAudit).setTextColor(0xFF666666.toInt())
            findViewById<TextView>(R.id.tvTagAudit).setBackgroundResource(R.drawable.opt_order_tag_bg4)
        } else {
            findViewById<TextView>(R.id.tvCustomerName).setTextColor(0xFF333333.toInt())
            if (detail.orderStatus == 3) {
                findViewById<TextView>(R.id.tvTagAudit).setTextColor(0xFF52C41A.toInt())
                findViewById<TextView>(R.id.tvTagAudit).setBackgroundResource(R.drawable.opt_order_tag_bg3)
            } else {
                findViewById<TextView>(R.id.tvTagAudit).setTextColor(0xFF006FFF.toInt())
                findViewById<TextView>(R.id.tvTagAudit).setBackgroundResource(R.drawable.opt_order_tag_bg1)
            }
        }
        // Each of these three tags is shown only when its field equals that exact value. Any other
        // value, including null, hides it.
        findViewById<TextView>(R.id.tvTagOutsourcing).visibility = if (detail.promentOrderType == 2) {
            View.VISIBLE
        } else {
            View.GONE
        }

        findViewById<TextView>(R.id.tvTagReturn).visibility = if (detail.returnStatus == 1) {
            View.VISIBLE
        } else {
            View.GONE
        }

        findViewById<TextView>(R.id.tvTagReject).visibility = if (detail.rejectStatus == 1) {
            View.VISIBLE
        } else {
            View.GONE
        }

        findViewById<TextView>(R.id.tvStaff).text = detail.directorName
        // Without a pay condition the field shows "--". A multi-deadline flag of 1 overrides the
        // deadline, and a null or blank deadline shows "--".
        findViewById<TextView>(R.id.tvPayCondition).text = if (detail.payCondition == null) "--" else detail.payCondition?.name
        if (detail.hasMoreDeadLine == 1) {
            findViewById<TextView>(R.id.tvDeadline).text = "启用多交期"
        } else {
            findViewById<TextView>(R.id.tvDeadline).text = detail.deadLine?.takeIf { it.isNotBlank() }?:"--"
        }

        // A non-blank receiver puts receiver and contact on a first line above the address. Any
        // null part is printed as "null" by the string template. A missing address object shows
        // fixed text.
        detail.customerAddressInfo?.also {
            if (it.receivePeople.isNullOrBlank()) {
                findViewById<TextView>(R.id.tvAddressInfo).text = "${it.province}${it.city}${it.district}${it.address}"
            } else {
                findViewById<TextView>(R.id.tvAddressInfo).text = "${it.receivePeople} ${it.contact}\n${it.province}${it.city}${it.district}${it.address}"
            }
        } ?: run {
            findViewById<TextView>(R.id.tvAddressInfo).text = "无"
        }

        findViewById<TagFlowLayout>(R.id.tagFlow).apply {
            // A new adapter replaces the old one on each call, built from this header, the model
            // and its tags.
            adapter = TagFlowAdapter(this@ProcurementDetailHeader, detail, detail.tags)
        }

        // Null or empty extended fields hide both the divider and the container. Otherwise the
        // container is cleared first so repeated calls do not stack rows, one row is added per
        // field, and a null or blank value shows fallback text.
        if (detail.extendedFields?.isNotEmpty() == true) {
            findViewById<View>(R.id.divider10).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lvCustomerFields).apply {
                visibility = View.VISIBLE
                removeAllViews()
                detail.extendedFields?.forEach {
                    addView(inflate(context, R.layout.opt_list_item_extend_fields, null).apply {
                        findViewById<TextView>(R.id.tvFieldsLabel).text = it.name + "："
                        findViewById<TextView>(R.id.tvFieldsValue).text = it.value?.takeIf { !it.isBlank() } ?: "无"
                    })
                }
            }
        } else {
            findViewById<View>(R.id.divider10).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lvCustomerFields).visibility = View.GONE
        }
    }

    /**
     * This is the position relative to this header, and it is 0 until a layout pass has run.
     */
    fun tabLayoutTop(): Int {
        return findViewById<TabLayout>(R.id.tabLayout).top
    }

    fun setOnTabSelector(selector: TabLayout.OnTabSelectedListener) {
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(selector)
    }

    /**
     * This only moves the indicator and updates the selected text. It does not select the tab.
     */
    fun setTabPosition(pos: Int) {
        findViewById<TabLayout>(R.id.tabLayout).setScrollPosition(pos, 0f, true)
    }

    /**
     * TabLayout uses the second argument as the insertion index.
     */
    fun addTab(tab: TabLayout.Tab, selectItemPosition: Int) {
        findViewById<TabLayout>(R.id.tabLayout).addTab(tab, selectItemPosition)
    }

    fun newTab():TabLayout.Tab {
        return findViewById<TabLayout>(R.id.tabLayout).newTab()
    }

    /**
     * Returns null when the index is out of range.
     */
    fun getTab(index: Int): TabLayout.Tab?{
        return findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)
    }

    fun removeTab(index: Int) {
        findViewById<TabLayout>(R.id.tabLayout).removeTabAt(index)
    }

    fun tabCount(): Int {
        return findViewById<TabLayout>(R.id.tabLayout).tabCount
    }
}
