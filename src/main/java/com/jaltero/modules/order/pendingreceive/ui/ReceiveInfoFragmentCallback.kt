package com.jaltero.modules.order.pendingreceive.ui

/** What ReceiveInfoFragment tells its parent fragment. */
interface ReceiveInfoFragmentCallback {
    fun onCancelTakeDelivery()
    fun onSuccessTakeDelivery()
}
