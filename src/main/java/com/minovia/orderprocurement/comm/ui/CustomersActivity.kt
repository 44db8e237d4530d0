/*
 * Lists suppliers or customers from the server for the order form and returns the picked
 * CustomerModel as a parcel. The type extra chooses which kind is listed; 2 is also the default
 * when no type is passed. newIntent and onResult share the key constants, and onResult does
 * nothing when the result carries no customer.
 */
package com.minovia.orderprocurement.comm.ui

import android.content.Context
import android.content.Intent
import com.jaltero.ncbase.service.model.CustomerModel
import com.minovia.orderprocurement.api.commApiService

/** Picks a supplier (type 2) or customer for the order form. */
class CustomersActivity : PickListActivity<CustomerModel>() {

    override fun pickTitle() = if (intent.getIntExtra(TYPE, 2) == 2) "选择供应商" else "选择客户"

    override fun load() = commApiService().getSuppliers(null, intent.getIntExtra(TYPE, 2), 0, 100)

    override fun label(item: CustomerModel) = item.name

    override fun isSelected(item: CustomerModel) = item.id == intent.getLongExtra(SELECTED, -1)

    override fun resultOf(item: CustomerModel) = Intent().putExtra(RESULT, item)

    companion object {
        private const val TYPE = "type"
        private const val SELECTED = "selectedId"
        private const val RESULT = "customer"

        fun newIntent(context: Context, type: Int, selectedId: Long?): Intent =
                Intent(context, CustomersActivity::class.java).putExtra(TYPE, type).putExtra(SELECTED, selectedId ?: -1L)

        fun onResult(data: Intent, block: (CustomerModel) -> Unit) {
            data.getParcelableExtra<CustomerModel>(RESULT)?.let(block)
        }
    }
}
