/*
 * Turns numeric order and procurement status codes into display strings. The action functions
 * return a pair of an action label and a pending label. The status functions return one text, and
 * the stock or receive status refines status 2. For order statuses 0 and 1, the name comes from
 * the first node whose status is 0.
 */
package com.jaltero.helper

import com.jaltero.modules.order.entities.Node

fun orderActionMsg(status: Int, isAllAudit: Boolean, nodes: List<Node>?) : Pair<String, String>  {
    return when (status) {
        // A null list, or one with no status-0 node, falls back to the default name; e.g. a
        // pending node named A gives (A, 待A).
        0, 1 -> nodes?.firstOrNull{it.status == 0}?.name.let { Pair(it?:"审核", "待${it?:"审核"}") }
        2 -> {
            if (isAllAudit) {
                Pair("完成订单", "待完成订单")
            } else {
                Pair("发货查看", "待发货查看")
            }
        }
        4 -> Pair("收货确认", "待确认收货")
        5 -> Pair("完成", "已完成")
        6 -> Pair("作废", "已作废")
        7 -> Pair("删除", "已删除")
        else -> Pair("无", "未知状态")
    }
}


fun orderStatusMsg(status: Int, stockStatus: Int, nodes: List<Node>? = null): String {
    return when (status) {
        0, 1 -> {
            // A null list gives an empty string, while an empty list gives the default pending
            // text.
            if (nodes==null) ""
            else nodes.firstOrNull{it.status==0}?.name.let{ "待${it?:"审核"}"}
        }
        2 -> {
            when (stockStatus) {
                0 -> "已审核未发货"
                1 -> "发货中"
                2 -> "已发货待完成"
                else -> ""
            }
        }
        4 -> "待收货确认"
        5 -> "已完成"
        6 -> "已作废"
        else -> ""
    }
}

fun procurementActionMsg(status: Int, isAllAudit: Boolean): Pair<String, String>  {
    return when (status) {
        0 -> Pair("采购单审核", "待采购单审核")
        1 -> Pair("财务审核", "待财务审核")
        2 -> {
            if (isAllAudit) {
                Pair("完成采购单", "待完成采购单")
            } else {
                Pair("收货查看", "待收货查看")
            }
        }
        3 -> Pair("完成", "已完成")
        4 -> Pair("作废", "已作废")
        5 -> Pair("删除", "已删除")
        else -> Pair("无", "未知状态")
    }
}

/**
 * With two arguments, Kotlin picks this overload over the one whose nodes parameter has a default,
 * so statuses 0 and 1 get fixed texts here.
 */
fun orderStatusMsg(status: Int, stockStatus: Int): String {
    return when (status) {
            0 -> "待订单审核"
            1 -> "待财务审核"
            2 -> {
                when (stockStatus) {
                    0 -> "已审核未发货"
                    1 -> "发货中"
                    2 -> "已发货待完成"
                    else -> ""
                }
            }
            4 -> "待收货确认"
            5 -> "已完成"
            6 -> "已作废"
          else -> ""
    }
}

fun procurementStatusMsg(orderStatus:Int, receiveStatus:Int): String {
    when(orderStatus) {
        0 -> return "待采购单审核"
        1 -> return "待财务审核"
        2 -> return when (receiveStatus) { // 0-未收货, 1-收货中, 2-已收货待完成
            0 -> "已审核未收货"
            1 -> "收货中"
            2 -> "已收货待完成"
            else -> ""
        }
        3 -> return "已完成"
        4 -> return "已作废"
        else -> return ""
    }
}
