/*
 * Row view for one ProductsPT that shows its name, unreported quantity and work-in-progress
 * quantity, and edits an amount in a NumberLayout. The edited amount (ownEdit) and the warning
 * flag (tip) are stored on the product object itself. Binding the same object again therefore
 * restores the earlier entry and warning instead of recomputing them. All three constructors
 * inflate the same layout into this frame.
 */
package com.jaltero.modules.productiontask.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.jaltero.formatDecimal
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.productiontask.entities.ProductsPT
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayout
import kotlinx.android.synthetic.main.item_semi_finish_in.view.*

import java.math.BigDecimal

class SemiFinishLayout : FrameLayout {
    constructor(context: Context?) : super(context) {
        inflate(getContext(), R.layout.item_semi_finish_in, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.item_semi_finish_in, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(getContext(), R.layout.item_semi_finish_in, this)
    }


    @SuppressLint("SetTextI18n")
    fun initView(productsPT: ProductsPT) {
        tv_name.text = productsPT.itemName
        tv_no_submit.text = "未报工数：${productsPT.unReportQty.formatDecimal()}${productsPT.itemUnit}"
        tv_pick.text = "领用在制品数：${productsPT.wipQty.formatDecimal()}${productsPT.itemUnit}"
        // The number of allowed decimal places comes from the system configuration.
        nb_layout.setDecimalLimit(SystemConfigHelper.lengthOfQuantity)
        // The default entry is unReportQty minus wipQty, set only on the first bind. For example,
        // 10 unreported and 4 picked gives 6.
        if (productsPT.ownEdit == null) {
            productsPT.ownEdit = productsPT.unReportQty.subtract(productsPT.wipQty)
        }
        nb_layout.setNumber(productsPT.ownEdit?.toDouble() ?: 0.0)
        tv_tip.visibility = if (productsPT.tip) View.VISIBLE else View.GONE
        // The listener is replaced on each initView, so edits go only to the most recently bound
        // product.
        nb_layout.setOnNumberChangedListener(object : NumberLayout.OnNumberChangedListener {
            override fun onNumberChanged(d: Double) {
                // BigDecimal.compareTo returns 1 only when the entry is strictly above the limit.
                // With a limit of 6, entering 6 hides the tip and 6.5 shows it.
                if (BigDecimal.valueOf(d).compareTo(productsPT.unReportQty.subtract(productsPT.wipQty)) == 1) {
                    tv_tip.visibility = View.VISIBLE
                    productsPT.tip = true
                } else {
                    tv_tip.visibility = View.GONE
                    productsPT.tip = false
                }
                // The value is stored even when it exceeds the limit; the tip only warns.
                productsPT.ownEdit = BigDecimal.valueOf(d)
            }
        })
    }

    /**
     * Hides the divider view; the caller decides which rows drop it.
     */
    fun hindViewLine() {
        view_line.visibility = View.GONE
    }


}
