package com.jaltero.modules.order.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.math.BigDecimal

/** The order the modify screen edits, as the order detail gives it. Parcelled as its JSON. */
class OrderDetailEntity(
        var orderId: Long? = null,
        var orderNumber: String? = null,
        var orderStatus: Int? = null,
        var customerId: Long? = null,
        var customerName: String? = null,
        var customerOrderNumber: String? = null,
        var currency: Int = 1,
        var exchangeRate: BigDecimal? = null,
        var invoice: Invoice? = null,
        var payCondition: com.jaltero.bean.ItemNameId? = null,
        var hasMoreDeadLine: Int = 0,
        var salesStaffId: Long? = null,
        var salesStaffName: String? = null,
        var deadLine: String? = null,
        var customerRequestDeadLine: String? = null,
        var customerAddressId: Long? = null,
        var customerAddressInfo: com.jaltero.bean.OrderCustomerAddressInfo? = null,
        var hasSpecialPrice: Int = 0,
        var specialPrice: BigDecimal? = null,
        var products: List<OrderDetailProductEntity>? = null,
        var extraPrice: List<OrderExtraPriceEntity>? = null
) : Parcelable {
    class Invoice(var invoiceType: Int? = null)

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<OrderDetailEntity> {
        override fun createFromParcel(source: Parcel): OrderDetailEntity = Gson().fromJson(source.readString(), OrderDetailEntity::class.java)
        override fun newArray(size: Int) = arrayOfNulls<OrderDetailEntity>(size)
    }
}
