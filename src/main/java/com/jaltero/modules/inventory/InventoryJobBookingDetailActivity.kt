/*
 * Shows the detail of one job booking: images in a three-column grid, inspection records in a
 * list, the staff name, the creation time and optional comments. onCreate reads a processing id
 * and an optional execution id from the Intent. initView then creates the worker and both adapters
 * before initData uses them, an order the lateinit fields require. initData shows the loading
 * page, asks ProductionInWorker for the detail, and either fills the views or shows the failure
 * message.
 */
package com.jaltero.modules.inventory

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.jaltero.BaseActivity
import com.jaltero.modules.inventory.adapters.InventoryJobBookingCheckItemAdapter
import com.jaltero.modules.inventory.adapters.InventroyJobBookingDetailIconsAdapter
import com.jaltero.modules.inventory.entities.JobBookingDetailBean
import com.jaltero.modules.inventory.workers.ProductionInWorker
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.newcorepro.R
import com.jaltero.util.DataFormatUtil

class InventoryJobBookingDetailActivity: BaseActivity() {
    private var processingId: Long? = null
    private var exectionId: Long? = null
    private lateinit var productionInWorker: ProductionInWorker
    private lateinit var iconsAdapter: InventroyJobBookingDetailIconsAdapter
    private lateinit var checkItemsAdapter: InventoryJobBookingCheckItemAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.inventory_jobbooking_detail_activity)
        // A missing id extra gives 0. A missing execution id gives -1, which the check below turns
        // into null so the worker is called without an execution id.
        processingId = intent.getLongExtra("id", 0)
        exectionId = intent.getLongExtra("exectionId", -1)
        if(exectionId != null && exectionId == (-1).toLong()){
            exectionId = null
        }

        // initView must run first because initData reads the lateinit worker and adapters, and
        // reading them unassigned throws UninitializedPropertyAccessException.
        initView()
        initEvent()
        initData()
    }

    private fun initData() {
        findViewById<LoadingPage>(R.id.loadingView).startProgress()
        // The callback reports success, a message and a possibly null detail. On success, null
        // image or record lists are replaced by empty lists, so each adapter always receives a
        // list.
        productionInWorker.getJobBookingDetail(processingId, exectionId, { result: Boolean, msg: String, detail: JobBookingDetailBean? ->
            if (result) {
                findViewById<LoadingPage>(R.id.loadingView).dismiss()
                iconsAdapter.setData(detail?.images?: emptyList())
                checkItemsAdapter.setData(detail?.records?: emptyList())
                findViewById<TextView>(R.id.tvStaffName).text = detail?.staffName
                // The creation time is passed with a day/month hour:minute pattern.
                findViewById<TextView>(R.id.tvCreateTime).text = DataFormatUtil.formatTimeText(detail?.createTime,"dd/MM HH:mm")
                // Null or empty comments hide the view; otherwise the comments are shown after a
                // fixed prefix and the view is made visible.
                if(detail?.comments == null || TextUtils.isEmpty(detail.comments)){
                    findViewById<TextView>(R.id.tvComments).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tvComments).text = "备注: " + detail?.comments
                    findViewById<TextView>(R.id.tvComments).visibility = View.VISIBLE
                }

            } else {
                // On failure the message is shown on the loading page together with an empty
                // callback.
                findViewById<LoadingPage>(R.id.loadingView).fail("" + msg, { })
            }
        })

    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        productionInWorker = ProductionInWorker(this);
        iconsAdapter = InventroyJobBookingDetailIconsAdapter(this)
        findViewById<RecyclerView>(R.id.rvIcons).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvIcons).adapter = iconsAdapter
        checkItemsAdapter = InventoryJobBookingCheckItemAdapter(this)
        findViewById<RecyclerView>(R.id.rvInspectionItem).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvInspectionItem).adapter = checkItemsAdapter
    }

    private fun initEvent() {

    }
}
