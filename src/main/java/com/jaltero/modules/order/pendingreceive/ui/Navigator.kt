package com.jaltero.modules.order.pendingreceive.ui

/** The host of the pending-receipt screens. */
interface Navigator {
    /** Leaves the selection of lines to receive, back to the list. */
    fun closeSelectReceivesItems()
}
