package com.jaltero.ncui.holderpage

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.ncui.R
import com.jaltero.ncui.base.NCProgressWheel

/**
 * A page laid over a screen's content while its data loads: a spinner with a loading text, or,
 * after fail, the error message with a hint to tap. A tap on the failure page runs the retry
 * action given to fail (the action itself decides whether to show the spinner again, e.g. through
 * startProgress). dismiss hides the page. It starts visible, in the loading state, and swallows
 * touches so the content below cannot be used until it is dismissed.
 */
class LoadingPage : FrameLayout {

    private lateinit var progressWheel: NCProgressWheel
    private lateinit var messageText: TextView
    private lateinit var retryText: TextView

    private var retry: (() -> Unit)? = null

    /** True while the failure message is shown. */
    private var isFailed = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        val density = resources.displayMetrics.density
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER_HORIZONTAL

        progressWheel = NCProgressWheel(context)
        column.addView(progressWheel, LinearLayout.LayoutParams((40 * density).toInt(), (40 * density).toInt()))

        messageText = TextView(context)
        messageText.gravity = Gravity.CENTER
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        messageText.setTextColor(ContextCompat.getColor(context, R.color.nc_text_main))
        val messageParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        messageParams.topMargin = (12 * density).toInt()
        column.addView(messageText, messageParams)

        retryText = TextView(context)
        retryText.gravity = Gravity.CENTER
        retryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        retryText.setTextColor(ContextCompat.getColor(context, R.color.nc_text_hint))
        retryText.text = RETRY_HINT
        val retryParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        retryParams.topMargin = (6 * density).toInt()
        column.addView(retryText, retryParams)

        addView(column, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        if (background == null) {
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
        }
        // Clickable, so touches stop here instead of reaching the content below.
        isClickable = true
        setOnClickListener {
            if (isFailed) {
                retry?.invoke()
            }
        }
        resetAsyncLoading(LOADING_TEXT)
    }

    /**
     * Shows the page in the loading state with the default text.
     */
    fun startProgress() {
        resetAsyncLoading(LOADING_TEXT)
    }

    /**
     * Shows the page in the loading state with text, e.g. "信息加载中...".
     */
    fun resetAsyncLoading(text: String) {
        isFailed = false
        retry = null
        progressWheel.visibility = View.VISIBLE
        messageText.text = text
        retryText.visibility = View.GONE
        visibility = View.VISIBLE
    }

    /**
     * Shows msg on the page with the tap hint; a tap runs retry.
     */
    fun fail(msg: String?, retry: () -> Unit) {
        isFailed = true
        this.retry = retry
        progressWheel.visibility = View.GONE
        messageText.text = msg
        retryText.visibility = View.VISIBLE
        visibility = View.VISIBLE
    }

    /**
     * Hides the page, showing the content below.
     */
    fun dismiss() {
        isFailed = false
        retry = null
        visibility = View.GONE
    }

    companion object {
        const val LOADING_TEXT = "加载中..."
        const val RETRY_HINT = "点击重试"
    }
}
