/*
 * Runs the sales-out screen: a toolbar menu, a three-tab filter bar, a collapsible row of
 * condition tags, barcode scanning of order numbers, and navigation into several fragments. Each
 * filter, tag removal and scan result is pushed into a condition observable on the single
 * SelectProductListWorker. The activity listens to the extra-condition observable and mirrors it
 * into mTags, which backs the tag adapter. The same worker and Repository instances are handed out
 * through provideWorker and provideRepository, so every caller shares them. The SaleOutNavigator
 * methods add fragments to the activity container or to a parent fragment's child manager, each
 * with a back-stack entry.
 */
package com.jaltero.modules.inventory.salesout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.jaltero.activity.ZXingActivity
import com.jaltero.modules.inventory.salesout.entities.SearchItem
import com.jaltero.modules.inventory.salesout.workers.Repository
import com.jaltero.modules.inventory.salesout.workers.RepositoryProvider
import com.jaltero.modules.inventory.salesout.workers.SelectProductListWorker
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncui.activity.BaseActivity
import com.jaltero.ncui.tabfilter.DateChooseFilter
import com.jaltero.ncui.tabfilter.SimpleSingleSelectFilter
import com.jaltero.ncui.tabfilter.TabFilterAdapter
import com.jaltero.ncui.tabfilter.TabFilterContent
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import kotlinx.android.synthetic.main.activity_sales_out_new.*

class SalesOutNewActivity : BaseActivity(), WorkerProvider<SelectProductListWorker>, RepositoryProvider<Repository>, SaleOutNavigator {

    // Assigned in onCreate before the click listener and the subscription that call it are
    // registered.
    private lateinit var mCallback: Callback

    private var mRepo: Repository = Repository()
    // Built on first access and bound to mRepo, so the worker and provideRepository callers share
    // one repository.
    private val mWorker: SelectProductListWorker by lazy { SelectProductListWorker(this, mRepo) }

    // Returns the same lazy instance on every call.
    override fun provideWorker(): SelectProductListWorker {
        return mWorker
    }

    override fun provideRepository(): Repository {
        return mRepo
    }

