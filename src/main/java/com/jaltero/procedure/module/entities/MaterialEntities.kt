package com.jaltero.procedure.module.entities

import java.math.BigDecimal

/*
 * The materials and WIP panel of a procedure task (MaterialLayout, OpMaterialAdapter): its rows, the
 * task's materials and WIP as the server sends them, and what a pick or return sends back.
 */

/** A row of the panel's list; type is its view type (OpMaterialAdapter.ITEM_*). */
open class BaseMaterialInfo(var type: Int = 0)

/** The operation menu row (pick, return, pick WIP, return WIP), open until one is chosen. */
class OpMaterialInfo(var expansion: Boolean = true, var opMaterialText: String = "选择物料操作") : BaseMaterialInfo()

/** The product quantity row above the materials of a pick: the finished quantity that scales the BOM. */
class ProductQtyInfo(
        var productPlanText: String? = null,
        var productPlanQty: ProcedureDetailNewBean.Product? = null,
        var productQty: BigDecimal = BigDecimal.ZERO
) : BaseMaterialInfo()

/** The by-order materials group row and its rows. */
class ByOrderGroupInfo(
        var groupText: String? = null,
        var itemCode: String? = null,
        var subByorder: ArrayList<MaterialItemInfo> = ArrayList(),
        var allSelect: Boolean = false,
        var allselectVisable: Boolean = false
) : BaseMaterialInfo()

/** The allocated materials group row and its rows. */
class AllocateGroupInfo(
        var itemCode: String? = null,
        var itemName: String? = null,
        var subAllocate: ArrayList<MaterialItemInfo> = ArrayList(),
        var allSelect: Boolean = false,
        var allselectVisable: Boolean = false
) : BaseMaterialInfo()

/** One material row (by-order or allocated); mainOwmOp: its pick quantity is still to be computed from the BOM. */
class MaterialItemInfo(
        var unit: String? = null,
        var unitToBaseRatio: Double = 1.0,
        var byOrder: ByOrder? = null,
        var allocate: Allocate? = null,
        var selected: Boolean = true,
        var mainOwmOp: Boolean = true
) : BaseMaterialInfo()

/** The process row above the WIP of a pick: the procedure the WIP comes from. */
class WipProcessInfo(var wip2Process: String = "", var showEditText: Boolean = false) : BaseMaterialInfo()

/** One WIP row. */
class WipInfo(var wip: Wip4ProcedureBean? = null, var lists: ArrayList<WipInfo> = ArrayList(), var selected: Boolean = true) : BaseMaterialInfo()

/** A material of the task's work order (by order); consume is what is picked or returned. */
class ByOrder(
        var itemId: String? = null,
        var itemCode: String? = null,
        var itemName: String? = null,
        var itemAttributes: LinkedHashMap<String, String>? = null,
        var unitName: String? = null,
        var bomNum: Double? = null,
        var preparingQty: BigDecimal? = null,
        var returningQty: BigDecimal? = null,
        var residualQty: BigDecimal? = null,
        var treePath: Int? = -1,
        var consume: Double = 0.0,
        var ownEdit: Boolean = false,
        var excess: Boolean = false
)

/** A material allocated to the task's work order. */
class Allocate(
        var itemId: String? = null,
        var itemCode: String? = null,
        var itemName: String? = null,
        var itemAttributes: LinkedHashMap<String, String>? = null,
        var unitName: String? = null,
        var preparingQty: BigDecimal? = null,
        var returningQty: BigDecimal? = null,
        var residualQty: BigDecimal = BigDecimal.ZERO,
        var treePath: Int? = -1,
        var consume: Double = 0.0,
        var ownEdit: Boolean = false,
        var excess: Boolean = false
)

/** WIP of a procedure: in stock (qualified/unqualified), awaiting issue, held by the task, awaiting return. */
class Wip4ProcedureBean(
        var itemId: String = "",
        var workInProcessId: Long? = null,
        var name: String? = null,
        var unit: String? = null,
        var qualifiedQty: BigDecimal = BigDecimal.ZERO,
        var unqualifiedQty: BigDecimal = BigDecimal.ZERO,
        var distributingQualifiedQty: BigDecimal = BigDecimal.ZERO,
        var distributingUnqualifiedQty: BigDecimal = BigDecimal.ZERO,
        var wipQualifiedQty: BigDecimal = BigDecimal.ZERO,
        var wipUnQualifiedQty: BigDecimal = BigDecimal.ZERO,
        var returnApplyQualifiedQty: BigDecimal = BigDecimal.ZERO,
        var returnApplyUnQualifiedQty: BigDecimal = BigDecimal.ZERO,
        var retrievalQty: BigDecimal? = null,
        var quaFlowQty: BigDecimal? = null,
        var quaUnFlowQty: BigDecimal? = null,
        var quaInput: Double = -1.0,
        var unQuaInput: Double = -1.0,
        var quaExcess: Boolean = false,
        var unQuaExcess: Boolean = false,
        var type: Int = 8000
)

/** A procedure the WIP can be picked from. */
class ProcedureBean(var id: Long? = null, var procedureName: String? = null)

class ByOrderParameter(var itemId: String?, var qty: BigDecimal)
class AllocateParameter(var itemId: String?, var qty: BigDecimal)
class WipParameter(var itemId: String?, var workInProcessId: Long?, var qualifiedQty: BigDecimal, var unqualifiedQty: BigDecimal)

/** A pick or return (operateType 2 pick, 3 return, 4 pick WIP, 5 return WIP) of a procedure task. */
class OperateParameter(
        var operateType: Int,
        var workOrderProcedureTaskId: Long?,
        var byOrders: List<ByOrderParameter>,
        var allocates: List<AllocateParameter>,
        var wips: List<WipParameter>
)
