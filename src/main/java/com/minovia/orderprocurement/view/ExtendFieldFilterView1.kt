/*
 * A collapsible two-column grid of selectable tags for one extended field in a filter panel.
 * setData sets the label, field id and options. Tapping a tag toggles it in mSelectList and pushes
 * the whole selection to the subscribed observer. getValue packs the selected ids as a JSON array
 * into a FieldFilterItem of type 2, and onClear empties the selection. Tapping the label shows or
 * hides the grid. All three constructors repeat the same inflate and grid setup.
 */
package com.minovia.orderprocurement.view

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.Gson
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.procurement.model.FieldFilterItem
import com.minovia.orderprocurement.procurement.model.SelectValueModel
import com.jaltero.ncui.adapters.SimpleRecyclerAdapter
import kotlinx.android.synthetic.main.opt_filter_field_type1.view.*

class ExtendFieldFilterView1 : FrameLayout,BaseExtendFieldFilter {
    // 选择数据监听
    private var mObserver: ((List<SelectValueModel>) -> Unit)? = null
    // 字段ID
    private var mFieldId: Long = 0
    // mAdapter is built before mSelectList is declared. This is fine because the lambdas read
    // mSelectList only when rows are created, bound or clicked, after construction.
    private val mAdapter = SimpleRecyclerAdapter.Builder<SelectValueModel>(R.layout.opt_filter_tag_text)
            .onInitView { itemView, _, _ ->
                // toggle the selection of the bound item
                itemView.setOnClickListener {
                    // The item comes from the tag set in onBindView, so a recycled view always
                    // acts on its current item.
                    val item = it.tag as? SelectValueModel ?: return@setOnClickListener
                    // Membership and removal rely on SelectValueModel equality.
                    if (mSelectList.contains(item)) mSelectList.remove(item) else mSelectList.add(item)
                    it.isSelected = mSelectList.contains(item)
                    // The observer receives the live mutable list itself, ordered by tap.
                    mObserver?.invoke(mSelectList)
                }
            }
            .onBindView { itemView, item, _ ->
                itemView.tag = item
                (itemView as TextView).text = item.name
                // Re-applies the selected state, because recycled views keep the look of their
                // previous item.
                itemView.isSelected = mSelectList.contains(item)
            }
            .build()
    // 已选择的列表
    private val mSelectList = mutableListOf<SelectValueModel>()


    constructor(context: Context?) : super(context) {
        // The layout is attached to this view, which lets the synthetic gridFields resolve.
        LayoutInflater.from(this.context).inflate(R.layout.opt_filter_field_type1, this)
        findViewById<TextView>(R.id.tvLabel)
                .setOnClickListener(View.OnClickListener {
                    gridFields.visibility = if (gridFields.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                })

        val gm = object : GridLayoutManager(this.context, 2) {
            // The grid never scrolls by itself, so all its rows are laid out inside the
            // surrounding container.
            override fun canScrollVertically(): Boolean = false
        }
        this.gridFields.layoutManager = gm
        this.gridFields.adapter = mAdapter
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.opt_filter_field_type1, this)
        findViewById<TextView>(R.id.tvLabel)
                .setOnClickListener(View.OnClickListener {
                    gridFields.visibility = if (gridFields.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                })

        val gm = object : GridLayoutManager(this.context, 2) {
            override fun canScrollVertically(): Boolean = false
        }
        this.gridFields.layoutManager = gm
        this.gridFields.adapter = mAdapter
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.opt_filter_field_type1, this)
        findViewById<TextView>(R.id.tvLabel)
                .setOnClickListener(View.OnClickListener {
                    gridFields.visibility = if (gridFields.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                })

        val gm = object : GridLayoutManager(this.context, 2) {
            override fun canScrollVertically(): Boolean = false
        }
        this.gridFields.layoutManager = gm
        this.gridFields.adapter = mAdapter
    }

    fun subscribe(observer: (List<SelectValueModel>) -> Unit): ExtendFieldFilterView1 {
        this.mObserver = observer
        return this
    }

    // The current selection is left as is. Only the label, field id and options are replaced.
    fun setData(fieldId: Long, name: String, values: List<SelectValueModel>?): ExtendFieldFilterView1 {
        findViewById<TextView>(R.id.tvLabel).apply {
            this.text = name
        }
        this.mFieldId = fieldId
        this.mAdapter.clear()
        this.mAdapter.addAll(values)
        return this
    }




    override fun onClear() {
        mSelectList.clear()
        // Rebinds every row so none still shows as selected.
        this.mAdapter.notifyDataSetChanged()
        mObserver?.invoke(mSelectList)
    }

    override fun getValue(): FieldFilterItem? {
        // No selection means no filter for this field, signalled by null.
        if (mSelectList.isEmpty()) return null
        var selectValueId = ""

        if (mSelectList.isNotEmpty()) {
            val ids = ArrayList<Any?>()
            mSelectList.forEach { item ->
                ids.add(item.id)
            }
            // Ids are serialized in tap order, for example [5,7] when numeric ids 5 and 7 were
            // picked in that order.
            selectValueId = Gson().toJson(ids)
        }
        // 2: selection field type
        return FieldFilterItem(mFieldId, 2, selectValueId)
    }


}
