/*
 * Hosts the pending-delivery list in listContainer. The toDeliver button lays
 * SelectDeliveryFragment over it in container and records it on the back stack under TAG_SELECT.
 * The one PendingDeliveryWorker made here is what fragments get from provideWorker, so a refresh
 * started from the selection reloads the shared list. closeSelectDeliveryItems pops that entry.
 */
package com.jaltero.modules.order.pendingdelivery.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.Toolbar
import android.view.View
import com.jaltero.modules.order.pendingdelivery.worker.PendingDeliveryWorker
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncui.activity.BaseActivity
import com.jaltero.newcorepro.R

/**
 * Goods awaiting delivery, by due day; "ship" opens the selection of lines for one delivery over
 * the list, which shares the list's worker.
 */
class PendingDeliveryActivity : BaseActivity(), WorkerProvider<PendingDeliveryWorker>, Navigator {

    /**
     * Lazy: the worker is built on the first call to provideWorker, and building it starts a load
     * at once.
     */
    private val mWorker by lazy { PendingDeliveryWorker(this) }

    override fun provideWorker(): PendingDeliveryWorker = mWorker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pending_delivery)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Skipped on recreation because the fragment manager restores the list fragment itself;
        // adding it again would stack a second list.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.listContainer, PendingDeliveryListFragment()).commit()
        }
        findViewById<View>(R.id.toDeliver).setOnClickListener {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, SelectDeliveryFragment(), TAG_SELECT)
                    .addToBackStack(TAG_SELECT)
                    .commit()
        }
    }

    override fun closeSelectDeliveryItems() {
        // POP_BACK_STACK_INCLUSIVE pops the TAG_SELECT entry itself as well, which removes the
        // selection fragment.
        supportFragmentManager.popBackStack(TAG_SELECT, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    companion object {
        private const val TAG_SELECT = "select_delivery_items"

        fun newIntent(context: Context): Intent = Intent(context, PendingDeliveryActivity::class.java)
    }
}
