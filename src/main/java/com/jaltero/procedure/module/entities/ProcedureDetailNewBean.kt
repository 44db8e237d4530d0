package com.jaltero.procedure.module.entities

/**
 * A work order's procedure: its name, work guidance (text and images) and first-article check
 * (qcMethodType 1 = first article; headQcStatus -1 not done, 0 in progress, 1 passed), the procedures before it
 * in the flow and where its work goes next (direction).
 */
class ProcedureDetailNewBean(
        var id: Long? = null,
        var procedureName: String? = null,
        var guidance: String? = null,
        var guidanceImages: List<com.jaltero.bean.ImageItem>? = null,
        var qcMethodType: Int? = null,
        var headQcStatus: Int? = null,
        var preProcedureTaskInfos: List<PreProcedureTaskInfo>? = null,
        var direction: ProcedureDirectionItem? = null
) {
    /** A procedure before this one in the task's flow: what it made and passed on (its flow record processFlowId). */
    class PreProcedureTaskInfo(
            var processFlowId: Long? = null,
            var procedureName: String? = null,
            var producedNum: java.math.BigDecimal? = null,
            var flowQuantity: java.math.BigDecimal? = null
    )
}
