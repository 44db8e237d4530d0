package com.jaltero.procedure.module.entities

/**
 * A work order's procedure: its name, work guidance (text and images) and first-article check
 * (qcMethodType 1 = first article; headQcStatus -1 not done, 0 in progress, 1 passed), the procedures before it
 * in the flow and where its work goes next (direction); for the task (workOrderProcedureTaskId) its
 * product, planned quantity and materials (the materials panel, MaterialLayout).
 */
class ProcedureDetailNewBean(
        var id: Long? = null,
        var procedureName: String? = null,
        var guidance: String? = null,
        var guidanceImages: List<com.jaltero.bean.ImageItem>? = null,
        var qcMethodType: Int? = null,
        var headQcStatus: Int? = null,
        var preProcedureTaskInfos: List<PreProcedureTaskInfo>? = null,
        var direction: ProcedureDirectionItem? = null,
        var workOrderProcedureTaskId: Long? = null,
        var procedureId: Long? = null,
        var planQty: java.math.BigDecimal? = null,
        var product: Product? = null,
        var material: Material? = null
) {
    /** The product the task makes (its unit and the ratio of that unit to the base unit). */
    class Product(var itemId: String? = null, var unit: String? = null, var unitToBaseRatio: java.math.BigDecimal? = null)

    /** The task's materials: by order, allocated, and how many products the leftover materials make. */
    class Material(
            var residualMaterialKittingQty: java.math.BigDecimal? = null,
            var byOrder: List<ByOrder>? = null,
            var allocate: List<Allocate>? = null
    )

    /** A procedure before this one in the task's flow: what it made and passed on (its flow record processFlowId). */
    class PreProcedureTaskInfo(
            var processFlowId: Long? = null,
            var procedureName: String? = null,
            var producedNum: java.math.BigDecimal? = null,
            var flowQuantity: java.math.BigDecimal? = null
    )
}
