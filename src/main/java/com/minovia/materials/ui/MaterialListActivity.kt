/*
 * Lists materials under a three-tab filter bar. The tabs are TextViews built from
 * MTMaterialTabFilterAdapter's contents, and tapping one shows its panel. Status and type choices
 * arrive through the adapter's subscribe callback as a FilterResult. Attribute choices from tab 2
 * are gathered in onFilterFinished into mAttrs. Each change calls load(), which fetches page 0 of
 * up to 100 materials and replaces the list. The attribute options are fetched once at start, and
 * every request registers its Disposable through observer() so onDestroy can clear it.
 */
package com.minovia.materials.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.RxSchedulers
import com.jaltero.ncui.activity.BaseActivity
import com.jaltero.ncui.tabfilter.SimpleSingleSelectFilter
import com.jaltero.ncui.tabfilter.TwinsListFilter
import com.jaltero.ncui.utils.showToast
import com.minovia.materials.R
import com.minovia.materials.api.materialApiService
import com.minovia.materials.model.MaterialAttribute
import com.minovia.materials.model.MaterialDetailModel
import com.minovia.materials.parambean.AttributeParam
import com.minovia.materials.ui.adapter.MTMaterialTabFilterAdapter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The materials (物料), filtered by status, type and attributes (the tabs of
 * MTMaterialTabFilterAdapter); a material opens its detail.
 */
@Route(path = "/material/MaterialListActivity")
class MaterialListActivity : BaseActivity() {

