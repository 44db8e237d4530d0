package com.jaltero.bean

/** An express shipment's tracking: the carrier's name, the tracking number and its records, newest first. */
class ExpressDetail(
        var name: String? = null,
        var order: String? = null,
        var data: List<ExpressData> = emptyList()
) {
    /** One tracking record: what happened and when. */
    class ExpressData(var content: String? = null, var time: String? = null)
}
