/*
 * Edits one OrderExtraPriceEntity in place through a name field and a price field. Every
 * constructor inflates the same layout, applies editTextDecimalLimit to the price field, and
 * attaches a watcher that copies both fields into the entity after each price edit before calling
 * onPriceChangedListener. The close button only calls onCloseListener. setData binds the entity
 * and fills the fields, and it must run before any price text change, because the watcher writes
 * to the lateinit entity.
 */
package com.jaltero.modules.order.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.jaltero.modules.order.entities.OrderExtraPriceEntity
import com.jaltero.ncbase.utils.editTextDecimalLimit
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.newcorepro.R

import kotlinx.android.synthetic.main.edit_order_extra_price_view.view.*

import java.math.BigDecimal

class EditOrderExtraPriceView : FrameLayout {

    constructor(context: Context?) : super(context) {
        // Inflation must come before the synthetic price_edit, name_edit and close lookups, which
        // search this view's inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.edit_order_extra_price_view, this)
        price_edit.editTextDecimalLimit(2131298229, 2)
        price_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The name is read here as well, so name edits reach the entity only when a later
                // price edit fires this watcher.
                mExtraPrice.name = name_edit.text.toString()
                // An empty or incomplete price counts as zero
                mExtraPrice.price = BigDecimal.valueOf(price_edit.text.toString().toDoubleOrNull() ?: 0.0)
                // Runs on every price change, including the programmatic setText in setData.
                onPriceChangedListener?.invoke()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        close.setOnClickListener { onCloseListener?.invoke() }
    }

    /**
     * Has no default value, so any price edit before setData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mExtraPrice: OrderExtraPriceEntity
    var onPriceChangedListener: (() -> Unit)? = null
    var onCloseListener: (() -> Unit)? = null

    fun setData(ep: OrderExtraPriceEntity) {
        // Assigned before the setText calls because setting price_edit text fires the watcher,
        // which writes back into this entity and calls onPriceChangedListener once during binding.
        mExtraPrice = ep
        // name_edit has no watcher, so this line alone changes nothing on the entity; the price
        // setText below then copies both fields back.
        name_edit.setText(ep.name)
        // The watcher re-parses this formatted text, so the stored price becomes whatever
        // ncFormatDecimal's output parses to.
        price_edit.setText(ep.price.ncFormatDecimal())
    }

    /**
     * Used when the view is inflated from XML; it repeats the setup of the other constructors, so
     * any change to the wiring must be made in all four.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.edit_order_extra_price_view, this)
        price_edit.editTextDecimalLimit(2131298229, 2)
        price_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The parsed double becomes a BigDecimal through its shortest decimal string, so
                // typing 0.1 stores 0.1 rather than the binary expansion of that double.
                mExtraPrice.name = name_edit.text.toString()
                // An empty or incomplete price counts as zero
                mExtraPrice.price = BigDecimal.valueOf(price_edit.text.toString().toDoubleOrNull() ?: 0.0)
                onPriceChangedListener?.invoke()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        close.setOnClickListener { onCloseListener?.invoke() }
    }

    /**
     * Same setup again, with a default style attribute passed through to FrameLayout.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.edit_order_extra_price_view, this)
        price_edit.editTextDecimalLimit(2131298229, 2)

        price_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mExtraPrice.name = name_edit.text.toString()
                // An empty or incomplete price counts as zero
                mExtraPrice.price = BigDecimal.valueOf(price_edit.text.toString().toDoubleOrNull() ?: 0.0)
                onPriceChangedListener?.invoke()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        close.setOnClickListener { onCloseListener?.invoke() }
    }

    /**
     * Same setup again, with both a style attribute and a style resource passed through to
     * FrameLayout.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(getContext()).inflate(R.layout.edit_order_extra_price_view, this)

        price_edit.editTextDecimalLimit(2131298229, 2)

        price_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mExtraPrice.name = name_edit.text.toString()
                // An empty or incomplete price counts as zero
                mExtraPrice.price = BigDecimal.valueOf(price_edit.text.toString().toDoubleOrNull() ?: 0.0)
                onPriceChangedListener?.invoke()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // The close button neither removes this view nor clears the entity; anything beyond the
        // callback is left to onCloseListener.
        close.setOnClickListener { onCloseListener?.invoke() }
    }
}
