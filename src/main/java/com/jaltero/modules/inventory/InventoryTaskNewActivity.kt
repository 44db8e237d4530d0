/*
 * Shows the inventory task menu: each entry appears only if the user holds its authority code, and
 * a badge on each entry shows its count of pending tasks. onCreate inflates the layout, sets up
 * the toolbar and calls setupViews to set visibility and click handlers. It then asks
 * InventoryTaskWorker for task counts and fills the badges in the callback. Tapping an entry
 * either opens SalesOutNewActivity or opens InventoryHostActivity with an integer for that entry.
 */
package com.jaltero.modules.inventory

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View

import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inventory.salesout.SalesOutNewActivity
import com.jaltero.modules.inventory.workers.InventoryTaskWorker
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.activity_inventory_task_new.*

class InventoryTaskNewActivity : AppCompatActivity() {
    // setContentView must come before setupViews and the badge updates, because the synthetic view
    // properties look up views in the inflated layout.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_task_new)
        setSupportActionBar(toolbar)
        // supportActionBar is nullable, so the safe calls skip both settings when no action bar is
        // set. Enabling home-as-up makes the toolbar send android.R.id.home, which
        // onOptionsItemSelected handles.
        supportActionBar.apply {
            this?.setDisplayHomeAsUpEnabled(true)
            this?.setDisplayShowTitleEnabled(true)
        }
        // Views and listeners are set before the request, so the menu works even if the count
        // request fails.
        setupViews()

