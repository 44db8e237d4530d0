package com.jaltero.bean

/** Figures of an order kept with it; order_info.share_id names its share link. */
class OrderProcessStat(var order_info: OrderInfo? = null) {
    class OrderInfo(var share_id: String? = null)
}
