/*
 * Hosts the pending-receipt list in listContainer. It feeds the search text, the supplier choice
 * and the date range into the lazily created PendingReceiveWorker through
 * productCodeOrNameCondition, supplierCondition and timeCondition. The toReceive button lays
 * SelectReceiveItemFragment over the list in container under TAG_SELECT, and
 * closeSelectReceivesItems pops it. The supplier popup is destroyed together with the activity.
 */
package com.jaltero.modules.order.pendingreceive.ui

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.jaltero.ENTERPRISE_SUPPLIER
import com.jaltero.modules.order.pendingreceive.worker.PendingReceiveWorker
import com.jaltero.modules.order.views.ClientsView
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncbase.utils.compareDate
import com.jaltero.ncui.activity.BaseActivity
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Purchase goods awaiting receipt (the list), searched from the toolbar by product code or name and
 * filtered by supplier and date range; "receive" opens the selection of lines to receive over it,
 * which shares the list's worker.
 */
class PendingReceiveActivity : BaseActivity(), WorkerProvider<PendingReceiveWorker>, Navigator {

    /**
     * Built on first use and shared through provideWorker with the fragments this activity hosts.
     */
    private val mWorker by lazy { PendingReceiveWorker(this) }

    private val mSuppliers by lazy { ClientsView(this, ENTERPRISE_SUPPLIER) }

    override fun provideWorker(): PendingReceiveWorker = mWorker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childFragmentCatchEnable = true
        setContentView(R.layout.activity_pending_receive)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // On recreation the fragment manager restores the list fragment, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.listContainer, PendingReceiveListFragment()).commit()
        }
        // The order list's customer filter, of suppliers: one supplier, or all of them.
        mSuppliers.onSelectClientListener = {
            findViewById<Button>(R.id.supplier_btn).text = it?.name ?: "全部供应商"
            mWorker.supplierCondition.onNext(listOfNotNull(it))
        }
        findViewById<View>(R.id.supplier_btn).setOnClickListener { mSuppliers.show(it) }
        findViewById<View>(R.id.start_date_btn).setOnClickListener { pickDate(R.id.start_date_text) }
        findViewById<View>(R.id.end_date_btn).setOnClickListener { pickDate(R.id.end_date_text) }
        findViewById<View>(R.id.toReceive).setOnClickListener {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, SelectReceiveItemFragment(), TAG_SELECT)
                    .addToBackStack(TAG_SELECT)
                    .commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search_comm, menu)
        // The menu must contain app_bar_search with a SearchView as its action view; the view is
        // stored in mSearchView, a field of BaseActivity.
        mSearchView = menu!!.findItem(R.id.app_bar_search).actionView as SearchView
        return super.onCreateOptionsMenu(menu)
    }

    override fun onQuery(query: String) {
        // Each query reaching onQuery is pushed unchanged, including an empty one.
        mWorker.productCodeOrNameCondition.onNext(query)
    }

    /** As the production order filter picks its dates; the range applies once both ends are set. */
    private fun pickDate(textId: Int) {
        // A new Calendar each time, so the dialog always opens on today rather than on the date
        // already picked.
        val calendar = Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, dayOfMonth ->
            calendar.set(year, month, dayOfMonth)
            // The text is written as yyyy-MM-dd, the same pattern compareDate is given below; the
            // two must stay in step.
            findViewById<TextView>(textId).text = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
            val start = findViewById<TextView>(R.id.start_date_text).text.toString()
            val end = findViewById<TextView>(R.id.end_date_text).text.toString()
            // Nothing is sent until both texts are filled, so picking only a start date leaves
            // timeCondition unchanged.
            if (start.isNotEmpty() && end.isNotEmpty()) {
                // A positive result rejects the range with a toast. The picked date stays on
                // screen, but timeCondition keeps its previous range.
                if (compareDate(start, end, "yyyy-MM-dd") > 0) {
                    showToast(this, "开始时间不能大于结束时间")
                } else {
                    mWorker.timeCondition.onNext(Pair(start, end))
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    override fun onDestroy() {
        mSuppliers.destroy()
        super.onDestroy()
    }

    override fun closeSelectReceivesItems() {
        // Inclusive, so the TAG_SELECT entry itself is popped and the selection fragment is
        // removed.
        supportFragmentManager.popBackStack(TAG_SELECT, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    companion object {
        private const val TAG_SELECT = "select_receive_items"

        fun newIntent(context: Context): Intent = Intent(context, PendingReceiveActivity::class.java)
    }
}
