package com.jaltero.modules.order.pendingdelivery.adapter

import android.view.View

interface PendingDeliveryAdapterCallback {
    /** Shows a product's attributes in a popup at anchorView. */
    fun showProductAttrsWindow(anchorView: View, attrs: Map<String, String>)
}

/** The host of SelectDeliveryAdapter (the adapter tells it nothing yet). */
interface SelectDeliveryAdapterCallback
