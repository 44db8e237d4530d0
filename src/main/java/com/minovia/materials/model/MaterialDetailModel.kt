/*
 * Holds one material, one row of the material list and the data behind the detail and gallery
 * screens. The scalar fields sit at the top level, and the inventory and supply-chain settings sit
 * in nested parameter groups. Every field is nullable and mutable, so readers must handle missing
 * values. blueprint, attachment and album hold JSON text: the detail screen parses the first two
 * as lists of AttachmentModel, and the gallery parses album as a list of GalleryItem.
 */
package com.minovia.materials.model

import com.minovia.nccomponents.materials.model.DefaultWarehouse
import java.math.BigDecimal

/**
 * A material (also a row of the material list): status 1 enabled / 2 disabled, materialType 1-4,
 * its inventory and supply-chain parameters, and its attachments as JSON lists.
 */
class MaterialDetailModel(
        var id: String? = null,
        var rootItemId: String? = null,
        var code: String? = null,
        var name: String? = null,
        var unit: String? = null,
        var status: Int? = null,
        var materialType: Int? = null,
        var inventoryParam: InventoryParam? = null,
        var supplyChainParam: SupplyChainParam? = null,
        var blueprint: String? = null,
        var attachment: String? = null,
        var album: String? = null
) {
    /**
     * Inventory settings, handed whole to MTMaterialInventoryView with the material. The
     * base/inventory conversion factors come as a pair and are kept as given, with neither one
     * derived from the other here. Both the default warehouse and its bin use the DefaultWarehouse
     * id-and-name shape.
     */
    class InventoryParam(
            var useBatch: Boolean? = null,
            var shelfLife: Int? = null,
            var useSafetyInventory: Boolean? = null,
            var maxInventory: BigDecimal? = null,
            var safetyInventory: BigDecimal? = null,
            var minInventory: BigDecimal? = null,
            var rePurchasePoint: BigDecimal? = null,
            var defaultWarehouse: DefaultWarehouse? = null,
            var defaultWarehouseBin: DefaultWarehouse? = null,
            var abcCategory: Int? = null,
            var materialStatus: Int? = null,
            var cost: BigDecimal? = null,
            var minPackQuantity: BigDecimal? = null,
            var inventoryUnitName: String? = null,
            var baseToInventoryQuantity: BigDecimal? = null,
            var inventoryToBaseQuantity: BigDecimal? = null
    )

    /**
     * Either group may be null, so code reading a price or tax must check both levels.
     */
    class SupplyChainParam(var purchaseParam: PurchaseParam? = null, var saleParam: SaleParam? = null)

    /**
     * Purchase side of the supply chain, shaped like SaleParam: a price, a tax, an over-receive
     * rate, a unit name and a pair of unit conversion factors.
     */
    class PurchaseParam(
            var purchasePrice: BigDecimal? = null,
            var purchaseTax: BigDecimal? = null,
            var overReceiveRate: BigDecimal? = null,
            var purchaseUnitName: String? = null,
            var baseToPurchaseQuantity: BigDecimal? = null,
            var purchaseToBaseQuantity: BigDecimal? = null
    )

    /**
     * Sale side, the counterpart of PurchaseParam, with an over-delivery rate in place of the
     * over-receive rate.
     */
    class SaleParam(
            var salePrice: BigDecimal? = null,
            var saleTax: BigDecimal? = null,
            var overDeliveryRate: BigDecimal? = null,
            var saleUnitName: String? = null,
            var baseToSaleQuantity: BigDecimal? = null,
            var saleToBaseQuantity: BigDecimal? = null
    )
}
