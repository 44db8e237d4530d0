/*
 * Hosts one inventory task fragment, chosen by an integer type read from the launching Intent,
 * beneath a toolbar and a right-side filter drawer. startInventoryHostActivity packs the type and
 * an optional Bundle into the Intent, and onCreate reads them back. onCreate then sets the title
 * and a drawer position, and adds the fragment under a fixed tag unless one was restored. The
 * position is shared state: it decides whether the filter menu is inflated and which filter view
 * the drawer shows. The hosted fragment can show or hide the filter item through onFilterEnable,
 * and the drawer gets the lazily built InventoryTaskWorker before any fragment is attached.
 */
package com.jaltero.modules.inventory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem

import com.alibaba.android.arouter.facade.annotation.Route
import com.jaltero.modules.inventory.view.StockTaskFilterDrawer
import com.jaltero.modules.inventory.view.StockTaskFragment
import com.jaltero.modules.inventory.workers.InventoryTaskWorker
import com.jaltero.newcorepro.R

@Route(path = "/app/InventoryHostActivity")
class InventoryHostActivity : AppCompatActivity(), FilterEnabledCallback {

    /**
     * Type codes for the screens this activity can host. SALES_OUT is 0 and the others run from 1
     * to 10; onCreate matches the Intent value against them.
     */
    companion object {
        const val PURCHASE_IN = 1      // 采购入库
        const val PRODUCTION_IN = 2    // 生产入库
        const val MATERIAL_PREPARE_OUT = 3  // 备料出库
        const val MATERIAL_RETURN = 4   // 装配退料
        const val SALES_RETURN = 5      // 销售退货
        const val PURCHASE_RETURN_OUT = 6 // 采购退货出库
        const val PURCHASE_INSPECT_IN = 7 // 采购质检入库
        const val WIP_OUT = 8          // 半成品出库
        const val WIP_RETURN = 9       // 半成品退料
        const val WIP_INT = 10         // 半成品入库
        const val SALES_OUT = 0           //销售出库
        const val EXTRA_FRAGMENT_TYPE = "fragment_type"
        const val EXTRA_FRAGMENT_ARGUMENTS = "fragment_arguments"

        // 启动 Activity 方法
        fun startInventoryHostActivity(activity: Activity, type: Int, args: Bundle? = null) {
            // A null args is still written as the extra, so onCreate reads back a null Bundle and
            // passes no arguments on.
            val intent = Intent(activity, InventoryHostActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_TYPE, type)
            intent.putExtra(EXTRA_FRAGMENT_ARGUMENTS, args)
            activity.startActivity(intent)
        }
    }

    /**
     * mType falls back to PURCHASE_IN when the Intent has no type. mPosition stays -1 for screens
     * without a filter drawer, and that value also keeps the filter menu from being inflated.
     */
    var mType = PURCHASE_IN
    var mPosition = -1
    private var mFilterMenuItem: MenuItem? = null
    /**
     * Created on first use, which is the assignment to the drawer in onCreate, so the drawer and
     * this activity share one worker instance.
     */
    private val mInventoryWorker by lazy { InventoryTaskWorker(this) }

    /**
     * mFilterMenuItem is null until onCreateOptionsMenu has inflated the menu, and stays null on
     * screens whose mPosition is -1; in those cases the call has no effect.
     */
    override fun onFilterEnable(enable: Boolean) {
        mFilterMenuItem?.isVisible = enable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_host)

        var args: Bundle? = null

        intent?.run {
            mType = getIntExtra(EXTRA_FRAGMENT_TYPE, PURCHASE_IN)
            args = getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS)
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<StockTaskFilterDrawer>(R.id.filterDrawer).mInventoryWorker = mInventoryWorker

