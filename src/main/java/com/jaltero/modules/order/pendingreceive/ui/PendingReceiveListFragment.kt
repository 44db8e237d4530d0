/*
 * Shows a scrollable list of pending-receive order lines, fed by a PendingReceiveWorker that the
 * host activity supplies. onAttach takes the worker, and an optional navigator, from the context.
 * onViewCreated then builds the adapter and wires pull-to-refresh and infinite scroll to the
 * worker's refresh and loadMore, and only after that subscribes to the worker's streams. List
 * emissions switch between the empty view and the list and replace the adapter contents. Status
 * emissions drive the refresh spinner and show a toast on error.
 */
package com.jaltero.modules.order.pendingreceive.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.util.DiffUtil
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.api.Resource
import com.jaltero.api.Status
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.order.pendingreceive.entities.PendingReceiveItem
import com.jaltero.modules.order.pendingreceive.worker.PendingReceiveWorker
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncbase.extensions.setFormatTime
import com.jaltero.ncbase.extensions.setNumberTextFollowConfig
import com.jaltero.ncui.adapters.SimpleAdapter
import com.jaltero.ncui.extensions.expandTouchArea
import com.jaltero.ncui.extensions.setAttrsText
import com.jaltero.ncui.extensions.setImage
import com.jaltero.ncui.utils.InfiniteScrollListener
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R
import com.jaltero.util.showAttrsWindow
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_pending_receive_list.*

class PendingReceiveListFragment : Fragment() {

    // Set only in onAttach when the host implements WorkerProvider; otherwise the first use in
    // setupViews or setupWorker throws UninitializedPropertyAccessException.
    private lateinit var mParentWorker: PendingReceiveWorker
    // Stays null when the host activity does not implement Navigator.
    private var mNavigator: Navigator? = null

