package com.jaltero.bean

/** One entry of an order's log: when (yyyy-MM-dd HH:mm:ss), what was done, by whom, of which company. */
class OrderLog(var operationTime: String? = null, var operationLog: String? = null,
               var operator: String? = null, var company: String? = null)