    // Backs the tag adapter and is changed in place, so every change must be followed by
    // notifyDataChanged, as updateTags does.
    private val mTags = ArrayList<SearchItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_out_new)
        childFragmentCatchEnable = true
        autoCloseImeEnable = true
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mCallback = Callback()

        tagFilterExpand.setOnClickListener {
            mCallback.expandOrCloseFilterTag()
        }

        // The flow layout adapter must exist before subscribing, because updateTags calls
        // tagFlowLayout.adapter.notifyDataChanged().
        setupTabFilter()
        setupFlowLayout()

        mWorker.collectExtraConditionObservable.subscribe {
            mCallback.updateTags(it)
        }
    }

    private fun setupFlowLayout() {
        tagFlowLayout.adapter = object : TagAdapter<SearchItem>(mTags) {
            override fun getView(parent: FlowLayout?, position: Int, t: SearchItem?): View {
                return (LayoutInflater.from(baseContext).inflate(R.layout.item_tag, null, false) as TextView).apply {
                    // A null item throws here.
                    text = t!!.name
                }
            }
        }

        // Clicking a tag removes it and republishes the remaining conditions
        tagFlowLayout.setOnTagClickListener { _, position, _ ->
            mTags.removeAt(position)

            // A copy is published because updateTags clears mTags before adding from the list;
            // passing mTags itself would empty it. Example: tags [A, B, C], click position 1,
            // mTags becomes [A, C], and the copy [A, C] refills mTags.
            val tags = ArrayList<SearchItem>()
            tags.addAll(mTags)
            mWorker.collectExtraConditionObservable.onNext(tags)
            // True marks the click as consumed.
            return@setOnTagClickListener true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_sales_out, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            com.minovia.nccomponents.R.id.search -> {
                enterSearchFilter()
                return true
            }
            android.R.id.home -> {
                finish()
                return true
            }
            com.minovia.materials.R.id.scan -> {
                // The result comes back in onActivityResult under this request code.
                startActivityForResult(Intent(this, ZXingActivity::class.java), REQUEST_CODE_SCAN_ORDER)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SCAN_ORDER -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Null when no data Intent is returned; the worker's null result for an
                    // unknown number leads to the toast.
                    val orderNumber = data?.getStringExtra("content")
                    val searchItem = mWorker.getSearchItemForOrderNumber(orderNumber)
                    if (searchItem == null) {
                        ToastUtil.show(this, "无效订单号")
                    } else {
                        val searchItems = ArrayList<SearchItem>()
                        searchItems.add(searchItem)
                        // Earlier conditions are cleared so the scanned order becomes the only
                        // order condition.
                        mWorker.clearCondition()
                        mWorker.orderConditionObservable.onNext(searchItems)
                    }
                }
            }
        }
    }

    inner class Callback {
        fun expandOrCloseFilterTag() {
            // The icon follows the new state: up when expanded, down when collapsed.
            tagFlowLayout.expandOrCollapse()
            if (tagFlowLayout.isExpand) {
                tagFilterExpand.setImageResource(com.jaltero.inventory.R.mipmap.ic_up_grey)
            } else {
                tagFilterExpand.setImageResource(com.jaltero.inventory.R.mipmap.ic_down_grey)
            }
        }

        fun updateTags(list: List<SearchItem>) {
            mTags.clear()
            mTags.addAll(list)

            // An empty list hides only the expand button. The flow layout keeps its visibility and
            // shows no tags. A non-empty list resets the icon to up without changing the expansion
            // state.
            if (mTags.isNotEmpty()) {
                tagFlowLayout.visibility = View.VISIBLE
                tagFilterExpand.visibility = View.VISIBLE
                tagFilterExpand.setImageResource(com.jaltero.inventory.R.mipmap.ic_up_grey)
            } else {
                tagFilterExpand.visibility = View.GONE
            }

            tagFlowLayout.adapter.notifyDataChanged()
        }
    }

    private fun setupTabFilter() {
        conditionBar.setAdapter(object : TabFilterAdapter() {
            override fun getCount(): Int {
                // The tab count follows TAB_FILTER_TITLE, so positions 0, 1 and anything else map
                // to the three branches below.
                return TAB_FILTER_TITLE.count()
            }

            override fun getTitle(position: Int): String {
                return TAB_FILTER_TITLE[position]
            }

            override fun getFilterContent(position: Int): TabFilterContent {
                return when (position) {
                    // The selected index (0 to 2) in the three-label list is what reaches the
                    // inventory condition, not the label.
                    0 -> SimpleSingleSelectFilter.Builder<String>(this@SalesOutNewActivity)
                            .setOnGetItemLabel { it }
                            .data(mutableListOf("全部", "有库存", "库存不足"))
                            .subscribe { _, index -> mWorker.inventoryConditionObservable.onNext(index) }
                            .build()
                    1 -> DateChooseFilter(this@SalesOutNewActivity).apply {
                        setOnFilterResult { mWorker.deliveryDateConditionObservable.onNext(it) }
                        // Pre-fills the filter with the current delivery-date pair, or with a pair
                        // of empty strings when none has been published.
                        setDate(mWorker.deliveryDateConditionObservable.value ?: Pair("", ""))
                    }
                    else -> DateChooseFilter(this@SalesOutNewActivity).apply {
                        setOnFilterResult { mWorker.createDateConditionObservable.onNext(it) }
                        // Same as the delivery tab, but it reads and writes the creation-date
                        // condition.
                        setDate(mWorker.createDateConditionObservable.value ?: Pair("", ""))
                    }
                }
            }

        })
    }


    companion object {
        /**
         * Matched in onActivityResult to recognise scan results.
         */
        const val REQUEST_CODE_SCAN_ORDER = 1001
        val TAB_FILTER_TITLE = listOf("全部", "发货日期", "创建日期")
    }

    override fun enterMaterialPrepareBill() {
        // Added rather than replaced and put on the back stack, so Back removes it and shows the
        // screen underneath.
        supportFragmentManager.beginTransaction()
                .add(com.minovia.materials.R.id.container, MaterialPrepareBillFragment(), "material_prepare")
                .addToBackStack("material_prepare")
                .commit()
    }

    override fun enterEditMaterialPrepareBill(parentFragment: Fragment, layoutId: Int, productId: String) {
        val fragment = EditMaterialPrepareBillFragment.newInstance(productId)
        // Nested inside the parent fragment at layoutId, so the entry belongs to that parent's
        // back stack, not the activity's.
        parentFragment.childFragmentManager.beginTransaction()
                .add(layoutId, fragment)
                .addToBackStack("edit_product")
                .commit()
    }

    // Also reachable from the search menu item.
    override fun enterSearchFilter() {
        supportFragmentManager.beginTransaction()
                .add(com.minovia.materials.R.id.container, FilterSearchFragment())
                .addToBackStack("filter_search")
                .commit()
    }


    override fun enterStockOutBill(parentFragment: Fragment, layoutId: Int) {
        val fragment = StockOutBillFragment()
        // The fragment tag "stock_out_bill" differs from the back-stack name "stock_out_detail";
        // lookups by tag must use the former.
        parentFragment.childFragmentManager.beginTransaction()
                .add(layoutId, fragment, "stock_out_bill")
                .show(fragment)
                .addToBackStack("stock_out_detail")
                .commit()
    }
}
