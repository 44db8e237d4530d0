/*
 * Builds a search bar from an inflated layout holding a text field, a clear icon and a scan area.
 * Results reach an OnSearchListener in three ways: when the keyboard search action fires, when the
 * field is cleared, and after a scanned code is decoded into the field. Clicks on the scan area
 * are throttled before the listener is asked to scan. The listener is lateinit, so
 * setOnSearchListener must be called before any of these events, or the access throws.
 */
package com.jaltero.widgets

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.newcorepro.R
import com.jaltero.util.AppUtil

import kotlinx.android.synthetic.main.search_layout_view.view.*

import java.util.concurrent.TimeUnit

class SearchLayout : FrameLayout {
    constructor(context: Context) : super(context) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.search_layout_view, this, true)
        initView()
    }

    /**
     * Mirrors the field text after every change; in this class it only drives the clear icon's
     * visibility.
     */
    private var mSearchText = ""
    private lateinit var listener : OnSearchListener
    private fun initView() {
        tvSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                mSearchText = s.toString()
                // Whitespace counts as blank, so "  " also hides the clear icon.
                if (mSearchText.isBlank()) {
                    icDelete.visibility = View.GONE
                } else {
                    icDelete.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        tvSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Other IME actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    listener.onQuery(v.text?.toString() ?: "")
                    AppUtil.hideKeyboard(context, tvSearch)
                    return  true
                }
                return  false
            }

        })
        icDelete.setOnClickListener {
            tvSearch.setText("")
            // Reports an empty query so the listener can reset its results.
            listener.onQuery("")
            AppUtil.hideKeyboard(context, tvSearch)
        }
        // throttleFirst passes the first click and drops any others within the next second.
        RxView.clicks(scanLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            listener.onScanSearch()
        }
        AppUtil.hideKeyboard(context, tvSearch)
    }

    fun setHintText(hint:String){
        tvSearch.setHint(hint)
    }
    /**
     * 拆分解析盘点任务二维码
     */
    fun decodeStockTaskCode(content: String?) {
        if (content == null || content.isEmpty()) return
        var tmp = ""
        // If "#!" appears anywhere, the text after it is kept. "#!ABC" becomes "ABC".
        if (content.contains("#!")) {
           tmp = content.substringAfter("#!")
            tvSearch.setText(tmp)
        } else {
            // Splits on a literal pipe, escaped because split takes a regex, and drops trailing
            // empty fields: "a|b|c|d|e|f" has 6 fields and yields "f", while "a|b|c|d|e||" trims
            // to 5 fields and yields "c"; fewer than 5 fields clears the text.
            val tmpStr = content.split("\\|".toRegex(), 0).dropLastWhile({ it.isEmpty() }).toTypedArray()
            if (tmpStr.size >= 6) {
                tmp = tmpStr[5]
            } else if (tmpStr.size >= 5) {
                tmp = tmpStr[2]
            }
            tvSearch.setText(tmp)
        }

        // Reads the query back from the field so the listener gets exactly the text now shown.
        listener.onQuery(tvSearch.text?.toString() ?: "")
    }

    fun showScanLayout(show: Boolean) {
        scanLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    interface OnSearchListener {
        fun onQuery(query: String)
        fun onScanSearch()
    }

    fun setOnSearchListener(listener : OnSearchListener){
        this.listener = listener
    }
}