    private val mDisposables = CompositeDisposable()
    private val mMaterials = ArrayList<MaterialDetailModel>()
    private lateinit var mFilterAdapter: MTMaterialTabFilterAdapter
    /**
     * Replaced whole by the adapter callback; starts as an empty FilterResult for the first load.
     */
    private var mFilter = MTMaterialTabFilterAdapter.FilterResult()
    /**
     * Null when no attribute is ticked, so load() then sends an empty map.
     */
    private var mAttrs: List<AttributeParam>? = null
    private lateinit var mTabs: LinearLayout
    private lateinit var mPanel: FrameLayout
    private val mAdapter = MaterialAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mt_activity_material_list)
        title = "物料"
        mTabs = findViewById(R.id.mt_filter_tabs)
        mPanel = findViewById(R.id.mt_filter_panel)
        // Receives the adapter's FilterResult, keeps it and reloads the list with it.
        mFilterAdapter = MTMaterialTabFilterAdapter(this).subscribe {
            mFilter = it
            load()
        }
        // These casts assume tabs 0 and 1 are single-select string filters. Each list's order is
        // the order of choices, with "全部" first.
        @Suppress("UNCHECKED_CAST")
        (mFilterAdapter.getFilterContent(0) as SimpleSingleSelectFilter<String>).setData(listOf("全部", "启用", "停用"))
        @Suppress("UNCHECKED_CAST")
        (mFilterAdapter.getFilterContent(1) as SimpleSingleSelectFilter<String>).setData(listOf("全部", "产品", "半成品", "原料", "其他"))
        // One tab per filter content. The loop variable i is captured per iteration, so each
        // listener and click handler knows its own tab.
        for (i in 0 until mFilterAdapter.getCount()) {
            val content = mFilterAdapter.getFilterContent(i)
            // Every tab closes the panel and refreshes the titles when finished, but only the
            // attribute tab reloads from here.
            content.onFilterFinished = {
                mPanel.visibility = View.GONE
                if (i == 2) {
                    @Suppress("UNCHECKED_CAST")
                    val selected = (content as TwinsListFilter<MaterialAttribute, String>).selectItems()
                    // Each ticked attribute becomes one AttributeParam with its ticked values.
                    // Ticking nothing gives an empty list, which takeIf turns into null.
                    mAttrs = selected.map { (attr, values) -> AttributeParam(attr.name, values) }.takeIf { it.isNotEmpty() }
                    load()
                }
                showTitles()
            }
            mTabs.addView(TextView(this).apply {
                // A 12 dp padding converted to pixels: at density 2.0 this gives 24 px.
                val padding = (12 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
                setOnClickListener { showPanel(i) }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        showTitles()
        val list = findViewById<RecyclerView>(R.id.mt_material_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = mAdapter
        // Fetched once. Each attribute maps to its values, with null values becoming an empty
        // list, and the map is handed to the filter adapter for the attribute tab.
        materialApiService().getMaterialAttributes().compose(RxSchedulers.io_main())
                .subscribe(observer<List<MaterialAttribute>> { attrs ->
                    mFilterAdapter.attributesData = HashMap(attrs.orEmpty().associate { it to it.values.orEmpty() })
                })
        // The first load runs with the empty filter, before any tab is touched.
        load()
    }

    /**
     * Titles come from the adapter, so a tab's text can show the current choice after each change.
     */
    private fun showTitles() {
        for (i in 0 until mTabs.childCount) (mTabs.getChildAt(i) as TextView).text = mFilterAdapter.getTitle(i)
    }

    /** A tab opens its panel below the tabs; the same tab again closes it. */
    private fun showPanel(position: Int) {
        // Tapping the tab whose view is already showing closes the panel instead of reopening it.
        val view = mFilterAdapter.getFilterContent(position).getContentView()
        if (mPanel.visibility == View.VISIBLE && mPanel.getChildAt(0) == view) {
            mPanel.visibility = View.GONE
            return
        }
        // A View can have only one parent, so the content view is detached from any earlier one
        // before it is added here.
        mPanel.removeAllViews()
        (view.parent as? ViewGroup)?.removeView(view)
        mPanel.addView(view)
        mPanel.visibility = View.VISIBLE
    }

    private fun load() {
        // Sends each attribute as name to comma-joined values: an attribute with values a and b
        // becomes "a,b". A null name becomes an empty key, and for repeated names the last one
        // wins.
        val attrs = mAttrs.orEmpty().associate { (it.name ?: "") to it.values.orEmpty().joinToString(",") }
        // Fetches page 0 with size 100, so only the first 100 matches are shown. The result
        // replaces the list rather than adding to it.
        materialApiService().getMaterials(0, 100, mFilter.status, mFilter.type, attrs).compose(RxSchedulers.io_main())
                .subscribe(observer<List<MaterialDetailModel>> {
                    mMaterials.clear()
                    mMaterials.addAll(it.orEmpty())
                    mAdapter.notifyDataSetChanged()
                })
    }

    /**
     * Shared by both requests. Success passes data through, which may be null, failure shows the
     * server message, and each subscription is added to mDisposables.
     */
    private fun <T> observer(onData: (T?) -> Unit) = object : ResponseObserver<T>() {
        override fun onSuccess(data: T?) = onData(data)
        override fun onFailed(code: Int, msg: String) = showToast(self, msg)
        override fun onSubscribe(d: Disposable) {
            mDisposables.add(d)
        }
    }

    override fun onDestroy() {
        // Disposes every request still running.
        mDisposables.clear()
        super.onDestroy()
    }

    /**
     * Reads mMaterials directly, so every change to that list must be followed by a notify call.
     */
    private inner class MaterialAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = mMaterials.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.mt_item_material, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val material = mMaterials[position]
            holder.itemView.findViewById<TextView>(R.id.mt_code_text).text = material.code
            holder.itemView.findViewById<TextView>(R.id.mt_name_text).text = material.name
            // Only status 2 reads as 停用; 1, null and any other value show 启用.
            holder.itemView.findViewById<TextView>(R.id.mt_status_text).text = if (material.status == 2) "停用" else "启用"
            holder.itemView.setOnClickListener {
                // Opens the detail screen with this row's id.
                startActivity(MTMaterialDetailActivity.intent(this@MaterialListActivity, material.id))
            }
        }
    }
}