        // Each branch sets the title and, for filterable screens, the drawer position;
        // PURCHASE_INSPECT_IN, WIP_INT and PRODUCTION_IN leave mPosition at -1. Only
        // MATERIAL_PREPARE_OUT gets the caller's Bundle as its arguments, and only when that
        // Bundle is not null. For example, a type of 8 gives position 17 and the stock_wip title,
        // while an unknown type yields null.
        val fragment: Fragment? = when (mType) {
            PURCHASE_IN -> {
                mPosition = 1
                supportActionBar?.title = getString(R.string.purchase_in)
                PurchaseIntoFragment.newInstance()
            }

            MATERIAL_PREPARE_OUT -> {
                mPosition = 3
                supportActionBar?.title = getString(R.string.stock_materials)
                MaterialPrepareOutFragment.newInstance()?.apply { if (args != null) arguments = args }
            }

            MATERIAL_RETURN -> {
                mPosition = 4
                supportActionBar?.title = getString(R.string.return_assemble)
                MaterialReturnFragment.newInstance()
            }

            PURCHASE_RETURN_OUT -> {
                mPosition = 6
                supportActionBar?.title = getString(R.string.purchase_cancel_order_out)
                PurchaseReturnOutFragment.newInstance()
            }

            PURCHASE_INSPECT_IN -> {
                supportActionBar?.title = getString(R.string.purchase_test_in)
                PurchaseInspectInFragment.newInstance()
            }

            WIP_OUT -> {
                mPosition = 17
                supportActionBar?.title = getString(R.string.stock_wip)
                WipOutFragment.newInstance()
            }
            WIP_RETURN -> {
                mPosition = 18
                supportActionBar?.title = getString(R.string.return_wip)
                WipReturnFragment.newInstance()
            }
            //半成品入库
            WIP_INT -> {
                supportActionBar?.title = getString(R.string.wip_in)
                WipInFragment.newInstance()
            }
            //销售退货入库
            SALES_RETURN -> {
                mPosition = 5
                supportActionBar?.title = getString(R.string.sale_cancel_order_in)
                SalesReturnInFragment.newInstance()
            }


            //销售出库
            SALES_OUT -> {
                mPosition = 0
                supportActionBar?.title = getString(R.string.scan_out_title)
                SalesOutFragment.newInstance()
            }

            //生产入库
            PRODUCTION_IN -> {
                supportActionBar?.title = getString(R.string.produce_in)
                ProductionInFragment.newInstance()
            }
            else -> null
        }

        // After recreation the fragment manager brings back the tagged fragment, so the newly
        // built one is added only on a first start. current then refers to whichever instance is
        // live.
        val restored = supportFragmentManager.findFragmentByTag("child_fragment")
        if (restored == null) supportFragmentManager
                .beginTransaction()
                .add(com.minovia.materials.R.id.container, fragment!!, "child_fragment")
                .show(fragment!!)
                .commitNow()
        val current = restored ?: fragment

        // The drawer is set up only for StockTaskFragment screens that have a position. The
        // position (0, 1, 3, 4, 5, 6, 17 or 18) selects the drawer's filter view.
        if (current is StockTaskFragment && mPosition != -1) {
            val callBack = current.getFilterViewConfirmCallBack()
            findViewById<StockTaskFilterDrawer>(R.id.filterDrawer).updateFilterView(mPosition, callBack)
        }

    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        // The filter item exists only on screens with a drawer position.
        if (mPosition != -1) {
            menuInflater.inflate(R.menu.menu_inventory_task, menu)
            mFilterMenuItem = menu?.findItem(com.jaltero.inventory.R.id.filter)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            // Toggles the drawer on the end edge. Only the opening path asks the drawer to load
            // filter data, passing null.
            com.jaltero.inventory.R.id.filter -> {
                val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
                if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    drawerLayout.closeDrawer(GravityCompat.END)
                } else {
                    drawerLayout.openDrawer(GravityCompat.END)
                    findViewById<StockTaskFilterDrawer>(R.id.filterDrawer).requestFilterData(null)
                }
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }
}
