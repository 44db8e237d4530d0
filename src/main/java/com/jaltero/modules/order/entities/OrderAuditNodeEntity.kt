package com.jaltero.modules.order.entities

/** Who audited an approval step, and when. */
class OrderAuditNodeEntity(var nodeId: Long = 0, var operator: String? = null, var time: String? = null)
