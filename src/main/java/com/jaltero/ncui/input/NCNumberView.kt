package com.jaltero.ncui.input

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

/**
 * A quantity field between a minus and a plus button. Each change (typed or stepped by 1) goes to
 * the change listener; at most decimalLimit decimals are kept.
 */
class NCNumberView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val minus = Button(context)
    private val edit = EditText(context)
    private val plus = Button(context)
    private var decimalLimit = 2
    private var listener: ((Double) -> Unit)? = null
    private var quiet = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minus.text = "-"
        plus.text = "+"
        edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        addView(minus)
        addView(edit, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(plus)
        minus.setOnClickListener { setNumber(Math.max(0.0, getNumber() - 1), true) }
        plus.setOnClickListener { setNumber(getNumber() + 1, true) }
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!quiet) listener?.invoke(getNumber())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun setDecimalLimit(limit: Int) {
        decimalLimit = limit
    }

    fun getNumber(): Double = edit.text.toString().toDoubleOrNull() ?: 0.0

    /** Shows number without telling the listener. */
    fun setNumber(number: Double) = setNumber(number, false)

    private fun setNumber(number: Double, notify: Boolean) {
        quiet = !notify
        edit.setText(java.math.BigDecimal.valueOf(number).setScale(decimalLimit, java.math.RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString())
        quiet = false
    }

    fun setOnChangeListener(listener: (Double) -> Unit) {
        this.listener = listener
    }
}
