/*
 * Holds one procurement order's detail data and lets it be passed between Android components as a
 * Parcelable. The secondary constructor rebuilds an instance by reading a Parcel value by value,
 * and writeToParcel writes the properties in the same order. The companion's CREATOR sends
 * unparceling to that constructor. A Parcel carries no field names, so the two sequences must stay
 * in lockstep: adding, removing or reordering a property means editing both lists at the same
 * position, or every later value is read into the wrong slot.
 */
package com.minovia.orderprocurement.procurement.model

import android.os.Parcel
import android.os.Parcelable
import com.minovia.nccomponents.model.AttachmentModel
import com.minovia.orderprocurement.comm.model.AuditNodeInfo
import com.minovia.orderprocurement.comm.model.Comment
import com.minovia.orderprocurement.comm.model.CustomerAddressInfo
import com.minovia.orderprocurement.comm.model.ExtraPrice
import com.minovia.orderprocurement.comm.model.OrderProcess
import com.jaltero.ncbase.service.model.IdNameModel
import java.math.BigDecimal

/**
 * The received prices, tags and shoppingLists have no default values, so every direct construction
 * must pass them explicitly, even as null; the remaining properties may be left to their defaults.
 */
data class ProcurementDetailModel(
            //订单ID
        var orderId: Long? = null,
        //业务员
        var salesStaffName: String? = null,
        //进度信息
        var orderProcess: OrderProcess? = null,
        //采购单号
        var orderNumber: String? = null,
        var orderStatus: Int = 0,
        var receiveStatus: Int = 0,
        //客户ID
        var customerId: Long? = null,
        //客户配送
        var delivery_status: Int = 0,
        //客户等级ID
        var customerLevelId: Int = 0,
        var customerLevel: String? = null,
        //客户名称
        var customerName: String? = null,
        //创建时间
        var createTime: String? = null,
        var currency: Int = 0,
        var inventoryStatus: Int = 0,
        var deliveryStatus: Int = 0,
        var productionStatus: Int = 0,

        var products: List<ProcurementDetailProductModel>? = null,

        var hasSpecialPrice: Int = 0,
        var specialPrice: BigDecimal? = null,
        var extraPrice: List<ExtraPrice>? = null,
        var totalPrice: BigDecimal? = null,
        var paidPrice: BigDecimal? = null,
        var comment: List<Comment>? = null,
        //客户收货地址
        var customerAddressInfo: CustomerAddressInfo? = null,
        var deadLine: String? = null,
        //附件
        var attachFiles: List<AttachmentModel>? = null,
        //审核节点信息
        var auditNodeInfo: AuditNodeInfo? = null,

        var baseCurrencyPaidPrice: BigDecimal? = null,
        var baseCurrencySpecialPrice: BigDecimal? = null,

        var payCondition: IdNameModel? = null,
        //是否批量审核
        var isAllBatchAudit: Boolean = false,
        //总监
        var directorName: String? = null,
	var outSourceOrderId: Long? = null,
	var outSourceNumber: String? = null,
	var extendedFields: List<DetailExtendedFieldModel>? = null,
	var promentOrderType: Int = 0,
	//是否达到最终交货期
	var hasMoreDeadLine: Int = 0,
	//作废申请的状态
	var rejectStatus: Int = 0,
	//收货处于退货的状态
	var returnStatus: Int = 0,
	//是否存在至少1个单品处于审核通过状态
	var hasOneApproved: Int = 0,

	var receivedPrice: BigDecimal?,
	var receivedSpecialPrice: BigDecimal?,
	var baseCurrencyReceivedPrice: BigDecimal?,
	var baseCurrencyReceivedSpecialPrice: BigDecimal?,


	val tags: List<IdNameModel>?,
	var exchange_rate: BigDecimal? = null,
	val shoppingLists: LinkedHashMap<String, Any>?
        ): Parcelable {
	// Each read here consumes exactly what the matching line of writeToParcel wrote. For example,
	// the seventh read is readValue for customerId, mirroring the seventh write,
	// writeValue(customerId). A type mismatch at any position breaks all reads that follow it.
	constructor(parcel: Parcel) : this(
	        parcel.readValue(Long::class.java.classLoader) as Long?,
	        parcel.readString(),
	        parcel.readParcelable(OrderProcess::class.java.classLoader),
	        parcel.readString(),
	        parcel.readInt(),
	        parcel.readInt(),
	        parcel.readValue(Long::class.java.classLoader) as Long?,
	        parcel.readInt(),
	        parcel.readInt(),
	        parcel.readString(),
	        parcel.readString(),
	        parcel.readString(),
	        parcel.readInt(),
	        parcel.readInt(),
	        parcel.readInt(),
	        parcel.readInt(),
	        parcel.createTypedArrayList(ProcurementDetailProductModel.CREATOR),
	        parcel.readInt(),
	        parcel.readSerializable() as BigDecimal?,
	        parcel.createTypedArrayList(ExtraPrice.CREATOR),
	        parcel.readSerializable() as BigDecimal?,
	        parcel.readSerializable() as BigDecimal?,
	        parcel.createTypedArrayList(Comment.CREATOR),
	        parcel.readParcelable(CustomerAddressInfo::class.java.classLoader),
	        parcel.readString(),
	        parcel.createTypedArrayList(AttachmentModel.CREATOR),
	        parcel.readParcelable(AuditNodeInfo::class.java.classLoader),
	        parcel.readSerializable() as BigDecimal?,
	        parcel.readSerializable() as BigDecimal?,
	        parcel.readParcelable(IdNameModel::class.java.classLoader),
	        parcel.readInt() == 1,
	        parcel.readString(),
	        parcel.readValue(Long::class.java.classLoader) as Long?,
	        parcel.readString(),
	        parcel.createTypedArrayList(DetailExtendedFieldModel.CREATOR),
	        parcel.readInt(),
	        parcel.readInt(),
	        parcel.readInt(),
	        parcel.readInt(),
	        parcel.readInt(),
	        parcel.readSerializable() as BigDecimal?,
	        parcel.readSerializable() as BigDecimal?,
	        parcel.readSerializable() as BigDecimal?,
	        parcel.readSerializable() as BigDecimal?,
	        parcel.createTypedArrayList(IdNameModel.CREATOR),
	        parcel.readSerializable()as BigDecimal?,
        parcel.readSerializable() as LinkedHashMap<String, Any>?)

	// The flags argument is ignored, and nested Parcelables are written with flags 0. The order of
	// writes defines the wire layout that the Parcel constructor expects.
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// writeValue is used for the nullable Long properties because writeLong cannot represent
		// null. readValue returns null again when the value was null.
		parcel.writeValue(orderId)
		parcel.writeString(salesStaffName)
		// writeParcelable tolerates a null object, and readParcelable then returns null, so
		// orderProcess, customerAddressInfo, auditNodeInfo and payCondition can be absent.
		parcel.writeParcelable(orderProcess, 0)
		parcel.writeString(orderNumber)
		parcel.writeInt(orderStatus)
		parcel.writeInt(receiveStatus)
		parcel.writeValue(customerId)
		parcel.writeInt(delivery_status)
		parcel.writeInt(customerLevelId)
		parcel.writeString(customerLevel)
		parcel.writeString(customerName)
		parcel.writeString(createTime)
		parcel.writeInt(currency)
		parcel.writeInt(inventoryStatus)
		parcel.writeInt(deliveryStatus)
		parcel.writeInt(productionStatus)
		// A null list is written as a marker that createTypedArrayList turns back into null, so a
		// null list stays distinct from an empty one after the round trip.
		parcel.writeTypedList(products)
		parcel.writeInt(hasSpecialPrice)
		// BigDecimal travels through Java serialization; a null amount is written and read back as
		// null.
		parcel.writeSerializable(specialPrice)
		parcel.writeTypedList(extraPrice)
		parcel.writeSerializable(totalPrice)
		parcel.writeSerializable(paidPrice)
		parcel.writeTypedList(comment)
		parcel.writeParcelable(customerAddressInfo, 0)
		parcel.writeString(deadLine)
		parcel.writeTypedList(attachFiles)
		parcel.writeParcelable(auditNodeInfo, 0)
		parcel.writeSerializable(baseCurrencyPaidPrice)
		parcel.writeSerializable(baseCurrencySpecialPrice)
		parcel.writeParcelable(payCondition, 0)
		// The Boolean is encoded as 1 or 0, and the constructor restores it with readInt() == 1,
		// so any other number would read back as false.
		parcel.writeInt(if (isAllBatchAudit) 1 else 0)
		parcel.writeString(directorName)
		parcel.writeValue(outSourceOrderId)
		parcel.writeString(outSourceNumber)
		parcel.writeTypedList(extendedFields)
		parcel.writeInt(promentOrderType)
		parcel.writeInt(hasMoreDeadLine)
		parcel.writeInt(rejectStatus)
		parcel.writeInt(returnStatus)
		parcel.writeInt(hasOneApproved)
		parcel.writeSerializable(receivedPrice)
		parcel.writeSerializable(receivedSpecialPrice)
		parcel.writeSerializable(baseCurrencyReceivedPrice)
		parcel.writeSerializable(baseCurrencyReceivedSpecialPrice)
		parcel.writeTypedList(tags)
		parcel.writeSerializable(exchange_rate)
		// The map is serialized as a whole, so every value stored in it must itself be
		// Serializable, or this write throws. On reading, the result is cast back to
		// LinkedHashMap<String, Any>.
		parcel.writeSerializable(shoppingLists)
	}

	// Returning 0 declares that the parcel contains no file descriptors.
	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<ProcurementDetailModel> {
			override fun createFromParcel(parcel: Parcel): ProcurementDetailModel {
				return ProcurementDetailModel(parcel)
			}

			// Returns an array of the requested size filled with nulls, for the framework to fill
			// when it unparcels arrays of this type.
			override fun newArray(size: Int): Array<ProcurementDetailModel?> {
				return arrayOfNulls(size)
			}
		}
	}
}
