package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import java.util.LinkedHashMap

/**
 * A product line picked for an order or stock bill (the "products" extra of the product pickers):
 * the catalogue item, its price and tax rate, the number ordered, the stock on hand (quantity)
 * and the discount (-1 for none).
 */
class CartProduct(
        var item_id: String? = null,
        var rootItemId: String? = null,
        var name: String? = null,
        var code: String? = null,
        var category: String? = null,
        var attributes: LinkedHashMap<String, String>? = null,
        var imageUrl: String? = null,
        var comment: String? = "",
        var unit: String? = null,
        var price: BigDecimal? = null,
        var tax_rate: BigDecimal? = null,
        var number: BigDecimal? = null,
        var quantity: BigDecimal? = null,
        var discount: BigDecimal? = null,
        var productUnit: ProductUnit? = null
) : Parcelable {
    /** Tells apart rows of the same item in a new order. */
    @JvmField var copyId: String = ""
    var deadLine: String? = null
    var customerRequestDeadLine: String? = null
    /** A stock bill's line (NewBuildOutActivity): qualified and defective numbers, and the batch picked. */
    var selectedQualifiedQuantity: BigDecimal? = null
    var selectedUnqualifiedQuantity: BigDecimal? = null
    var selectedBatchId: Long? = null
    var selectedBatchNumber: String? = null

    @Suppress("UNCHECKED_CAST")
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readSerializable() as LinkedHashMap<String, String>?,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readSerializable() as BigDecimal?,
            source.readSerializable() as BigDecimal?,
            source.readSerializable() as BigDecimal?,
            source.readSerializable() as BigDecimal?,
            source.readSerializable() as BigDecimal?,
            source.readParcelable<ProductUnit>(ProductUnit::class.java.classLoader)
    ) {
        copyId = source.readString() ?: ""
        deadLine = source.readString()
        customerRequestDeadLine = source.readString()
    }

    /** A copy of this line (the row copy of a new order). */
    fun copy(): CartProduct {
        val parcel = Parcel.obtain()
        writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return CartProduct(parcel).also { parcel.recycle() }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(item_id)
        dest.writeString(rootItemId)
        dest.writeString(name)
        dest.writeString(code)
        dest.writeString(category)
        dest.writeSerializable(attributes)
        dest.writeString(imageUrl)
        dest.writeString(comment)
        dest.writeString(unit)
        dest.writeSerializable(price)
        dest.writeSerializable(tax_rate)
        dest.writeSerializable(number)
        dest.writeSerializable(quantity)
        dest.writeSerializable(discount)
        dest.writeParcelable(productUnit, flags)
        dest.writeString(copyId)
        dest.writeString(deadLine)
        dest.writeString(customerRequestDeadLine)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CartProduct> = object : Parcelable.Creator<CartProduct> {
            override fun createFromParcel(source: Parcel): CartProduct = CartProduct(source)
            override fun newArray(size: Int): Array<CartProduct?> = arrayOfNulls(size)
        }
    }
}
