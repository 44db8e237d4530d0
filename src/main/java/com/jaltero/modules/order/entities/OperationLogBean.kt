package com.jaltero.modules.order.entities

/** One entry of a bill's operation log: who, when (epoch ms) and what changed. */
class OperationLogBean(var operator: String? = null, var operationTime: Long = 0,
                       var operationLogs: List<OperationLogItem> = emptyList())

/** One change: its kind, a description and the changed values. */
class OperationLogItem(var type: String = "", var desc: String = "", var properties: List<String>? = null)
