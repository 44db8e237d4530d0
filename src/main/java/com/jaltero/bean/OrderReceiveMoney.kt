package com.jaltero.bean

import java.math.BigDecimal

/** The money of an order: what is due, what was paid (payType 1: paid for other orders too) and each payment. */
class OrderReceiveMoney(var currency: Int = 1, var realPrice: BigDecimal = BigDecimal.ZERO,
                        var paid_price: BigDecimal = BigDecimal.ZERO, var payType: Int = 0,
                        var payments: List<Payment> = emptyList()) {
    /** One payment: number, amount (also in the base currency), date, state, bank account. */
    class Payment(var payment_number: String? = null, var payment_money: BigDecimal? = null,
                  var baseCurrencyPayment: BigDecimal? = null, var payment_date: String? = null,
                  var state_desc: String? = null, var bank_account: BankAccount? = null)

    class BankAccount(var bank_name: String? = null)
}
