/*
 * Runs a search screen for QC tasks of one procedure, fed by typed queries, tapped history tags,
 * QR scans and a filter drawer. Every search path ends in the SearchView's submit listener or a
 * filter call on the worker, and results come back through tasksCallback into the adapter. The
 * worker is bound in onCreate and unbound in onDestroy, so its callbacks only arrive while the
 * activity lives. Submitted keys are saved to preferences and mirrored in historySearchList, which
 * the tag adapter reads directly.
 */
package com.jaltero.modules.inspection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.jaltero.BaseQRScanActivity
import com.jaltero.activity.ZXingActivity
import com.jaltero.bean.QcTaskSet
import com.jaltero.modules.inspection.adapters.ProcedureQcTaskAdapter
import com.jaltero.modules.inspection.entities.QcTaskListItem
import com.jaltero.modules.inspection.workers.ProcedureQcTaskWorker
import com.jaltero.newcorepro.R
import com.jaltero.preferences.SearchHistoryPreferences
import com.jaltero.util.AppUtil
import com.jaltero.util.ToastUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_search_qc_product.*

class SearchQcProductActivity : BaseQRScanActivity(), ProcedureQcTaskAdapter.OnAdapterItemActionListener {

    private var adapter: ProcedureQcTaskAdapter? = null

    // Built on first use, which is worker.bind in onCreate.
    private val worker: ProcedureQcTaskWorker by lazy {
        ProcedureQcTaskWorker(this)
    }

    // The tag adapter keeps a reference to this list from construction, so it must be changed in
    // place (clear/addAll) and never reassigned, or the tags would stop tracking it.
    private var historySearchList: ArrayList<String> = arrayListOf()

    private val QR_REQUEST = 1
    private val REFRESH_REQUEST = 2

    // Relies on adapter being set before the worker can call back; onCreate assigns it before
    // worker.bind. A success with null rows throws.
    private val tasksCallback = { success: Boolean, message: String?, _: QcTaskSet?, rows: List<QcTaskListItem>? ->
        if (success) {
            refresh_recycler_view.endRefreshingWithSuccess()
            adapter!!.setAll(rows!!)
        } else {
            refresh_recycler_view.endRefreshingWithSuccess()
            ToastUtil.show(this, message)
        }
    }

