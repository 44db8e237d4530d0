package com.jaltero.bean

/** A production bill (order) as its detail call answers it. */
class BillDetail(var bill: Bill? = null) {
    /** the order's procedure tasks, as the dispatch screen gives them out */
    var processing_task: List<ProcessTask>? = null
}
