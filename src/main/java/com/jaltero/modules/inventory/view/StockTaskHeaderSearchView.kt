/*
 * Wraps a search bar layout inflated straight into the given root, turning typed searches, the
 * clear button, the scan button and scanned codes into calls on one OnSearchQueryListener. onQuery
 * is reached from the keyboard search action, the clear button (always with an empty string) and
 * decodeStockTaskCode after it writes a parsed code into the field. Until setCallBack is called,
 * every event is dropped.
 */
package com.jaltero.modules.inventory.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.ncui.utils.ncHideKeyboard
import com.jaltero.newcorepro.R
import com.jaltero.util.AppUtil
import com.jaltero.util.LogUtil

class StockTaskHeaderSearchView(context: Context?, val root: ViewGroup, var isSearchProduction: Boolean = false) : LinearLayout(context) {
    private var mCallBack: OnSearchQueryListener? = null
    private lateinit var searchView: View

    interface OnSearchQueryListener {
        // 点击扫描按钮时回调
        fun onScanSearch()
        // 查询回调
        fun onQuery(query: String)
    }

    init {
        // Inflating with a non-null root attaches the layout and returns root itself, so
        // searchView and root are the same container and every lookup searches root.
        searchView = LayoutInflater.from(context).inflate(R.layout.stocktask_search_layout, this.root)
        searchView.findViewById<EditText>(R.id.search_et).hint="搜索单号"
        searchView.findViewById<EditText>(R.id.search_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Also fires for setText from setQueryText and decodeStockTaskCode, so the clear icon
            // tracks programmatic text too.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 有内容时显示清除按钮
                if (s != null && s.isNotEmpty()) {
                    searchView.findViewById<ImageView>(R.id.clear).visibility = View.VISIBLE
                } else {
                    searchView.findViewById<ImageView>(R.id.clear).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Returning true consumes only the search action; other actions return false so default
        // handling still runs.
        searchView.findViewById<EditText>(R.id.search_et).setOnEditorActionListener { view, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                mCallBack?.onQuery(view.text?.toString() ?: "")
                AppUtil.hideKeyboard(context, searchView.findViewById<EditText>(R.id.search_et))
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        DelayClick(searchView.findViewById<ImageButton>(R.id.stock_task_header_scan)).onClick {
            context!!.ncHideKeyboard(searchView)
            mCallBack?.onScanSearch()
        }

        DelayClick(searchView.findViewById<ImageView>(R.id.clear)).onClick {
            // Clearing fires onTextChanged with empty text, which hides this button; the listener
            // then gets an empty query.
            searchView.findViewById<EditText>(R.id.search_et).text.clear()
            mCallBack?.onQuery("")
        }
    }

    fun setCallBack(callback: OnSearchQueryListener) {
        mCallBack = callback
    }

    /**
     * Sets the field without calling onQuery; callers trigger any search themselves.
     */
    fun setQueryText(query: String) {
        searchView.findViewById<EditText>(R.id.search_et)?.setText(query)
    }

    fun sethintText(hintText: String) {
        searchView.findViewById<EditText>(R.id.search_et)?.hint = hintText
    }

    fun hideQRScan() {
        root.findViewById<ImageButton>(R.id.stock_task_header_scan).visibility = View.GONE
    }

    fun showQRScan() {
        root.findViewById<ImageButton>(R.id.stock_task_header_scan).visibility = View.VISIBLE
    }

    fun decodeStockTaskCode(content: String?) {
        LogUtil.error("========", content)
        // Null or empty input leaves the field and listener untouched.
        if (content.isNullOrEmpty())
            return

        // Keeps everything after the marker, e.g. "#!AB12" gives "AB12".
        if (content.contains("#!")) {
            val cc = content.substringAfter("#!")
            searchView.findViewById<EditText>(R.id.search_et).setText(cc)
        } else {
            // Splits on literal pipes and drops trailing empty fields, so "a|b|c|d|e||" yields
            // five fields, not seven.
            val wordArr = content.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (idx in wordArr) {
                LogUtil.error("========", idx)
            }

            if (isSearchProduction) {
                // Production codes need at least five fields and take the third, e.g. "a|b|c|d|e"
                // gives "c"; other codes need six and take the sixth, so that input gives an empty
                // string.
                val brandCode = if (wordArr.size >= 5) wordArr[2] else ""
                searchView.findViewById<EditText>(R.id.search_et).setText(brandCode)
            } else {
                val finalCode = if (wordArr.size >= 6) wordArr[5] else ""
                searchView.findViewById<EditText>(R.id.search_et).setText(finalCode)
            }

        }

        // Runs for both branches, so a code with too few fields still reports an empty query.
        mCallBack?.onQuery(searchView.findViewById<EditText>(R.id.search_et).text?.toString() ?: "")
    }
}
