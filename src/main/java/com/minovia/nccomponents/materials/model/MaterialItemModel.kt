/*
 * Holds one material line item (quantity, prices, tax rate, stock, warehouse and unit data) and
 * lets it move between Android components as a Parcelable. writeToParcel writes every field in a
 * fixed order, and the Parcel constructor reads them back in that same order; CREATOR calls that
 * constructor. A Parcel carries no field names, so the two sequences must stay aligned field by
 * field. Nested models go through writeParcelable, while BigDecimal and map values go through Java
 * serialization.
 */
package com.minovia.nccomponents.materials.model

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import java.util.LinkedHashMap

/**
 * 物料列表
 */
data class MaterialItemModel(
        var quantity: BigDecimal? = BigDecimal.ZERO,
        var deliveryDate: String? = "", // 交货日期
        var extraField: LinkedHashMap<String, String>?, //其他字段
        var totalPrice: BigDecimal?,//总价值
        var productionInfo: ProductionCModel?,//生产信息
        var inventory: BigDecimal?, //库存
        var baseCurrencyTotalPrice: BigDecimal?,//本位币总价值

        var isEditPrice: Boolean = false,

        val itemId: String?,
        val rootItemId: String?,
        val name: String?,
        val unit: String?,
        val type: String?,
        val category: String?,
        val code: String?,
        val imageUrl: String?,
        var comments: String?,
        val attributes: LinkedHashMap<String, String>?,
        var price: BigDecimal?,
        var taxRate: BigDecimal?, //税率
        val product_unit: MaterialProductUnit?,//辅助计量单位
        val default_warehouse: DefaultWarehouse?,//默认仓库

        val applyReceiveQuantity: BigDecimal? //超出领料数量

) : Parcelable {

    /**
     * Rebuilds the item by reading values by position, in exactly the order writeToParcel wrote
     * them. Adding, removing or reordering a field on one side only shifts every later read. A
     * null written for quantity or deliveryDate comes back as null, because the value is passed in
     * explicitly and the constructor defaults are not applied.
     */
    constructor(source: Parcel) : this(
            source.readSerializable() as BigDecimal?,//quantity
            source.readString(),//deliveryDate
            source.readSerializable() as LinkedHashMap<String, String>?,//extraField
            source.readSerializable() as BigDecimal?,//totalPrice
            source.readParcelable<ProductionCModel>(ProductionCModel::class.java.classLoader),//productionInfo
            source.readSerializable() as BigDecimal?,//inventory
            source.readSerializable() as BigDecimal?,//baseCurrencyTotalPrice
            1 == source.readInt(),//isEditPrice
            source.readString(),//itemId
            source.readString(),//rootItemId
            source.readString(),//name
            source.readString(),//unit
            source.readString(),//type
            source.readString(),//category
            source.readString(),//code
            source.readString(),//imageUrl
            source.readString(),//comments
            source.readSerializable() as LinkedHashMap<String, String>?,//attributes
            source.readSerializable() as BigDecimal?,//price
            source.readSerializable() as BigDecimal?,//taxRate
            source.readParcelable<MaterialProductUnit>(MaterialProductUnit::class.java.classLoader),//product_unit
            source.readParcelable<DefaultWarehouse>(DefaultWarehouse::class.java.classLoader),//default_warehouse
            source.readSerializable() as BigDecimal? //applyReceiveQuantity
    )


    /**
     * Returns 0 because no field is flagged as holding a file descriptor.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // writeSerializable accepts null, so the nullable BigDecimal and map fields need no
            // null check here.
            writeSerializable(quantity)
            writeString(deliveryDate)
            writeSerializable(extraField)
            writeSerializable(totalPrice)
            // Flag 0 writes the nested model plainly; a null productionInfo is read back as null
            // by readParcelable.
            writeParcelable(productionInfo, 0)
            writeSerializable(inventory)
            writeSerializable(baseCurrencyTotalPrice)
            // The Boolean is stored as 1 or 0, and the constructor treats only 1 as true.
            writeInt((if (isEditPrice) 1 else 0))
            writeString(itemId)
            writeString(rootItemId)
            writeString(name)
            writeString(unit)
            writeString(type)
            writeString(category)
            writeString(code)
            writeString(imageUrl)
            writeString(comments)
            writeSerializable(attributes)
            writeSerializable(price)
            writeSerializable(taxRate)
            writeParcelable(product_unit, 0)
            writeParcelable(default_warehouse, 0)
            writeSerializable(applyReceiveQuantity)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MaterialItemModel> = object : Parcelable.Creator<MaterialItemModel> {
            override fun createFromParcel(source: Parcel): MaterialItemModel = MaterialItemModel(source)
            // Returns an array of nulls of the requested size, for example 3 gives [null, null,
            // null], which the framework then fills.
            override fun newArray(size: Int): Array<MaterialItemModel?> = arrayOfNulls(size)
        }
    }
}
