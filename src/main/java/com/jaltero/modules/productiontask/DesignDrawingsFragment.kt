/*
 * Shows an order's design-drawing images as a grid inside a scroll view. The host calls setData to
 * pass in the bill detail and order id, and refreshUi forwards the images to the adapter. The
 * views and the adapter are only built in onActivityCreated, so data passed in earlier reaches the
 * grid only if setData is called again. Tapping an image opens a photo viewer at that index, and
 * the select area starts the drawing screen for a result.
 */
package com.jaltero.modules.productiontask

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.jakewharton.rxbinding2.view.RxView
import com.minovia.nccomponents.photoview.ViewPhotosActivity
import com.minovia.nccomponents.photoview.model.ViewPhotoModel
import com.jaltero.bean.BillDetail
import com.jaltero.modules.productiontask.adapter.DesignDrawingsAdapter
import com.jaltero.modules.productiontask.views.CustomRecyclerView
import com.jaltero.modules.productiontask.views.oderdetail.MyScrollView
import com.jaltero.newcorepro.R

import java.util.concurrent.TimeUnit

/**
 *@Description:设计图纸
 */
class DesignDrawingsFragment : Fragment(), DesignDrawingsAdapter.OnItemClickListener {
    /**
     * Stays null until setData runs and is passed to the drawing screen as it is.
     */
    private var orderId: Long? = null
    private var data: BillDetail? = null
    private var adapter: DesignDrawingsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.design_drawing_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initEvent()
    }

    private fun initEvent() {
        // throttleFirst lets the first tap through and drops others for one second, so repeated
        // taps start one screen. The host activity launches it, so the result reaches the activity
        // with the refresh request code.
        RxView.clicks(view!!.findViewById<RelativeLayout>(R.id.rlSelectedPic))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    activity?.startActivityForResult(ShowDesignDrawingsActivity.newInstance(context!!, orderId), ProductionOrderDetailActivity.CODE_REQUEST_REFRESH)
                }
    }

    private fun initView() {
        view!!.findViewById<MyScrollView>(R.id.scrollView).setScrollListener { _, _, _, _ -> }
        // Four columns with vertical scrolling turned off, so the outer scroll view moves all
        // rows; nine images give three rows.
        view!!.findViewById<CustomRecyclerView>(R.id.iconRecycler).layoutManager = object : GridLayoutManager(context, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        adapter = DesignDrawingsAdapter(context!!).apply {
            setOnItemClickListener(this@DesignDrawingsFragment)
        }
        view!!.findViewById<CustomRecyclerView>(R.id.iconRecycler).adapter = adapter
    }

    /**
     * The position indexes the same images list that refreshUi gave the adapter. A null or empty
     * list opens nothing.
     */
    override fun onItemClick(position: Int) {
        val photos = data?.bill?.images
        if (photos != null && photos.isNotEmpty()) {
            val viewPhotos = arrayListOf<ViewPhotoModel>()
            data?.bill?.images?.forEach { attach ->
                viewPhotos.add(ViewPhotoModel(Uri.parse(attach.url), attach.name, attach.type))
            }
            startActivity(ViewPhotosActivity.newIntent(context!!, viewPhotos, position))
        }
    }

    fun setData(data: BillDetail?, orderId: Long) {
        this.data = data
        this.orderId = orderId
        refreshUi()
    }

    private fun refreshUi() {
        // Null images become an empty list, which clears the grid; processing_task is passed on
        // even when null.
        adapter?.setData(data?.bill?.images ?: emptyList(), data?.processing_task)
    }
}