        // On failure or a null response the callback does nothing, so each badge keeps the
        // visibility the layout gives it. Badges are updated whether or not their entry is
        // visible.
        mInventoryWorker.getInventoryTaskSize { result, _, responseTaskSize ->
            if (result && responseTaskSize != null) {
                // Each badge follows the same rule: a count above zero shows the badge with that
                // number (orderOutQty 3 shows "3"), and zero or a negative value hides it with
                // GONE so it takes no space.
                saleOutMsgNum.apply {
                    if (responseTaskSize.orderOutQty > 0) {
                        visibility = View.VISIBLE
                        text = responseTaskSize.orderOutQty.toString()
                    } else
                        visibility = View.GONE
                }

                saleCancelOrderInMsgNum.apply {
                    if (responseTaskSize.orderReturnQty > 0) {
                        visibility = View.VISIBLE
                        text = responseTaskSize.orderReturnQty.toString()
                    } else
                        visibility = View.GONE
                }

                produceInMsgNum.apply {
                    if (responseTaskSize.productionQty > 0) {
                        visibility = View.VISIBLE
                        text = responseTaskSize.productionQty.toString()
                    } else
                        visibility = View.GONE
                }

                wipInMsgNum.apply {
                    if (responseTaskSize.workInProcessStorageQty > 0) {
                        visibility = View.VISIBLE
                        text = responseTaskSize.workInProcessStorageQty.toString()
                    } else
                        visibility = View.GONE
                }

                // Each badge reads its own field of the response; pairing a badge with the wrong
                // field would show another entry's count.
                prepareMaterialOutMsgNum.apply {
                    if (responseTaskSize.materialOutQty > 0) {
                        visibility = View.VISIBLE
                        text = responseTaskSize.materialOutQty.toString()
                    } else
                        visibility = View.GONE
                }

                prepareWipOutMsgNum.apply {
                    if (responseTaskSize.workInProcessMaterialOutQty > 0) {
                        visibility = View.VISIBLE
                        text = responseTaskSize.workInProcessMaterialOutQty.toString()
                    } else
                        visibility = View.GONE
                }

                returnMaterialInMsgNum.apply {
                    if (responseTaskSize.materialInQty > 0) {
                        visibility = View.VISIBLE
                        text = responseTaskSize.materialInQty.toString()
                    } else
                        visibility = View.GONE
                }

                returnWipMsgNum.apply {
                    if (responseTaskSize.workInProcessMaterialInQty > 0) {
                        visibility = View.VISIBLE
                        text = responseTaskSize.workInProcessMaterialInQty.toString()
                    } else
                        visibility = View.GONE
                }

                // The purchase badges read the porder fields: receive here, then QC, then return.
                purchaseInMsgNum.apply {
                    if (responseTaskSize.porderReceiveQty > 0) {
                        visibility = View.VISIBLE
                        text = responseTaskSize.porderReceiveQty.toString()
                    } else
                        visibility = View.GONE
                }

                purchaseTestInMsgNum.apply {
                    if (responseTaskSize.porderQcQty > 0) {
                        visibility = View.VISIBLE
                        text = responseTaskSize.porderQcQty.toString()
                    } else
                        visibility = View.GONE
                }

                purchaseCancelOrderOutMsgNum.apply {
                    if (responseTaskSize.porderReturnQty > 0) {
                        visibility = View.VISIBLE
                        text = responseTaskSize.porderReturnQty.toString()
                    } else
                        visibility = View.GONE
                }
            }
        }
    }

    // Lazy, so the worker is built on first use in onCreate and is given this activity as its
    // argument.
    private val mInventoryWorker: InventoryTaskWorker by lazy { InventoryTaskWorker(this) }

    // Home finishes the activity and returns true to consume the event. Every other item goes to
    // the default handling.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }


    private fun setupViews() {
        // Show only the entries the user has authority for; the tip appears if none is shown
        var showTip = true
        // Each check is separate, so any mix of entries can appear. For example, authorities
        // holding only 324 and 330 show saleOut and purchaseTestIn, and showTip ends as false.
        if (SystemConfigHelper.authorities.contains(324)) {
            saleOut.visibility = View.VISIBLE
            showTip = false
        }
        if (SystemConfigHelper.authorities.contains(329)) {
            purchaseIn.visibility = View.VISIBLE
            showTip = false
        }
        if (SystemConfigHelper.authorities.contains(326)) {
            produceIn.visibility = View.VISIBLE
            showTip = false
        }
        if (SystemConfigHelper.authorities.contains(369)) {
            wipIn.visibility = View.VISIBLE
            showTip = false
        }
        if (SystemConfigHelper.authorities.contains(368)) {
            returnWipIn.visibility = View.VISIBLE
            showTip = false
        }
        if (SystemConfigHelper.authorities.contains(367)) {
            prepareWipOut.visibility = View.VISIBLE
            showTip = false
        }
        if (SystemConfigHelper.authorities.contains(327)) {
            prepareMaterialOut.visibility = View.VISIBLE
            showTip = false
        }
        if (SystemConfigHelper.authorities.contains(328)) {
            returnMaterialIn.visibility = View.VISIBLE
            showTip = false
        }
        if (SystemConfigHelper.authorities.contains(325)) {
            saleCancelOrderIn.visibility = View.VISIBLE
            showTip = false
        }
        if (SystemConfigHelper.authorities.contains(331)) {
            purchaseCancelOrderOut.visibility = View.VISIBLE
            showTip = false
        }
        if (SystemConfigHelper.authorities.contains(330)) {
            purchaseTestIn.visibility = View.VISIBLE
            showTip = false
        }
        // The tip appears only when no check above matched. This method only ever makes views
        // visible, so entries the user lacks keep the visibility the layout gives them.
        if (showTip)
            noPermissionTip.visibility = View.VISIBLE



        // Listeners are attached to every entry whatever its visibility. Sales out opens its own
        // activity, using baseContext as the Intent context.
        saleOut.setOnClickListener {
            val intent = Intent(baseContext, SalesOutNewActivity::class.java)
            startActivity(intent)
        }

        saleCancelOrderIn.setOnClickListener {
            // The integer passed is the only thing that tells the entries apart inside
            // InventoryHostActivity. The ten entries below use each value from 1 to 10 exactly
            // once.
            InventoryHostActivity.startInventoryHostActivity(this, 5)
        }

        produceIn.setOnClickListener {
            InventoryHostActivity.startInventoryHostActivity(this, 2)
        }

        wipIn.setOnClickListener {
            InventoryHostActivity.startInventoryHostActivity(this, 10)
        }

        prepareMaterialOut.setOnClickListener {
            InventoryHostActivity.startInventoryHostActivity(this, 3)
        }

        prepareWipOut.setOnClickListener {
            InventoryHostActivity.startInventoryHostActivity(this, 8)
        }

        returnMaterialIn.setOnClickListener {
            InventoryHostActivity.startInventoryHostActivity(this, 4)
        }

        returnWipIn.setOnClickListener {
            InventoryHostActivity.startInventoryHostActivity(this, 9)
        }

        purchaseIn.setOnClickListener {
            InventoryHostActivity.startInventoryHostActivity(this, 1)
        }

        purchaseTestIn.setOnClickListener {
            InventoryHostActivity.startInventoryHostActivity(this, 7)
        }

        // This is the last entry. If a new entry is added, it needs its own authority check above,
        // its own badge rule in onCreate and its own integer here.
        purchaseCancelOrderOut.setOnClickListener {
            InventoryHostActivity.startInventoryHostActivity(this, 6)
        }

    }
}
