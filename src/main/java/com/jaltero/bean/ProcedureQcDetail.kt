package com.jaltero.bean

import java.math.BigDecimal

/**
 * One work report (processing) waiting for QC, with what its inspection needs: the product, the
 * report's quantities (planQuantity reported; qualified, storing and processing inspected so far;
 * needQCQuantity still to inspect), the QC plan and standard, the procedure's guide and the SNs
 * still waiting. Times are epoch seconds.
 */
class ProcedureQcDetail(
        var procedureSectionId: Long? = null,
        var productsPSectionId: Long? = null,
        var planStartTime: Long? = null,
        var planEndTime: Long? = null,
        var useDateHour: Int? = null,
        var createTime: Long? = null,
        var lastQCTime: Long? = null,
        var operator: String? = null,
        var isRepair: Boolean? = null,
        var planQuantity: BigDecimal = BigDecimal.ZERO,
        var qualified: BigDecimal? = null,
        var storing: BigDecimal? = null,
        var processing: BigDecimal = BigDecimal.ZERO,
        var needQCQuantity: BigDecimal? = null,
        var comments: String? = null,
        var images: List<ImageItem>? = null,
        var item: Item? = null,
        var productComments: String? = null,
        var billNumber: String? = null,
        var orderClientName: String? = null,
        var waitSnRecords: ArrayList<String>? = null,
        var hasSN: Boolean? = null,
        var isLastProcedure: Int? = null,
        var outsourcing: Int? = null,
        var monitorMachine: Int? = null,
        var inspectAssigneeType: Int? = null,
        var qcGroup: Group? = null,
        var qcInfo: QcInfo? = null,
        var procedureGuide: ProcedureGuide? = null
)

/** The QC plan (how to inspect) and standard (what to inspect) of a task. */
class QcInfo(
        var qcPlan: QcMethodPlan? = null,
        var qcStandard: QcStandard? = null
)

/** The inspection methods of a task's QC plan. */
class QcMethodPlan(
        var qcMethods: List<QcMethod>? = null
)

/** The procedure's work guide: the skills required and the guide pictures. */
class ProcedureGuide(
        var skillReq: String? = null,
        var guideImages: ArrayList<ImageItem>? = null
)
