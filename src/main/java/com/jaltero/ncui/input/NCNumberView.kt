package com.jaltero.ncui.input

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.jaltero.ncui.adapters.TextWatcherAdapter
import java.math.BigDecimal

/**
 * A quantity input: "-", the number, "+". Each change the user makes (typing or a button) goes to
 * the change listener; setNumber shows a number without telling it.
 */
class NCNumberView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private var mListener: ((Double) -> Unit)? = null
    private var mSetting = false
    private val mEdit = EditText(context).apply {
        id = com.jaltero.ncui.R.id.nc_number_edit
        gravity = Gravity.CENTER
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    init {
        orientation = HORIZONTAL
        addView(Button(context).apply { text = "-"; setOnClickListener { step(-1.0) } })
        addView(mEdit, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(Button(context).apply { text = "+"; setOnClickListener { step(1.0) } })
        mEdit.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                if (!mSetting) mListener?.invoke(getNumber())
            }
        })
    }

    private fun step(delta: Double) {
        mEdit.setText(format(Math.max(0.0, getNumber() + delta)))
    }

    private fun format(number: Double) = BigDecimal.valueOf(number).stripTrailingZeros().toPlainString()

    fun getNumber(): Double = mEdit.text.toString().toDoubleOrNull() ?: 0.0

    fun setNumber(number: Double) {
        mSetting = true
        mEdit.setText(format(number))
        mSetting = false
    }

    fun setOnChangeListener(listener: (Double) -> Unit) {
        mListener = listener
    }
}
