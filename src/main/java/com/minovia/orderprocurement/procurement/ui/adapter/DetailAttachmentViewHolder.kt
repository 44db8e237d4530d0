/*
 * Attachment row that shows the order's files in an upload widget and copies every successful
 * upload into the activity-scoped ProcurementDetailViewModel. update seeds the widget from the
 * bound item's list. The subscription set up at construction sends the widget's whole file list
 * back to the view model each time a file finishes uploading.
 */
package com.minovia.orderprocurement.procurement.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity

import com.minovia.nccomponents.model.AttachmentModel
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.procurement.model.ProcurementDetailDataItem
import com.minovia.orderprocurement.procurement.viewmodel.ProcurementDetailViewModel
import com.jaltero.ncbase.service.model.NCUploaderStatus
import com.jaltero.ncbase.utils.md5
import com.jaltero.ncui.utils.getActivityByContext
import kotlinx.android.synthetic.main.opt_detail_attachment.view.*

class DetailAttachmentViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.opt_detail_attachment, parent, false)) {
    // Scoped to the host activity, so this holder gets the same view model instance as the detail
    // screen.
    private val mViewModel = ViewModelProviders.of(parent.context.getActivityByContext() as FragmentActivity).get(ProcurementDetailViewModel::class.java)

    init {
        itemView.uploadView.attachActivity(parent.context.getActivityByContext()!!, null)
                .subscribe { file, progress ->
                    //                保存详情里面的附件
                    if (file.state == NCUploaderStatus.SUCCESS) {
                        val list = ArrayList<AttachmentModel>()
                        itemView.uploadView.filesList.forEach {
                            // Uploaded files carry a server key; a file without one falls back to
                            // its local URI string.
                            val url = if (it.key.isNotEmpty()) it.key else it.uri.toString()
                            list.add(AttachmentModel(it.name, it.size, it.type, url, it.people, it.uploadedDate))
                        }
                        mViewModel.updateAttachment(list)
                    }
                }

    }

    fun update(value: ProcurementDetailDataItem) {
        val list = value.data as? MutableList<AttachmentModel>

        // Clearing first keeps a recycled holder from showing the previous item's files; data that
        // is not a list leaves the widget empty.
        itemView.uploadView.clear()
        list?.forEach {
            itemView.uploadView
                    .initialFile(it.name, (it.url ?: "").md5(), it.url, it.type ?: "image", it.size, it.user, it.time)
        }


    }
}
