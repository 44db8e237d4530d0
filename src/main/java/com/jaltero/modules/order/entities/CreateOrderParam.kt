/*
 * Mutable holder for a new order: each field starts null or at a default and is set before
 * sending, with one ProductsBean per product line.
 */
package com.jaltero.modules.order.entities

import com.jaltero.bean.AttachInfo
import com.jaltero.bean.ExtraPrice

/** The new order NewOrderActivity posts. */
class CreateOrderParam {
    var orderNumber: String? = null
    var customerOrderNumber: String? = null
    var customerId: Long? = null
    var approvalProcessId: Long? = null
    var comment: String? = null
    var customerAddressId: Long? = null
    var salesStaffId: Long? = null
    var deadLine: String? = null
    var customerRequestDeadLine: String? = null
    var hasMoreDeadLine: Int = 0
    var payConditionId: Long? = null
    var invoiceType: Int = 0
    /**
     * Starts at currency 1 with rate 1.0, the pair sent when neither is changed.
     */
    var currency: Int? = 1
    var exchangeRate: Double = 1.0
    var hasSpecialPrice: Int = 0
    var specialPrice: String? = null
    /**
     * Null rather than empty until lines are set.
     */
    var products: List<ProductsBean>? = null
    var extraPrice: List<ExtraPrice>? = null
    var attachFiles: List<AttachInfo>? = null

    /** One line: item, price, quantity, discount, tax rate, dates, sale unit. */
    class ProductsBean {
        var itemId: String? = null
        var price: Double = 0.0
        var quantity: Double = 0.0
        var discount: Double = 0.0
        var comment: String? = null
        var taxRate: Double = 0.0
        var deadLine: String? = null
        var customerRequestDeadLine: String? = null
        /**
         * saleUnit stays null unless set; useSaleUnit starts at 0.
         */
        var useSaleUnit: Int = 0
        var saleUnit: SaleUnitBean? = null
    }
}
