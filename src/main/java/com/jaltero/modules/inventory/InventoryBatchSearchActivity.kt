/*
 * Searches stock batches by a typed term or a tapped history tag, then returns the chosen batch to
 * the caller as an Activity result. onCreate reads the optional type and batchId filters. It then
 * runs initView, which creates and binds the worker, before initEvent wires the search box, so a
 * submit always finds a bound worker. A submitted term is sent with page 0, saved to stored
 * history and shown in the tag list. The worker callback then fills the list page by page.
 */
package com.jaltero.modules.inventory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.TextView
import com.jaltero.BaseActivity
import com.jaltero.modules.inventory.adapters.BatchAdapter
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.workers.SelectBatchWorker
import com.jaltero.ncui.R
import com.jaltero.preferences.SearchHistoryPreferences
import com.jaltero.util.AppUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.inventory_batch_search_activity.*

class InventoryBatchSearchActivity : BaseActivity(), BatchAdapter.OnItemClickListener {

    private lateinit var adapter: BatchAdapter
    // Null means no type filter; getParam turns the -1 default into null.
    private var type : Int? = null
    private var batchId : Long? = null
    private lateinit var worker: SelectBatchWorker
    // Last submitted term, kept so the Snackbar retry resends the same search.
    private var query = ""

    // Given to historyTagsAdapter at construction; the code changes it in place and then calls
    // notifyDataChanged so the tags redraw.
    private var historySearchList = ArrayList<String>()

    private val historyTagsAdapter = object : TagAdapter<String>(historySearchList) {
        // Builds a new TextView for each tag, with margin_16 horizontal and margin_6 vertical
        // padding.
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            val tv = TextView(this@InventoryBatchSearchActivity)
            tv.textSize = 14f
            tv.setTextColor(ContextCompat.getColor(this@InventoryBatchSearchActivity, R.color.primary_text))
            tv.setBackgroundResource(com.jaltero.newcorepro.R.drawable.tag_bg_selector)
            val pxHor = resources.getDimension(com.jaltero.newcorepro.R.dimen.margin_16).toInt()
            val pxVet = resources.getDimension(com.jaltero.newcorepro.R.dimen.margin_6).toInt()
            tv.setPadding(pxHor, pxVet, pxHor, pxVet)
            tv.text = t
            return tv
        }
    }

    companion object {
        fun newInstance(context: Context, type : Int? = null, batchId: Long?): Intent {
            val intent = Intent(context, InventoryBatchSearchActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("batchId", batchId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.jaltero.newcorepro.R.layout.inventory_batch_search_activity)
        setSupportActionBar(toolbar)
        // 不显示标题
        supportActionBar?.setDisplayShowTitleEnabled(false)
        //设置返回
        toolbar.setNavigationOnClickListener {
            finish()
        }

        getParam()
        initView()
        initEvent()
    }

    private fun getParam(){
        // -1 is returned when the extra is absent and is mapped to null below, so the worker gets
        // no filter.
        type = intent.getIntExtra("type", -1)
        if (type == -1) type = null
        batchId = intent.getLongExtra("batchId", -1)
        if (batchId == -1L) batchId = null
    }

    private fun initEvent() {
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Null or blank submits skip the search but still hide the keyboard.
                if (query.isNullOrBlank().not()) {
                    this@InventoryBatchSearchActivity.query = query ?: ""
                    refresh_recycler_view.beginRefreshing()
                    // Page 0 starts a new result set; the bound callback clears old rows when the
                    // view's page is 0.
                    worker.getStockBatch(0,null,null,type,batchId,query)
                    //添加记录
                    SearchHistoryPreferences.addProcedureSearchKey(this@InventoryBatchSearchActivity, query!!)
                    refresh_recycler_view.visibility = View.VISIBLE
                    tags_layout.visibility = View.GONE
                    // Only the on-screen list is appended here, and only with a term not already in it.
                    if (!historySearchList.contains(query)) historySearchList.add(query)
                    historyTagsAdapter.notifyDataChanged()
                }

                //收起键盘
                AppUtil.hideKeyboard(this@InventoryBatchSearchActivity, search_view)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {

                // Clearing the box brings back the history tags, while non-blank typing changes
                // nothing until submit.
                if (newText.isNullOrBlank()) {
                    refresh_recycler_view.visibility = View.GONE
                    tags_layout.visibility = View.VISIBLE
                }
                // Returning false leaves default handling to the SearchView.
                return false
            }
        })


    }

    private fun initView() {
        search_view.setIconifiedByDefault(true)
        // Expands the search field as soon as the screen opens.
        search_view.onActionViewExpanded()
        search_view.queryHint = "搜索批次号"
        worker = SelectBatchWorker(this)
        // A success with a list fills a page, a success with null only stops the refresh, and a
        // failure offers a retry.
        worker.bind ({success,msg,callerId,list ->

            if (success){
                if (list != null){
                    // For example, a first search clears earlier results before adding, while
                    // later pages append.
                    if (refresh_recycler_view.page == 0) {
                        adapter.clear()
                    }

                    // fewer than a full page means no more data
                    if (list.size < SelectBatchWorker.PAGE_SIZE) {
                        refresh_recycler_view.endRefreshingWithNoMoreData()
                    } else {
                        refresh_recycler_view.endRefreshingWithSuccess()
                    }
                    adapter.addAll(list)
                }else{
                    refresh_recycler_view.endRefreshingWithSuccess()
                }

            }else {
                refresh_recycler_view.endRefreshingWithSuccess()
                // msg is asserted non-null, so a failure callback must carry a message.
                Snackbar.make(refresh_recycler_view, msg!!, Snackbar.LENGTH_LONG).setAction(R.string.click_to_retry) {
                    refresh_recycler_view.beginRefreshing()
                    // callerId goes in the slot where a submit passes page 0, with the current
                    // type, batchId and query.
                    worker.getStockBatch(callerId,null,null,type,batchId,query)
                }.show()
            }
        })

        adapter = BatchAdapter(this)
        adapter.listener = this
        refresh_recycler_view.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

        tags_flow.adapter = historyTagsAdapter
        tags_flow.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener{
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // Submitting with true runs the same path as a typed search.
                search_view.setQuery(historySearchList[position],true)
                return true
            }
        })
        // Stored history replaces the list contents after the tag adapter is attached.
        historySearchList.clear()
        historySearchList.addAll(SearchHistoryPreferences.getProcedureSearchKeys(this))
        historyTagsAdapter.notifyDataChanged()
    }

    override fun onItemClick(value: CustomStockBatchItem) {
        val intent = Intent()
        // The Parcelable cast selects that putExtra overload, so the item must implement
        // Parcelable or the cast throws.
        intent.putExtra("selectItem", value as Parcelable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
