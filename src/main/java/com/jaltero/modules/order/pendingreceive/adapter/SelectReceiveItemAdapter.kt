/*
 * Binds each pending purchase line to a row showing its order and supplier, its product, the
 * ordered quantity, an editable quantity to receive and a check box. Edits are written straight
 * into the data: the number view sets the line's currentAppliedQuantity, and the check box sets
 * the wrapper's selected flag. After each tick, the callback receives the count of ticked rows.
 */
package com.jaltero.modules.order.pendingreceive.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.modules.order.pendingreceive.entities.PendingReceiveItem
import com.jaltero.ncbase.extensions.setNumberTextFollowConfig
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncui.adapters.CheckableData
import com.jaltero.ncui.adapters.CheckableSingleTypeAdapter
import com.jaltero.ncui.extensions.setAttrsText
import com.jaltero.ncui.extensions.setImage
import com.jaltero.ncui.input.NCNumberView
import com.jaltero.newcorepro.R

interface SelectReceiveAdapterCallback {
    /**
     * Receives the number of rows whose selected flag is set, after each tick or untick the user
     * makes.
     */
    fun onSelectedCountChanged(count: Int)
}

/** The pending purchase lines with a check box and the quantity to receive now. */
class SelectReceiveItemAdapter(private val mCallback: SelectReceiveAdapterCallback) :
        CheckableSingleTypeAdapter<PendingReceiveItem>() {

    fun collectSelectedUnWrapperItems(): List<PendingReceiveItem> = selectedItems()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleTypeViewHolder<CheckableData<PendingReceiveItem>> =
            object : SingleTypeViewHolder<CheckableData<PendingReceiveItem>>(R.layout.item_select_receive, parent) {
                override fun update(item: CheckableData<PendingReceiveItem>) {
                    val p = item.backend
                    itemView.findViewById<TextView>(R.id.orderIdAndName).text =
                            itemView.resources.getString(R.string.a_line_b, p.orderNumber, p.supplierName)
                    itemView.findViewById<TextView>(R.id.productCodeAndName).text =
                            itemView.resources.getString(R.string.a_line_b, p.product.code, p.product.name)
                    itemView.findViewById<TextView>(R.id.productAttrs).setAttrsText(p.product.attributes)
                    val image = itemView.findViewById<ImageView>(R.id.productIv)
                    // Unless the system config allows images, the image view is hidden and no
                    // image is loaded.
                    image.visibility = if (SystemConfigHelper.showImageUrl) View.VISIBLE else View.GONE
                    if (SystemConfigHelper.showImageUrl) image.setImage(p.product.imageUrl)
                    itemView.findViewById<TextView>(R.id.orderQuantity).setNumberTextFollowConfig(p.purchaseQuantity)
                    val number = itemView.findViewById<NCNumberView>(R.id.ncNumberView)
                    // The listener is cleared before setNumber, so filling a recycled row neither
                    // writes into the line it showed before nor counts as an edit to this one.
                    number.setOnChangeListener(null)
                    number.setDoubleScale(SystemConfigHelper.lengthOfQuantity)
                    // A line with no quantity to receive yet shows 0.
                    number.setNumber((p.currentAppliedQuantity ?: java.math.BigDecimal.ZERO).toDouble())
                    number.setOnChangeListener { p.currentAppliedQuantity = it.toBigDecimal() }
                    val check = itemView.findViewById<CheckBox>(R.id.checkBox)
                    // Same order as the number view (clear, set, reattach), so restoring the
                    // checked state is not reported as a user change.
                    check.setOnCheckedChangeListener(null)
                    check.isChecked = item.selected
                    check.setOnCheckedChangeListener { _, checked ->
                        item.selected = checked
                        // Counts over all items, not just the visible rows, so the total stays
                        // correct while the list scrolls.
                        mCallback.onSelectedCountChanged(allItems.count { it.selected })
                    }
                }
            }
}
