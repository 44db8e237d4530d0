package com.jaltero.modules.order.pendingdelivery.entities

/** The lines awaiting delivery that are due on one day (deadLine as text, deadLineTimeStamp in ms). */
class TimePolymerizeItem(
        val deadLine: String? = null,
        val deadLineTimeStamp: Long = 0,
        val pendingDeliveryItems: List<PendingDeliveryItem> = emptyList()
)
