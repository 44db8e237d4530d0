package com.jaltero.bean

/**
 * One chart with its figures (getChart): data is what FragmentStatistic draws.
 */
class Chart(
        var id: Long? = null,
        var name: String? = null,
        var type: Int = 0,
        var data: StatisticData? = null
)
