/*
 * Handles a batch-pick event on a material-return row. It keeps the row's batch label on the
 * shared adapter and requests a batch, passing the row's indexes and the task's batch id.
 */
package com.jaltero.modules.inventory.adapters

import android.view.View
import android.widget.TextView
import com.jaltero.newcorepro.R
import io.reactivex.functions.Consumer

class MaterialReturnBatchConsumer(val holder: MaterialReturnAdapter.ProductionHolder, val itemView: View) : Consumer<Any> {
    override fun accept(value: Any?) {
        holder.adapter.batchTextView = itemView.findViewById<TextView>(R.id.tvQualifiedBatch)
        holder.adapter.onAdapterActionListener.onSelectBatchBtnClick(holder.mTask?.index, holder.childBean?.childIndex, holder.mTask?.task?.batchId)
    }
}
