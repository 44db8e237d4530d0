/*
 * A single form row: a left label with an optional required marker, and a right side whose form
 * depends on rightType (edit box, select text, date picker or plain text). initView inflates the
 * layout and then feeds the XML attributes through the property setters, which update the child
 * views as they run. The rightType setter swaps the visible right-side views and installs the
 * row's click handler. Values typed, picked or set on the right land in rightValue, which
 * isEmptyValue checks. Edits in edit mode are also pushed to mObserverPrice and
 * mEditChangeListener.
 */
package com.minovia.orderprocurement.view

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.base.IObservePrice
import com.jaltero.ncui.adapters.TextWatcherAdapter
import kotlinx.android.synthetic.main.opt_layout_multielement_item.view.*
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 采购订单各项cell
 */
class ProcurementItemView : RelativeLayout {

    /**
     * Selects the text color in setTimeText and setRightTextStyle: BLACK when enabled, GRAY when
     * disabled.
     */
    enum class TEXTSTYLE {
        BLACK,
        GRAY
    }

    constructor(context: Context?) : super(context) {
        initView(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    /**
     * Replaces any earlier filters on etRight with a single filter that caps the number of digits
     * after the decimal point.
     */
    fun setDecimalLimit(decimalLimit: Int = 2) {
        etRight.filters = arrayOf<InputFilter>(object : InputFilter {
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                // 限制小数点后的位数
                val current = dest?.toString() ?: ""
                // Builds the text as it would be after the edit, so pastes and edits in the middle
                // are checked, not just typed characters.
                val result = current.substring(0, dstart) + (source?.subSequence(start, end) ?: "") + current.substring(dend)
                val dotIndex = result.indexOf('.')
                // For example, with a limit of 2, typing "4" after "1.23" gives "1.234", which has
                // 3 digits after the dot; returning "" rejects the change. Only the first '.' is
                // counted.
                if (dotIndex >= 0 && result.length - dotIndex - 1 > decimalLimit) {
                    return ""
                }
                // Null accepts the source unchanged.
                return null
            }
        })
    }

    /**
     * Returns the raw, untrimmed text, unlike rightValue.
     */
    fun rightEditText(): String {
        return etRight.text.toString()
    }

    /**
     * Current right-side value: the trimmed edit text in type 0, or the text passed to setTimeText
     * or setRightTextStyle.
     */
    var rightValue: String = ""
    var mEditChangeListener: (() -> Unit)? = null
    /**
     * Inflation must come first because every setter below touches child views. rightText is read
     * before rightType because the rightType setter copies rightText into the views.
     */
    private fun initView(context: Context?, attrs: AttributeSet?) {
        View.inflate(context, R.layout.opt_layout_multielement_item, this)
        val obtainStyledAttributes = context?.obtainStyledAttributes(attrs, R.styleable.ProcurementItemView)
        obtainStyledAttributes?.let {
            this.isMustIcon = it.getBoolean(R.styleable.ProcurementItemView_isMustIcon, false)
            this.leftText = it.getString(R.styleable.ProcurementItemView_leftText)
            this.rightText = it.getString(R.styleable.ProcurementItemView_rightText)
            this.rightType = it.getInt(R.styleable.ProcurementItemView_rightType, 0)
            this.showBottomSplit = it.getBoolean(R.styleable.ProcurementItemView_showBottomSplit, true)
            this.editType = it.getInt(R.styleable.ProcurementItemView_editInput, 0)
            // Recycling happens only when a TypedArray was obtained, that is, when context was
            // non-null.
            obtainStyledAttributes.recycle()
        }

    }

    /**
     * A plain field that is read only when rightType is set, so changing it later does not update
     * the views.
     */
    var rightText: String? = ""

    var leftText: String? = ""
        set(value) {
            // The field is stored even when null, but a null value leaves tvLeft showing its
            // previous text.
            field = value
            value?.let {
                tvLeft.text = it
            }
        }

    var isMustIcon: Boolean = false
        set(value) {
            field = value
            // INVISIBLE keeps the icon's space, so labels stay aligned whether or not they are
            // marked.
            ivMust.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    var showBottomSplit: Boolean = true
        set(value) {
            field = value
            viewSplitBottom.visibility = if (value) View.VISIBLE else View.GONE
        }

    var editType: Int = 0
        set(value) {
            field = value
            // Any value other than 1 leaves the input type as it was.
            if (value == 1) {
                //数字类型
                etRight.inputType = 8194
            }
        }

    var mObserverPrice: IObservePrice? = null

    fun observerPrice(observer: IObservePrice) {
        this.mObserverPrice = observer
    }

    //0 右边是edit 1 右边是select类型 2 日期选择 3 纯文本
    var rightType: Int = 0
        set(value) {
            field = value
            childView(value)
            initChildEvent(value)
        }

    var clickItem: ((text: String?) -> Unit)? = null
    @SuppressLint("SimpleDateFormat")
    private fun initChildEvent(type: Int) {
        // The type is captured when the listener is installed. Types 0 and 3 ignore clicks.
        // Because setOnClickListener makes the view clickable, setCanClick has to be called after
        // rightType is set for its value to hold.
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (type) {
                    1 -> clickItem?.invoke(leftText)
                    2 -> {
                        val calendar = Calendar.getInstance()
                        // The picker opens on today's date. The month is zero-based both from
                        // Calendar.get and in the callback, so passing it straight to Calendar.set
                        // keeps it correct.
                        DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                            val date = Calendar.getInstance()
                            date.set(year, month, dayOfMonth)
                            // The chosen date goes through setTimeText, which shows it, stores it
                            // in rightValue and re-enables the row.
                            setTimeText(SimpleDateFormat("yyyy-MM-dd").format(date.time))
                        }, // 绑定监听器
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH)).show()
                    }

                }
            }
        })
    }

    private fun childView(type: Int) {
        when (type) {
            0 -> {
                rlEdit.visibility = View.VISIBLE
                rlSelect.visibility = View.GONE
                etRight.hint = rightText
                etRight.addTextChangedListener(object : TextWatcherAdapter() {
                    override fun afterTextChanged(s: Editable?) {
                        super.afterTextChanged(s)
                        // rightValue is trimmed, but the observer below receives the raw,
                        // untrimmed text.
                        rightValue = etRight.text.trim().toString()
                        mObserverPrice?.priceChange("汇率" + etRight.text)
                        mEditChangeListener?.invoke()
                    }
                })
            }
            1 -> {
                rlEdit.visibility = View.GONE
                rlSelect.visibility = View.VISIBLE
                tvRight.text = rightText
            }
            2 -> {
                rlEdit.visibility = View.GONE
                rlSelect.visibility = View.GONE
                tvRightStatus3.visibility = View.VISIBLE
                tvRightStatus3.text = rightText
                // Grey placeholder color until setTimeText sets the real color.
                tvRightStatus3.setTextColor(Color.parseColor("#FFCCCCCC"))
            }
            3 -> {
                rlEdit.visibility = View.GONE
                rlSelect.visibility = View.GONE
                etRight.visibility = View.GONE
                tvRightStatus3.visibility = View.VISIBLE
                tvRightStatus3.text = rightText
            }
        }
    }

    /**
     * 设置右边文字EditText
     */
    fun setRightEditText(text: String?, enable: Boolean = true) {
        etRight.isEnabled = enable

        // If the text is null or empty, only the hint changes, and the previous text and color
        // stay. Otherwise setText fires the type-0 watcher, and that watcher is what updates
        // rightValue.
        text.let {
            if (it.isNullOrEmpty()) {
                etRight.hint = "请输入"
                return
            }
            etRight.setText(it)
            if (enable) {
                etRight.setTextColor(Color.parseColor("#FF333333"))
            } else {
                etRight.setTextColor(Color.parseColor("#FF999999"))
            }
        }
    }

    /**
     * 设置时间类
     */
    fun setTimeText(text: String?, enable: Boolean = true) {
        // Enables or disables the whole row, and with it the date click, not just the text view.
        isEnabled = enable
        text.let {
            if (it.isNullOrEmpty()) {
                // The early return leaves rightValue holding whatever it had before.
                tvRightStatus3.text = "请选择时间"
                return
            }
            val textStyle = if (enable) {
                TEXTSTYLE.BLACK
            } else {
                TEXTSTYLE.GRAY
            }
            when (textStyle) {
                TEXTSTYLE.BLACK -> tvRightStatus3.setTextColor(Color.parseColor("#FF333333"))
                TEXTSTYLE.GRAY -> tvRightStatus3.setTextColor(Color.parseColor("#FF999999"))
            }
            tvRightStatus3.text = it
            rightValue = it
        }
    }

    /**
     * Sets the displayed selection text and color and copies the text into rightValue. A null or
     * empty value shows a grey placeholder instead.
     */
    fun setRightTextStyle(right: String?, enable: Boolean = true) {
        isEnabled = enable
        right.let {
            if (it.isNullOrEmpty()) {
                tvRight.text = "请选择"
                tvRight.setTextColor(Color.parseColor("#FF999999"))
                return
            }
            val textStyle = if (enable) {
                TEXTSTYLE.BLACK
            } else {
                TEXTSTYLE.GRAY
            }
            when (textStyle) {
                TEXTSTYLE.BLACK -> tvRight.setTextColor(Color.parseColor("#FF333333"))
                TEXTSTYLE.GRAY -> tvRight.setTextColor(Color.parseColor("#FF999999"))
            }
            tvRight.text = it
            rightValue = it
        }
    }

    fun setCanClick(canClick: Boolean) {
        isClickable = canClick
    }

    fun isEmptyValue(): Boolean {
        // Whitespace-only values count as empty.
        return rightValue.isBlank()
    }

    /**
     * 获取输入的Text
     */
    fun getRightEditText(): String {
        // Same result as rightEditText: the raw text, not the trimmed rightValue.
        return etRight.text.toString()
    }

}
