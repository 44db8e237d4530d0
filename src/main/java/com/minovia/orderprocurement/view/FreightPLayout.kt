/*
 * Inflates one charge row whose name and amount sit in two edit texts. The getters return them
 * trimmed, and the setters write them as given. Every change to the amount text and every delete
 * tap call the observer from observerPrice, so a parent can recompute its totals. Edits made
 * before observerPrice is called go unreported. The delete button runs the callback from
 * setOnDelete, or removes the row from its parent itself when no callback is set.
 */
package com.minovia.orderprocurement.view

import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.ncui.adapters.TextWatcherAdapter
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.base.DISTYPE
import com.minovia.orderprocurement.base.ICurrencyChangeObserver
import com.minovia.orderprocurement.base.IObservePrice
import com.minovia.orderprocurement.comm.model.MultiCurrency

/**
 * One extra charge of the order form: its name and amount, typed (INPUT) or shown (DISPLAY), with
 * a delete button while isDelete. Each amount edit tells the price observer; the amount's sign
 * follows the order's currency.
 */
class FreightPLayout(context: Context) : FrameLayout(context), ICurrencyChangeObserver {

    private var mObserver: IObservePrice? = null
    private var mOnDelete: (() -> Unit)? = null

    /**
     * Starts true, but the delete icon only follows it once the property is assigned; until then
     * the inflated layout's own visibility holds.
     */
    var isDelete = true
        set(value) {
            field = value
            findViewById<ImageView>(R.id.ivDeleteFreight).visibility = if (value) View.VISIBLE else View.GONE
        }

    val leftValue: String get() = findViewById<EditText>(R.id.etFreightName).text.toString().trim()

    val rightValue: String get() = findViewById<EditText>(R.id.etFreightPrice).text.toString().trim()

    init {
        View.inflate(context, R.layout.opt_layout_freight, this)
        findViewById<ImageView>(R.id.ivDeleteFreight).setOnClickListener {
            // A callback from setOnDelete takes over removal entirely. Without one, the row
            // detaches itself from whatever ViewGroup holds it.
            if (mOnDelete != null) mOnDelete?.invoke() else (parent as? android.view.ViewGroup)?.removeView(this)
            // Sends an empty amount, so the observer hears of the deletion even though no text was
            // edited.
            mObserver?.priceChange("")
        }
        findViewById<EditText>(R.id.etFreightPrice).addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                // Fires on every change, including the setText in setRightValue, and passes the
                // raw, untrimmed text.
                mObserver?.priceChange(s?.toString() ?: "")
            }
        })
    }

    fun setOnDelete(onDelete: () -> Unit) {
        mOnDelete = onDelete
    }

    /**
     * Only INPUT enables both edit texts; every other mode disables them.
     */
    fun setMode(mode: DISTYPE) {
        val input = mode == DISTYPE.INPUT
        findViewById<EditText>(R.id.etFreightName).isEnabled = input
        findViewById<EditText>(R.id.etFreightPrice).isEnabled = input
    }

    fun setLeftValue(value: String) = findViewById<EditText>(R.id.etFreightName).setText(value)

    fun setRightValue(value: String) = findViewById<EditText>(R.id.etFreightPrice).setText(value)

    fun observerPrice(observer: IObservePrice) {
        mObserver = observer
    }

    override fun notificationCurrency(data: MultiCurrency) {
        // Falls back to ￥ when the currency has no sign.
        findViewById<TextView>(R.id.tvFreightSign).text = data.sign ?: "￥"
    }
}
