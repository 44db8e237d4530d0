package com.jaltero.bean

/**
 * One chart of the statistics the account may see, as the chart list gives it: its id (for the
 * chart and its bills), name and icon url; type is the kind of statistic it draws (1 orders,
 * 2 production, 3 purchases, FragmentStatistic.TYPE_*).
 */
class StatisticItem(
        var id: Long? = null,
        var name: String? = null,
        var icon: String? = null,
        var type: Int = 0
)