    // Both checks use equality, so DiffUtil treats an item with changed content as a removal plus
    // an insertion rather than an in-place change.
    private val mDiffCallback = object : DiffUtil.ItemCallback<PendingReceiveItem>() {
        override fun areItemsTheSame(oldItem: PendingReceiveItem, newItem: PendingReceiveItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: PendingReceiveItem, newItem: PendingReceiveItem): Boolean {
            return oldItem == newItem
        }
    }
    private lateinit var mAdapter: SimpleAdapter<PendingReceiveItem>

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Navigator) {
            mNavigator = context
        }
        if (context is WorkerProvider<*>) {
            // The unchecked cast throws ClassCastException if the provider returns any other
            // worker type.
            mParentWorker = context.provideWorker() as PendingReceiveWorker
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pending_receive_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Views must exist before subscribing, because the subscribers touch swl, emptyView and
        // mAdapter.
        setupWorker()
    }

    private fun setupViews() {

        // Runs for every bound row and looks each child view up by id on every bind.
        mAdapter = SimpleAdapter(R.layout.item_pending_receiver, object : SimpleAdapter.BindViewCallback<PendingReceiveItem> {
            override fun bindView(itemView: View, item: PendingReceiveItem) {
                val resource = itemView.resources
                // a_line_b joins its two arguments, here the order number and the supplier name.
                itemView.findViewById<TextView>(R.id.orderIdAndName).text =
                    itemView.resources.getString(
                        R.string.a_line_b,
                        item.orderNumber,
                        item.supplierName
                    )

                itemView.findViewById<TextView>(R.id.productCodeAndName).text =
                    itemView.resources.getString(
                        R.string.a_line_b,
                        item.product.code,
                        item.product.name
                    )

                itemView.findViewById<TextView>(R.id.productAttrs).setAttrsText(item.product.attributes)

                // Both branches set visibility because rows are recycled, so a row that once
                // showed an image must be hidden again when the config flag is off.
                if(SystemConfigHelper.showImageUrl) {
                    itemView.findViewById<ImageView>(R.id.productIv).let {
                        it.visibility = View.VISIBLE
                        it.setImage(item.product.imageUrl)
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.productIv).visibility = View.GONE
                }

                // The detail button appears only when the product has a non-empty attribute list,
                // and its touch area is enlarged by 30 on each side.
                if (item.product.attributes == null || item.product.attributes.isEmpty()) {
                    itemView.findViewById<ImageView>(R.id.viewDetail).visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(R.id.viewDetail).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.viewDetail).setOnClickListener {
                        // activity!! throws if the click arrives after the fragment has been
                        // detached.
                        showAttrsWindow(activity!!, itemView.findViewById(R.id.viewDetail), item.product.attributes)
                    }
                    itemView.findViewById<ImageView>(R.id.viewDetail).expandTouchArea(30, 30, 30, 30)
                }


                itemView.findViewById<TextView>(R.id.orderQuantity).setNumberTextFollowConfig(
                    item.purchaseQuantity
                )
                itemView.findViewById<TextView>(R.id.requestQuantity).setNumberTextFollowConfig(
                    item.appliedQuantity
                )

                if (item.deadLine != null) {
                    // Whole days elapsed since the deadline; positive means overdue
                    val deadline = (System.currentTimeMillis() - item.deadLine) / 24 / 60 / 60 / 1000
                    itemView.findViewById<TextView>(R.id.receiverDate).visibility = View.VISIBLE
                    // Integer division truncates toward zero, so 36 hours past the deadline gives
                    // 1 and shows the overdue text in red. 20 hours past gives 0 and falls into
                    // the gray formatted-date branch, the same as a future deadline, which gives
                    // zero or a negative count.
                    if (deadline > 0) {
                        itemView.findViewById<TextView>(R.id.receiverDate).setTextColor(
                            resource.getColor(
                                R.color.qc_item_stand_red
                            )
                        )
                        itemView.findViewById<TextView>(R.id.receiverDate).text =
                            resource.getString(
                                R.string.overdue,
                                deadline
                            )
                    } else {
                        itemView.findViewById<TextView>(R.id.receiverDate).setTextColor(
                            resource.getColor(
                                R.color.gray_text_999
                            )
                        )
                        itemView.findViewById<TextView>(R.id.receiverDate).setFormatTime(
                            item.deadLine
                        )
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.receiverDate).visibility = View.GONE
                }

                // Uses the purchase unit's name when it is present and non-empty, else the
                // product's base unit; both quantity labels show the same unit.
                var unit: String? = item.product.unit
                if (item.product.purchaseUnit != null && !item.product.purchaseUnit.unitName.isNullOrEmpty()) {
                    unit = item.product.purchaseUnit.unitName
                }

                itemView.findViewById<TextView>(R.id.requestQuantityUnit).text = unit
                itemView.findViewById<TextView>(R.id.orderQuantityUnit).text = unit
            }
        }, diffCallback = mDiffCallback)

        pendingReceiveRv.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        // The cast requires the RecyclerView's layout manager to be a LinearLayoutManager;
        // onLoadMore asks the worker for the next page.
        pendingReceiveRv.addOnScrollListener(object : InfiniteScrollListener(
            pendingReceiveRv.layoutManager as LinearLayoutManager
        ) {
            override fun onLoadMore() {
                mParentWorker.loadMore()
            }
        })

        swl.setOnRefreshListener {
            mParentWorker.refresh()
        }

        // The adapter is attached after the decoration and the listeners are in place.
        pendingReceiveRv.adapter = mAdapter
    }

    private fun setupWorker() {
        // Each emission is the whole current list, which replaces what the adapter holds.
        mParentWorker.pendingReceiveListObservable
            .asObservable()
            .subscribe(Consumer {
                // An empty list hides the refresh container and shows the empty view; a non-empty
                // list does the reverse.
                if (it.isEmpty()) {
                    swl.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                } else {
                    emptyView.visibility = View.GONE
                    swl.visibility = View.VISIBLE
                }

                mAdapter.submitList(it)
                // The full notify after submitList makes every visible row rebind, even when the
                // diff finds no change.
                mAdapter.notifyDataSetChanged()
            }).autoDisposable(this, 1001)

        // LOADING starts the spinner and hides the empty view until the list stream decides again.
        mParentWorker.networkResult.subscribe(Consumer<Resource<String>> {
            when (it.status) {
                Status.LOADING -> {
                    swl.isRefreshing = true
                    emptyView.visibility = View.GONE
                }

                Status.SUCCESS -> {
                    swl.isRefreshing = false
                }

                Status.ERROR -> {
                    swl.isRefreshing = false
                    // Falls back to a fixed message when the error resource carries none.
                    showToast(activity!!, it.message ?: "获取数据失败")
                }
            }
        }).autoDisposable(this, 1001)
    }
}
