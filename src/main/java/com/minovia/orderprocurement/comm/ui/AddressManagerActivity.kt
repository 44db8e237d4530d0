/*
 * Shows a supplier's delivery addresses through PickListActivity and returns the picked one in an
 * Intent extra. Callers build the screen with newIntent and unpack the answer with onResult.
 * Adding an address from the menu, or editing one with a long press, opens NewAddressActivity
 * under EDIT_REQUEST. The list reloads only when that screen returns RESULT_OK.
 */
package com.minovia.orderprocurement.comm.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.api.procurementApiService
import com.minovia.orderprocurement.comm.model.AddressModel
import io.reactivex.Observable
import com.jaltero.ncbase.network.ResultData

/**
 * Picks a delivery address of the supplier; the menu adds one and a long press edits one
 * (NewAddressActivity), after which the list reloads.
 */
class AddressManagerActivity : PickListActivity<AddressModel>() {

    /**
     * newIntent stores a null customer as -1. Any negative id read back here becomes null again.
     */
    private val mCustomerId by lazy { intent.getLongExtra(CUSTOMER, -1).takeIf { it >= 0 } }

    override fun pickTitle() = "收货地址"

    /**
     * The cast is unchecked: it assumes the rows returned by orderAddress are AddressModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun load() = procurementApiService().orderAddress(mCustomerId) as Observable<ResultData<List<AddressModel>>>

    /**
     * The first line joins label, contacts and mobile with spaces and skips any that are null. For
     * example, label "Home", no contact and mobile "138" give "Home 138". The second line runs the
     * area names together with no separator, then appends the street address.
     */
    override fun label(item: AddressModel) = listOfNotNull(item.label, item.contacts, item.mobile).joinToString(" ") + "\n" +
            listOfNotNull(item.country?.name, item.province?.name, item.city?.name, item.district?.name).joinToString("") + item.address

    /**
     * When no address was preselected the extra is -1, so only an item whose id is -1 would be
     * marked.
     */
    override fun isSelected(item: AddressModel) = item.id == intent.getLongExtra(SELECTED, -1)

    override fun resultOf(item: AddressModel) = Intent().putExtra(RESULT, item)

    /**
     * Returning true tells the list that the long press was handled.
     */
    override fun onLongPick(item: AddressModel): Boolean {
        startActivityForResult(NewAddressActivity.newIntent(this, mCustomerId, item), EDIT_REQUEST)
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, R.id.menuNewAddress, 0, "新增").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuNewAddress) {
            startActivityForResult(NewAddressActivity.newIntent(this, mCustomerId), EDIT_REQUEST)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A cancelled add or edit leaves the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == EDIT_REQUEST && resultCode == Activity.RESULT_OK) reload()
    }

    companion object {
        private const val CUSTOMER = "customerId"
        private const val SELECTED = "selectedId"
        private const val RESULT = "address"
        private const val EDIT_REQUEST = 1

        /**
         * Null ids are stored as -1L, because an Intent extra cannot hold a null Long.
         */
        fun newIntent(context: Context, customerId: Long?, selectedId: Long?): Intent =
                Intent(context, AddressManagerActivity::class.java).putExtra(CUSTOMER, customerId ?: -1L).putExtra(SELECTED, selectedId ?: -1L)

        /**
         * The callback runs only when the result carries an address.
         */
        fun onResult(data: Intent, block: (AddressModel) -> Unit) {
            data.getParcelableExtra<AddressModel>(RESULT)?.let(block)
        }
    }
}