    private val historyTagsAdapter = object : TagAdapter<String>(historySearchList) {
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            val textView = TextView(this@SearchQcProductActivity)
            textView.textSize = 14f
            textView.setTextColor(ContextCompat.getColor(this@SearchQcProductActivity, com.jaltero.ncui.R.color.primary_text))
            textView.setBackgroundResource(R.drawable.tag_bg_selector)

            // Dimension resources are returned in pixels and truncated to whole pixels for
            // padding.
            val paddingLeftAndRight = resources.getDimension(R.dimen.margin_16).toInt()
            val paddingTopAndBottom = resources.getDimension(R.dimen.margin_6).toInt()
            textView.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom)
            textView.text = t
            return textView
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_qc_product)

        setSupportActionBar(toolbar15);
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbar15.setNavigationOnClickListener {
            finish()
        }

        // Applying the filter closes the end drawer and shows the refresh spinner before the
        // worker reloads.
        filter_drawer.onFinishFilterListener = { lot_states, not_panassigned ->
            drawer_layout.closeDrawer(Gravity.END)
            refresh_recycler_view.beginRefreshing()
            worker.filter(lot_states, not_panassigned)
        }

        search_view.setIconifiedByDefault(true)
        search_view.onActionViewExpanded()
        search_view.queryHint = "搜索单号、产品"
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // Only an emptied query swaps back to the history tags; typing non-blank text
                // leaves the current view until submit. Returning false keeps the SearchView's
                // default handling.
                if (newText == null || newText.isBlank()) {
                    refresh_recycler_view.visibility = View.GONE
                    tags_layout.visibility = View.VISIBLE
                }
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // A non-blank submit starts a search, stores the key and switches from the tags to
                // the results. The key is appended to the in-memory history only if it is not
                // already there.
                if (query != null && !query.isBlank()) {
                    refresh_recycler_view.beginRefreshing()
                    worker.search(query)

                    SearchHistoryPreferences.addProcedureSearchKey(this@SearchQcProductActivity, query)
                    refresh_recycler_view.visibility = View.VISIBLE
                    tags_layout.visibility = View.GONE
                    if (!historySearchList.contains(query)) historySearchList.add(query)
                    historyTagsAdapter.notifyDataChanged()
                }
                // The keyboard is hidden on every submit, including a blank one that starts no
                // search.
                AppUtil.hideKeyboard(this@SearchQcProductActivity, search_view)
                return true
            }
        })

        // A missing extra yields procedure id 0.
        val procedureId = intent.getLongExtra("procedureId", 0)
        adapter = ProcedureQcTaskAdapter(this)
        adapter!!.listener = this
        worker.bind(procedureId, tasksCallback)
        // Pull-to-refresh reloads through the worker, and the result arrives in tasksCallback.
        refresh_recycler_view.setOnRefresh {
            worker.loadData()
        }
        refresh_recycler_view.setAdapter(adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)

        tags_flow.adapter = historyTagsAdapter
        // Setting the query with submit true sends the tag through onQueryTextSubmit, so a tag
        // search is stored and displayed like a typed one.
        tags_flow.setOnTagClickListener { _, position, _ ->
            search_view.setQuery(historySearchList[position], true)
            true
        }
        // Loads saved keys into the shared list after the adapter is attached, then notifies so
        // the tags draw.
        historySearchList.clear()
        historySearchList.addAll(SearchHistoryPreferences.getProcedureSearchKeys(this))
        historyTagsAdapter.notifyDataChanged()
    }

    override fun onDestroy() {
        // Unbinds before super so no task callback reaches a destroyed view.
        worker.unBind()
        super.onDestroy()
    }

    // Scans handled by the base class take the same decoding path as results from the scan screen.
    override fun onDecodeResult(content: String) {
        decodeProductCode(content)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The scan screen returns its text in the "content" extra.
        if (requestCode == QR_REQUEST && resultCode == Activity.RESULT_OK) {
            val content = data!!.getStringExtra("content")
            decodeProductCode(content)
        }

        // The detail screen returns OK when the list needs reloading.
        if (requestCode == REFRESH_REQUEST && resultCode == Activity.RESULT_OK) {
            refresh_recycler_view.beginRefreshing()
            worker.loadData()
        }
    }

    override fun onHelpUpdateClick(value: QcTaskListItem) {
    }

    override fun onItemClick(value: QcTaskListItem) {
        // Requires the item to have a qcProcessing; a null one throws.
        startActivityForResult(ProcedureQcDetailActivity.newIntent(this, value.qcProcessing!!.id, value.qcMethod), REFRESH_REQUEST)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search_view, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.scan_qr -> {
                startActivityForResult(android.content.Intent(this, ZXingActivity::class.java), QR_REQUEST)
            }

            // The filter item id comes from a different R class than the menu resource.
            com.jaltero.inventory.R.id.filter -> {
                drawer_layout.openDrawer(Gravity.END)
            }
        }
        // super is called for every item, handled or not.
        return super.onOptionsItemSelected(item)
    }

    private fun decodeProductCode(content: String?) {
        if (content != null && content.isNotEmpty()) {
            // The marker is checked first, so text containing both the marker and pipes is treated
            // as a marker code.
            if (content.contains("#!")) {
                // This takes the text after the marker, so "#!A100" searches "A100".
                val key = content.substringAfter("#!")
                search_view.setQuery(key, true)
            } else {
                // "|"-separated code; the sixth field is the search key
                val parts = content.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // For "a|b|c|d|e|K" the key is "K"; with fewer than six fields the key is empty,
                // and the submit listener treats it as blank and does not search.
                val key = if (parts.size >= 6) parts[5] else ""

                search_view.setQuery(key, true)
            }
        }
    }

    companion object {

        /**
         * The id goes into the "procedureId" extra that onCreate reads with a default of 0.
         */
        fun newIntent(context: Context, procedureId: Long?): Intent {
            return Intent(context, SearchQcProductActivity::class.java).apply {
                putExtra("procedureId", procedureId)
            }
        }
    }
}
