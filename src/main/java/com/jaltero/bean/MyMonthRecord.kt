package com.jaltero.bean

/**
 * My performance for a month (月绩效): the reported quantity per month ("yyyy-MM") for the chart,
 * and one page of that month's work reports grouped by procedure.
 */
class MyMonthRecord(
        var statistic: List<StatisticItem>? = null,
        var procedures: List<ProcedureRecordItem> = ArrayList()
) {
    /** The quantity reported in one month (date "yyyy-MM"). */
    class StatisticItem(
            var date: String? = null,
            var quantity: Double? = 0.0
    )

    /** A procedure's name and the work reports made on it. */
    class ProcedureRecordItem(
            var procedureName: String? = null,
            var processings: MutableList<ProcessRecordItem> = ArrayList()
    )
}
