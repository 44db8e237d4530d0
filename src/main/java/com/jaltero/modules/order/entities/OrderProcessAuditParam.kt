package com.jaltero.modules.order.entities

/**
 * One audit action on an order: approvalOperateType 1 approve, 2 revoke, 3 reject; nodeId 0 when
 * the whole order is finished or its receipt confirmed.
 */
class OrderProcessAuditParam(var orderId: Long, var nodeId: Long, var approvalOperateType: Int,
                             var destroyDraft: Boolean, var comment: String?)
