package com.jaltero.modules.inventory.entities

import com.jaltero.bean.Item
import com.jaltero.bean.Warehouse
import java.math.BigDecimal

/**
 * A row of the aggregated (聚合) preparation list: one material summed over the pending
 * preparation tasks (polyTask), with the user's choices: checked for the batch stock-out, the
 * warehouse it goes out of (the material's default one at first), and the stock fetched per
 * warehouse id.
 */
class PolyTaskBean(var polyTask: PolyTask? = null) {
    var index: Int = 0
    var isChecked: Boolean = false
    var qualifiedWarehouse: Warehouse? = null
    var inventoryNumbers: HashMap<Long, BigDecimal> = HashMap()
    /** The batch it goes out of, when one was picked. */
    var batchItem: CustomStockBatchItem? = null

    /**
     * The material (item), the quantity to prepare, the qualified stock in its default warehouse,
     * and the bill it is prepared for (id).
     */
    class PolyTask(
            var id: Long? = null,
            var item: Item = Item(),
            var quantity: BigDecimal? = null,
            var warehouseQualifiedQty: BigDecimal? = null
    )

    /** One page of the aggregated list, as the server gives it: envelope, count and records. */
    class Page(
            var ret: Boolean = false,
            var errorMsg: String? = null,
            var recordsTotal: Int? = null,
            var data: Data? = null
    ) {
        class Data(var records: List<PolyTask>? = null)
    }
}
