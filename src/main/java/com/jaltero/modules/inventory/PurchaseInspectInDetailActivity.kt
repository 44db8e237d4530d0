/*
 * Shows the details of one purchase inspection. The activity reads an execution id from its
 * launching intent and fetches the inspection record through the API service on an IO scheduler,
 * observing the result on the main thread. It then fills the screen with the inspector, time,
 * quantities, result and remarks. Attachment images go into a three-column grid backed by an inner
 * adapter, whose view holders load each URL with Picasso or fall back to a placeholder.
 */
package com.jaltero.modules.inventory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.BaseActivity
import com.jaltero.activity.MainViewDivider
import com.jaltero.api.ApiManager
import com.jaltero.api.CommonResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.AttachInfo
import com.jaltero.modules.inventory.entities.InspectDetailBean
import com.jaltero.modules.inventory.entities.PurchaseInspectInDetailBean
import com.jaltero.newcorepro.R
import com.squareup.picasso.Picasso
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_purchase_inspect_in_detail.*
import kotlinx.android.synthetic.main.item_purchase_inspect_in_detail_imge.view.*
import java.util.concurrent.TimeUnit

class PurchaseInspectInDetailActivity : BaseActivity() {

    /**
     * The layout must be set before any synthetic view reference is touched, and the grid's layout
     * manager is set up before the request that later assigns its adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_inspect_in_detail)
        setSupportActionBar(activity_purchase_inspect_in_detail_toolbar)
        supportActionBar?.title = "检验详情"
        activity_purchase_inspect_in_detail_toolbar.setNavigationOnClickListener { finish() }
        initView()
        initData()
    }

    private fun initView() {
        activity_purchase_inspect_in_detail_recycle.layoutManager = GridLayoutManager(this, 3)
        activity_purchase_inspect_in_detail_recycle.addItemDecoration(MainViewDivider(this))
    }

    private fun initData() {
        // A missing extra yields 0, and that id is still sent to the server.
        val executionId = intent.getLongExtra("executionId", 0)
        ApiManager.getApiService(this).getPurchaseInspectInDetail(executionId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : CommonResultObserver<PurchaseInspectInDetailBean>() {
                    override fun onSuccess(data: PurchaseInspectInDetailBean?) {
                        // Only a response carrying a non-null inner record updates the views;
                        // otherwise they keep their layout defaults.
                        if (data?.data != null) {
                            setDetailData(data.data!!)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        CompositeDisposable().add(d)
                    }

                    // The response's ret flag decides the route: true goes to onSuccess, false
                    // goes to onFailed with code 0 and an empty message, which this screen leaves
                    // empty.
                    override fun onNext(t: PurchaseInspectInDetailBean) {
                        if (t.ret!!) {
                            onSuccess(t)
                        } else {
                            onFailed(0, "")
                        }
                    }

                    override fun onFailed(code: Int, msg: String) {
                    }
                })
    }

    private fun setDetailData(data: InspectDetailBean) {
        activity_purchase_inspect_in_detail_inspector.text = data.staff?.name
        activity_purchase_inspect_in_detail_time.text = data.createTime
        activity_purchase_inspect_in_detail_inspected_num.text = data.quantity?.toString()
        // Maps the type code to a label: 0 is qualified, 1 is defective, 2 is returned, and any
        // other value, null included, is shown as qualified.
        val result = when (data.type) {
            0 -> "合格"
            1 -> "次品"
            2 -> "退货"
            else -> "合格"
        }
        activity_purchase_inspect_in_detail_result.text = result
        // Only type 1 fills this count, and it shows the same quantity as the inspected count;
        // other types leave the view as laid out.
        if (data.type == 1) {
            activity_purchase_inspect_in_detail_not_inspected_num.text = data.quantity?.toString()?:null
        }

        //显示footer
        var footText = if (!TextUtils.isEmpty(data.comments)) {
            "备注:"+data.comments
        } else "备注:"
        // The footer always shows the remarks prefix, with the comments appended only when they
        // are non-empty.
        purchase_inspect_in_detail_footer_text.text = footText
        // The grid is shown only for a non-null, non-empty attachment list, and each call builds a
        // fresh adapter.
        if (data.attachment != null && data.attachment!!.isNotEmpty()) {
            val adapter = PurchaseInspectInDetailAdapter(this)
            adapter.setData(data.attachment!!)
            activity_purchase_inspect_in_detail_recycle.adapter = adapter
            activity_purchase_inspect_in_detail_recycle.visibility = View.VISIBLE
        } else {
            activity_purchase_inspect_in_detail_recycle.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Builds the launching intent under the same extra key that initData reads, so the id
         * reaches the request.
         */
        fun newInstance(context: Context, executionId: Long): Intent {
            return Intent(context, PurchaseInspectInDetailActivity::class.java).apply {
                putExtra("executionId", executionId)
            }
        }
    }

    inner class PurchaseInspectInDetailAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        /**
         * Stays null until setData runs, and getItemCount then reports 0.
         */
        private var mImageList : List<AttachInfo>? = null

        fun setData(list : List<AttachInfo>) {
            mImageList = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(parent)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ItemViewHolder).setItemData(position)
        }

        override fun getItemCount() =  mImageList?.size?:0

        inner class ItemViewHolder(parent : ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_inspect_in_detail_imge, parent, false)){
            /**
             * Holds -1 until the holder is first bound.
             */
            private var index = -1

            init {
                RxView.clicks(itemView.purchase_inspect_in_detail_item_img)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { }
            }

            fun setItemData(position: Int) {
                index = position
                // Loads an image only for an in-range position with a non-empty URL. A null list,
                // out-of-range index or empty URL sets the placeholder, so a recycled holder never
                // keeps a stale image.
                if (mImageList?.run { index < size } == true) {
                    val url = mImageList?.get(index)?.url
                    if (!TextUtils.isEmpty(url)) {
                        Picasso.with(context).load(url).placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small).into(itemView.purchase_inspect_in_detail_item_img)
                        // Returning here keeps the placeholder assignment below from replacing the
                        // Picasso request's target image.
                        return
                    }
                }
                itemView.purchase_inspect_in_detail_item_img.setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small)
            }
        }
    }

}
