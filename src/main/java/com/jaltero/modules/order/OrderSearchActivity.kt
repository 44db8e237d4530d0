/*
 * Runs an order search: a SearchView sends submitted queries to an embedded OrderListFragment and
 * saves them in SearchHistoryPreferences, while a tag flow layout shows past queries that can be
 * tapped to search again. The screen switches between the results container and the history tags:
 * a blank query shows the tags, and a submit or tag tap shows the results. The two listeners and
 * the tag adapter share historySearchList, and each change to it is followed by notifyDataChanged
 * so the tags redraw. The list is filled from preferences at the end of onCreate, after the
 * adapter is attached.
 */
package com.jaltero.modules.order

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.TextView

import com.jaltero.BaseActivity
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncui.R
import com.jaltero.preferences.SearchHistoryPreferences
import com.jaltero.util.AppUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.activity_order_search.*

class OrderSearchActivity : BaseActivity() {
    // Lazy creation keeps one instance, so the fragment committed in onCreate is the same one
    // whose search() the listeners call.
    private val orderListFragment: OrderListFragment by lazy {
        OrderListFragment()
    }

    private val historySearchList = ArrayList<String>()
    // The adapter wraps historySearchList itself, so later list changes only appear after
    // notifyDataChanged.
    private val historyTagsAdapter: TagAdapter<String> = object : TagAdapter<String>(historySearchList) {
        // Builds a new TextView on every call; the padding dimensions are converted to whole
        // pixels by truncation.
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            val textView = TextView(this@OrderSearchActivity)
            textView.textSize = 14f
            textView.setTextColor(ContextCompat.getColor(this@OrderSearchActivity, R.color.primary_text))
            textView.setBackgroundResource(com.jaltero.newcorepro.R.drawable.tag_bg_selector)
            val paddingLeftRight = resources.getDimension(com.jaltero.newcorepro.R.dimen.margin_16).toInt()
            val paddingTopBottom = resources.getDimension(com.jaltero.newcorepro.R.dimen.margin_6).toInt()
            textView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom)
            textView.text = t
            return textView
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.jaltero.newcorepro.R.layout.activity_order_search)
        setSupportActionBar(toolbar15)
        supportActionBar!!.title = "搜索订单"
        toolbar15.setNavigationOnClickListener {
            finish()
        }
        // commitNow attaches the fragment at once, so it is in place before any query can reach
        // search().
        supportFragmentManager.beginTransaction().replace(com.minovia.materials.R.id.container, orderListFragment).commitNow()
        search_view.setIconifiedByDefault(true)
        // Expands the field immediately instead of showing only the collapsed search icon.
        search_view.onActionViewExpanded()
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Null or whitespace-only queries skip the search and history, but the keyboard is
                // still hidden and true is returned to consume the submit.
                if (query != null && !query.isBlank()) {
                    orderListFragment.search(query)
                    SearchHistoryPreferences.addOrderSearchKeys(this@OrderSearchActivity, query)
                    container.visibility = View.VISIBLE
                    tags_layout.visibility = View.GONE
                    // Appends only queries not already in the list, so resubmitting adds no tag.
                    if (!historySearchList.contains(query)) historySearchList.add(query)
                    historyTagsAdapter.notifyDataChanged()
                }
                AppUtil.hideKeyboard(this@OrderSearchActivity, search_view)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Only empty or blank text returns to the history view; typing non-blank text runs
                // no search until submit.
                if (newText == null || newText.isBlank()) {
                    container.visibility = View.GONE
                    tags_layout.visibility = View.VISIBLE
                }
                return false
            }

        })
        if(SystemConfigHelper.inputCustomerOrderNumber){
            search_view.queryHint = "搜索订单号、客户订单号"
        }else{
            search_view.queryHint = "搜索订单号"
        }

        tags_flow.adapter = historyTagsAdapter
        tags_flow.setOnTagClickListener (object : TagFlowLayout.OnTagClickListener{
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                container.visibility = View.VISIBLE
                tags_layout.visibility = View.GONE
                // With submit false, onQueryTextSubmit is not fired, so a tag tap searches
                // directly and adds nothing to the stored history.
                search_view.setQuery(historySearchList[position], false)
                orderListFragment.search(historySearchList[position])
                return true
            }

        })


        // Clearing first makes the list match the stored keys exactly, in the order the
        // preferences return them.
        historySearchList.clear()
        historySearchList.addAll(SearchHistoryPreferences.getOrderSearchKeys(this))
        historyTagsAdapter.notifyDataChanged()



    }
}
