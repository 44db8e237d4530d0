/*
 * Hosts a material list screen with a filter side drawer. newInstance packs the assemble list and
 * ids into the Intent, and onCreate reads them back. It then hands the procedure id, bill id and
 * list to MaterialListsFragment before placing that fragment in the container. The drawer is
 * locked closed, so it opens only through the filter menu item. The filter callback forwards the
 * chosen values to the same fragment and closes the drawer, and back reports RESULT_OK to the
 * caller.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.Menu
import android.view.MenuItem

import com.jaltero.BaseActivity
import com.jaltero.bean.Assemble
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.production_order_edit_add_material_activity.*

class AddMaterialActivity: BaseActivity() {

    private var assembleList:ArrayList<Assemble>? = null
    private var billId:Long? = null
    private var orderId:Long? = null
    private var procedureId:Long? = null
    private var filterItem: MenuItem? = null
    // Created once, on first use, so initView and the filter callback both act on the same
    // fragment instance.
    private val materialListFragment by lazy {
        MaterialListsFragment()
    }
    // Receives the lock state, picking id and name chosen in the drawer and applies them to the
    // list.
    private val mFilterCallback = { isLocked: Int?, pickingId: Long?, name: String? ->
        materialListFragment.setAttrisParams(isLocked, pickingId, name)
        drawerLayout.closeDrawers()
    }

    companion object {
        fun newInstance(context: Context, assembleList: ArrayList<Assemble>?, procedureId: Long?,billId: Long?, orderId: Long?): Intent {
            val intent = Intent(context, AddMaterialActivity::class.java)
            intent.putParcelableArrayListExtra("assembleList", assembleList)
            intent.putExtra("procedureId", procedureId)
            intent.putExtra("billId", billId)
            intent.putExtra("orderId", orderId)
            return  intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.production_order_edit_add_material_activity)
        getParam()
        initView()
    }

    private fun getParam(){
        assembleList = intent.getParcelableArrayListExtra("assembleList")
        // An id that is absent or null in the Intent reads back as 0, not null.
        procedureId = intent.getLongExtra("procedureId", 0L)
        billId = intent.getLongExtra("billId", 0L)
        orderId = intent.getLongExtra("orderId", 0L)
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        materialListFragment.setIds(procedureId, billId, assembleList)
        supportFragmentManager.beginTransaction().replace(com.minovia.materials.R.id.container, materialListFragment).commit()
        materialFilter.setup(fragmentManager, mFilterCallback)
        // Locking it closed stops the drawer opening by swipe, while openDrawer from the filter
        // item still opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.procedure_task_black_menu, menu)
        filterItem = menu?.findItem(com.jaltero.inventory.R.id.filter)
        filterItem?.isVisible = true
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == com.jaltero.inventory.R.id.filter) {
            drawerLayout.openDrawer(GravityCompat.END)
        }
        return super.onOptionsItemSelected(item)
    }

    // Ends the screen and reports RESULT_OK with no result data.
    fun back(){
        setResult(Activity.RESULT_OK)
        finish()
    }

}
