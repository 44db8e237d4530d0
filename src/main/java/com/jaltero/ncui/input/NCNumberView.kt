package com.jaltero.ncui.input

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.ncbase.utils.ncFormatDouble
import com.jaltero.ncui.adapters.TextWatcherAdapter

/**
 * A quantity field between "-" and "+" buttons (steps of 1, kept within min..max, by default 0 and up), with at most
 * decimalLimit decimals; the listener hears every change of the number.
 */
class NCNumberView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val mInput = EditText(context)
    private var mDecimalLimit = 2
    private var mNumber = 0.0
    private var mListener: ((Double) -> Unit)? = null

    /** The lowest and highest number the buttons and typing reach. */
    var min = 0.0
    var max = Double.MAX_VALUE

    /** The number shown; setting it shows it. */
    var number: Double
        @JvmName("numberValue") get() = mNumber
        @JvmName("assignNumber") set(value) = setNumber(value)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val minus = TextView(context).apply { text = "-"; gravity = Gravity.CENTER }
        val plus = TextView(context).apply { text = "+"; gravity = Gravity.CENTER }
        val size = (36 * resources.displayMetrics.density).toInt()
        mInput.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        mInput.gravity = Gravity.CENTER
        addView(minus, LayoutParams(size, size))
        addView(mInput, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(plus, LayoutParams(size, size))
        minus.setOnClickListener { setNumber(maxOf(min, mNumber - 1)) }
        plus.setOnClickListener { setNumber(minOf(max, mNumber + 1)) }
        mInput.setText(ncFormatDouble(mNumber, mDecimalLimit))
        mInput.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                val typed = s?.toString()?.toDoubleOrNull() ?: 0.0
                val number = typed.coerceIn(min, max).toBigDecimal().setScale(mDecimalLimit, java.math.RoundingMode.DOWN).toDouble()
                if (number != mNumber) {
                    mNumber = number
                    mListener?.invoke(number)
                }
                if (number != typed) setNumber(number)
            }
        })
    }

    fun setDecimalLimit(limit: Int) {
        mDecimalLimit = limit
    }

    fun setDoubleScale(scale: Int) = setDecimalLimit(scale)

    fun setNumber(number: Double) {
        mInput.setText(ncFormatDouble(number, mDecimalLimit))
        mInput.setSelection(mInput.text.length)
    }

    fun getNumber() = mNumber

    /** Shows the lowest number again, so a reused field drops the last value. */
    fun reset() = setNumber(min)

    fun setOnChangeListener(listener: ((Double) -> Unit)?) {
        mListener = listener
    }

    /** Locks or unlocks the buttons and the input. */
    fun setEnable(enable: Boolean) {
        for (i in 0 until childCount) getChildAt(i).isEnabled = enable
    }
}
