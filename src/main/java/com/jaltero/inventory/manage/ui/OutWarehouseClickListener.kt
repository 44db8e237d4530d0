/*
 * Lets the stock-move screen pick its source warehouse. pickWarehouse is also used by
 * InWarehouseClickListener for the destination. It fetches the warehouse list and shows the names
 * in a dialog. On a pick it calls back with the warehouse and writes the name on the tapped view
 * if that view is a TextView. While the request runs, an attach-state listener on the view cancels
 * it if the view leaves the window; the listener is removed once an answer arrives.
 */
package com.jaltero.inventory.manage.ui

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.jaltero.inventory.manage.api.apiService
import com.jaltero.inventory.manage.model.Warehouse
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.RxSchedulers
import com.jaltero.ncui.utils.showToast
import io.reactivex.disposables.Disposable

/** The warehouse stock moves out of: picked from the warehouse list, shown on the tapped view. */
internal class OutWarehouseClickListener(private val activity: StockMoveActivity) : View.OnClickListener {
    /**
     * The picked id is stored on the activity for the move request.
     */
    override fun onClick(v: View) = pickWarehouse(v) { activity.mOutWarehouseId = it.id }
}

/** Loads the warehouses and offers them in a list dialog; the pick is written on view. */
internal fun pickWarehouse(view: View, onPick: (Warehouse) -> Unit) {
    apiService().warehouses()
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResponseObserver<List<Warehouse>>() {
                // Set in onSubscribe, which runs before onSuccess or onFailed, so those two can
                // remove it.
                private var detach: View.OnAttachStateChangeListener? = null

                override fun onSuccess(data: List<Warehouse>?) {
                    // Once the answer is in there is nothing left to cancel, so the view should no
                    // longer hold the listener or its disposable.
                    detach?.let { view.removeOnAttachStateChangeListener(it) }
                    val warehouses = data ?: emptyList()
                    // The dialog lists names in the same order as warehouses, so `which` indexes
                    // straight into that list.
                    AlertDialog.Builder(view.context)
                            .setTitle("选择仓库")
                            .setItems(warehouses.map { it.name }.toTypedArray()) { _, which ->
                                onPick(warehouses[which])
                                (view as? TextView)?.text = warehouses[which].name
                            }
                            .show()
                }

                override fun onFailed(code: Int, msg: String) {
                    detach?.let { view.removeOnAttachStateChangeListener(it) }
                    view.context.showToast(msg)
                }

                override fun onSubscribe(d: Disposable) {
                    detach = object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {}
                        // If the view detaches before the answer arrives, the request is disposed,
                        // so no dialog opens over a closed screen; the listener also removes
                        // itself.
                        override fun onViewDetachedFromWindow(v: View) {
                            v.removeOnAttachStateChangeListener(this)
                            d.dispose()
                        }
                    }.also { view.addOnAttachStateChangeListener(it) }
                }
            })
}
