/*
 * Holds an editable copy of an order's fields. initParam loads them, the screens change them
 * through the public vars and addProducts, updateTotalPrice prices them, and modifyOrder sends
 * them all at once. initParam must run first: until then orderId is null and both lists are empty.
 * Results come back through callbacks, and modifyOrder's subscription is added to the worker's
 * CompositeDisposable.
 */
package com.jaltero.modules.order.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.CartProduct
import com.jaltero.modules.order.entities.OrderDetailEntity
import com.jaltero.modules.order.entities.OrderDetailProductEntity
import com.jaltero.modules.order.entities.OrderExtraPriceEntity
import com.jaltero.modules.order.entities.ProductPriceAndTaxrate
import com.jaltero.ncbase.utils.ncFormatMoney
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.math.BigDecimal

/** The edits of an existing order, kept until modifyOrder sends them. */
class ModifyOrderWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var orderId: Long? = null
    /**
     * Taken from the order by initParam and sent back unchanged; it is 1 until then.
     */
    private var currency = 1

    var products: MutableList<OrderDetailProductEntity> = mutableListOf()
    var extraPrices: MutableList<OrderExtraPriceEntity> = mutableListOf()
    var customerOrderNumber: String? = null
    var contactId: Long? = null
    var deadLine: String? = null
    var customerRequestDeadLine: String? = null
    var addressId: Long? = null
    var payConditionId: Long? = null
    var hasMoreDeadLine = false
    var hasSpecialPrice = false
    var specialPrice: BigDecimal = BigDecimal.ZERO
    var exchangedRate: BigDecimal = BigDecimal.ONE
    var productPriceTaxRate: List<ProductPriceAndTaxrate>? = null

    fun initParam(order: OrderDetailEntity) {
        orderId = order.orderId
        currency = order.currency
        // Copied into new mutable lists, so adding or removing lines here leaves the entity's
        // lists alone; the line objects themselves are still shared.
        products = order.products.orEmpty().toMutableList()
        extraPrices = order.extraPrice.orEmpty().toMutableList()
        customerOrderNumber = order.customerOrderNumber
        contactId = order.salesStaffId
        deadLine = order.deadLine
        customerRequestDeadLine = order.customerRequestDeadLine
        addressId = order.customerAddressId
        payConditionId = order.payCondition?.id
        // Only 1 counts as true; any other value, including null, gives false.
        hasMoreDeadLine = order.hasMoreDeadLine == 1
        hasSpecialPrice = order.hasSpecialPrice == 1
        // A missing special price becomes zero and a missing rate becomes one, so neither the sums
        // nor the sent map contain null for these.
        specialPrice = order.specialPrice ?: BigDecimal.ZERO
        exchangedRate = order.exchangeRate ?: BigDecimal.ONE
    }

    /** Adds the picked catalogue products as new lines and returns them. */
    fun addProducts(picked: List<CartProduct>?): MutableList<OrderDetailProductEntity> {
        // A null pick adds nothing and returns an empty list.
        val added = picked.orEmpty().map {
            // The picked count (number) is used when set, otherwise quantity; a missing tax rate
            // becomes zero.
            OrderDetailProductEntity(itemId = it.item_id, rootItemId = it.rootItemId, code = it.code, name = it.name,
                    attributes = it.attributes, imageUrl = it.imageUrl, unit = it.unit, price = it.price,
                    taxRate = it.tax_rate ?: BigDecimal.ZERO, discount = it.discount,
                    quantity = it.number ?: it.quantity, comment = it.comment)
        }.toMutableList()
        // Added after the existing lines; the returned list holds only the new lines.
        products.addAll(added)
        return added
    }

    /** (lines plus charges, what is to pay, whether a line has no price). */
    fun updateTotalPrice(cb: (String, String, Boolean) -> Unit) {
        var total = BigDecimal.ZERO
        var hasProductError = false
        for (product in products) {
            val price = product.price
            // A line with no price is left out of the total and sets the error flag. A line with
            // no quantity counts as zero.
            if (price == null) {
                hasProductError = true
            } else {
                // For example, a price of 12.50 times a quantity of 4 adds 50.00.
                total = total.add(price.multiply(product.quantity ?: BigDecimal.ZERO))
            }
        }
        for (extra in extraPrices) {
            // Extra charges are added as flat amounts, and a null charge counts as zero. Neither
            // discount nor tax rate enters this total.
            total = total.add(extra.price ?: BigDecimal.ZERO)
        }
        // With a special price, the amount to pay is that price whatever the total is; the first
        // value passed to cb is still the computed total.
        val shouldPay = if (hasSpecialPrice) specialPrice else total
        // Both amounts are formatted by ncFormatMoney and prefixed with a yuan sign.
        cb("￥" + ncFormatMoney(total), "￥" + ncFormatMoney(shouldPay), hasProductError)
    }

    fun modifyOrder(cb: (Boolean, String?) -> Unit) {
        val param = mapOf<String, Any?>(
                "id" to orderId,
                "customerOrderNumber" to customerOrderNumber,
                "salesStaffId" to contactId,
                "deadLine" to deadLine,
                "customerRequestDeadLine" to customerRequestDeadLine,
                "customerAddressId" to addressId,
                "payConditionId" to payConditionId,
                "hasMoreDeadLine" to if (hasMoreDeadLine) 1 else 0,
                "hasSpecialPrice" to if (hasSpecialPrice) 1 else 0,
                "specialPrice" to specialPrice,
                "currency" to currency,
                "exchangeRate" to exchangedRate,
                "products" to products,
                "extraPrice" to extraPrices)
        ApiManager.getApiService(context).modifyOrder(param)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any>() {
                    // On success only true is reported; the returned data is not passed on.
                    override fun onSuccess(data: Any?) = cb(true, null)

                    override fun onFailed(code: Int, msg: String) = cb(false, msg)

                    override fun onSubscribe(d: Disposable) {
                        // Kept in disposables together with the worker's other subscriptions.
                        disposables.add(d)
                    }
                })
    }
}
