package com.jaltero.bean

import java.math.BigDecimal

/**
 * One QC record of a task: execution_type 0 qualified, 1 repair, 2 scrapped into stock, 3
 * accepted by concession; status 0 unconfirmed, 1 partly, 2 fully confirmed (or stocked, when
 * nextStep is "storage"); with the items checked and the photos. procedureId is the record's QC
 * execution id, under which its SN codes are kept.
 */
class QcHistory(
        var id: Long? = null,
        var procedureId: Long = 0,
        var execution_type: Int = 0,
        var staff: Staff? = null,
        var create_time: String? = null,
        var quantity: BigDecimal? = null,
        var pUnit: String? = null,
        var nextStep: String? = null,
        var status: Int? = null,
        var qcStandardName: String? = null,
        var qcExecutionItems: List<QcItem>? = null,
        var attachment: List<ImageItem>? = null,
        var comments: String? = null
) {
    /**
     * Deletes this record on the server and then runs the given action; set by the worker that
     * loaded it. Not part of the record's data.
     */
    @Transient
    var deleteHandler: (onDeleted: () -> Unit) -> Unit = {}
}
