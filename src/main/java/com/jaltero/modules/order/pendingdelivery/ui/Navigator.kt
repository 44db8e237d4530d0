package com.jaltero.modules.order.pendingdelivery.ui

/** The host of the pending-delivery screens. */
interface Navigator {
    /** Leaves the selection of lines to ship, back to the list. */
    fun closeSelectDeliveryItems()
}
