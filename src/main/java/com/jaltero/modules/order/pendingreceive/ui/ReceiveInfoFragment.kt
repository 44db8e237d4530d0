/*
 * Shows the pending-receive items selected in a parent fragment, collects a receive date, logistic
 * number and comment, and submits them as a take-delivery request. The parent fragment supplies
 * two things: a TakeDeliveryWorker, which streams the selected list and the request status, and a
 * ReceiveInfoFragmentCallback, which is told about success or cancel. onAttach binds both of them
 * before onViewCreated runs. setupViews must create the adapter before setupWorker subscribes the
 * list to it. One Callback instance handles the confirm, cancel and date clicks, and also the
 * toolbar back arrow.
 */
package com.jaltero.modules.order.pendingreceive.ui

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.view.View
import android.widget.DatePicker
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.order.pendingreceive.entities.PendingReceiveItem
import com.jaltero.modules.order.pendingreceive.worker.TakeDeliveryWorker
import com.jaltero.api.Status
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncbase.extensions.setFormatTime
import com.jaltero.ncbase.extensions.setNumberTextFollowConfig
import com.jaltero.ncui.adapters.SimpleAdapter
import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.extensions.setAttrsText
import com.jaltero.ncui.extensions.setImage
import com.jaltero.ncui.fragment.NCFragment
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.fragment_receive_info.*
import kotlinx.android.synthetic.main.item_receive__product_info.view.*
import java.util.Calendar

class ReceiveInfoFragment : NCFragment() {

    override var mLayoutId: Int = R.layout.fragment_receive_info
    private val mCallback = Callback()
    private lateinit var mParentWorker: TakeDeliveryWorker
    private lateinit var mAdapter: SimpleAdapter<PendingReceiveItem>
    private lateinit var mReceiveInfoFragmentCallback: ReceiveInfoFragmentCallback

    /**
     * Each lateinit field is assigned only when the parent implements the matching interface. If
     * it does not, the first use in setupWorker or in a click handler throws
     * UninitializedPropertyAccessException.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (parentFragment is WorkerProvider<*>) {
            // The provider's result is cast directly, so a worker of any other type throws
            // ClassCastException here.
            mParentWorker = (parentFragment as WorkerProvider<*>).provideWorker() as TakeDeliveryWorker
        }
        if (parentFragment is ReceiveInfoFragmentCallback) {
            mReceiveInfoFragmentCallback = parentFragment as ReceiveInfoFragmentCallback
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupWorker()
    }

    private fun setupViews() {
        toolbar.setNavigationOnClickListener {
            mCallback.cancelTakeDelivery()
        }
        receiveDate.setOnClickListener(mCallback)
        // The field starts at the current time. This text is what confirmTakeDelivery sends unless
        // the user picks another date.
        receiveDate.setFormatTime(System.currentTimeMillis(), false)
        confirm.setOnClickListener(mCallback)
        cancel.setOnClickListener(mCallback)
        mAdapter = SimpleAdapter(
            R.layout.item_receive__product_info,
            object : SimpleAdapter.BindViewCallback<PendingReceiveItem> {
                override fun bindView(itemView: View, item: PendingReceiveItem) {
                    itemView.orderIdAndName.text = itemView.resources.getString(
                        R.string.a_line_b, item.orderNumber, item.supplierName
                    )
                    itemView.productCodeAndName.text =
                        itemView.resources.getString(
                            R.string.a_line_b, item.product.code, item.product.name
                        )
                    itemView.productAttrs.setAttrsText(item.product.attributes)
                    if (SystemConfigHelper.showImageUrl) {
                        itemView.productIv.visibility = View.VISIBLE
                        itemView.productIv.setImage(item.product.imageUrl)
                    } else {
                        itemView.productIv.visibility = View.GONE
                    }
                    // Each item must carry currentAppliedQuantity, because a null value throws at
                    // bind time.
                    itemView.requestQuantity.setNumberTextFollowConfig(item.currentAppliedQuantity!!)
                    // The purchase unit's name is used only when a purchase unit exists and its
                    // name is non-empty. For example, a purchase unit with an empty name falls
                    // back to product.unit.
                    val unit =
                        if (item.product.purchaseUnit == null || item.product.purchaseUnit!!.unitName.isNullOrEmpty()) {
                            item.product.unit
                        } else
                            item.product.purchaseUnit!!.unitName
                    itemView.unitName.text = unit
                }
            }
        )
        productsRv.adapter = mAdapter
        productsRv.addItemDecoration(
            DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        )
    }

    private fun setupWorker() {
        // Both subscriptions are tied to this fragment's lifecycle through autoDisposable, so list
        // and status updates stop with the fragment.
        mParentWorker.selectedPendingList.subscribe {
            mAdapter.submitList(it)
        }.autoDisposable(this, 1001)
        mParentWorker.takeDeliveryObservable.subscribe {
            when (it.status) {
                // LOADING opens the progress dialog. SUCCESS and ERROR both dismiss it before
                // notifying the parent or showing a toast, so the dialog never outlives the
                // request.
                Status.LOADING -> ProgressDialog.show(activity!!)
                Status.SUCCESS -> {
                    ProgressDialog.dismiss()
                    mReceiveInfoFragmentCallback.onSuccessTakeDelivery()
                }
                Status.ERROR -> {
                    ProgressDialog.dismiss()
                    // A fixed fallback text is shown when the error carries no message.
                    showToast(activity!!, it.message ?: "收货失败")
                }
            }
        }.autoDisposable(this, 1001)
    }

    /**
     * Declared inner so the listener can reach the fragment's views, worker and parent callback.
     */
    inner class Callback : View.OnClickListener {

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.confirm -> confirmTakeDelivery()
                R.id.cancel -> cancelTakeDelivery()
                R.id.receiveDate -> chooseReceiveDate()
            }
        }

        /**
         * Left public because the toolbar navigation handler calls it directly, outside onClick.
         */
        fun cancelTakeDelivery() {
            mReceiveInfoFragmentCallback.onCancelTakeDelivery()
        }

        /**
         * The three inputs are read as raw text and passed in the order date, logistic number,
         * comment. Nothing is validated here, so empty fields arrive as empty strings.
         */
        private fun confirmTakeDelivery() {
            val comment = commentEt.inputText.toString()
            val date = receiveDate.text.toString()
            val logisticNumber = logisticNumber.text.toString()
            mParentWorker.requestTakeDelivery(date, logisticNumber, comment)
        }

        private fun chooseReceiveDate() {
            val calendar = Calendar.getInstance()
            // The dialog opens on today's date, not on the date currently shown in receiveDate.
            DatePickerDialog(
                activity,
                object : DatePickerDialog.OnDateSetListener {
                    // The written text is not zero-padded. Picking month index 0 and day 7 writes
                    // year-1-7.
                    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
                        // DatePicker months are zero-based
                        receiveDate.text = "$year-${month + 1}-$day"
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
    }
}
