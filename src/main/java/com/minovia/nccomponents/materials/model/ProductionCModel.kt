/*
 * Holds one supplier's lead time and minimum purchase, pack and bag quantities for a root item,
 * and lets Android pass it as a Parcelable. writeToParcel and the Parcel constructor, reached
 * through CREATOR, handle the fields in the same order, so both must change together.
 */
package com.minovia.nccomponents.materials.model

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

//多供应商模型
data class ProductionCModel(

        val rootItemId: String,

        val supplierId:Int,

        val supplierName:String,

        val purchaseLeadTime:Int,



        val purchaseLeadTimeUnit:Int,

        val minPurQuantity:BigDecimal,

        val minPackQuantity:BigDecimal,

        val minBagQuantity:BigDecimal
):Parcelable{
    /**
     * The non-null assertions throw if a string reads back as null, and the casts expect each
     * quantity to come back as a BigDecimal.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readInt(),
            source.readString()!!,
            source.readInt(),
            source.readInt(),
            source.readSerializable() as BigDecimal,
            source.readSerializable() as BigDecimal,
            source.readSerializable() as BigDecimal
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(rootItemId)
        writeInt(supplierId)
        writeString(supplierName)
        writeInt(purchaseLeadTime)
        writeInt(purchaseLeadTimeUnit)
        // Parcel has no BigDecimal writer, so each quantity goes through Java serialization.
        writeSerializable(minPurQuantity)
        writeSerializable(minPackQuantity)
        writeSerializable(minBagQuantity)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by name to rebuild
         * instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProductionCModel> = object : Parcelable.Creator<ProductionCModel> {
            override fun createFromParcel(source: Parcel): ProductionCModel = ProductionCModel(source)
            override fun newArray(size: Int): Array<ProductionCModel?> = arrayOfNulls(size)
        }
    }
}
