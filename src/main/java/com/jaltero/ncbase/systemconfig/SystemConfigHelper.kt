/*
 * Holds the tenant settings in one in-memory SystemConfig that every getter reads on each access.
 * init replaces it from the "system_config" preferences, and update replaces it with a fetched
 * config and saves it. Before either runs, getters see an empty SystemConfig.
 */
package com.jaltero.ncbase.systemconfig

import android.content.Context
import com.google.gson.Gson
import com.jaltero.bean.SystemConfig

/**
 * The tenant's settings of the logged-in user: fetched at login, kept in the preferences
 * "system_config" and restored at start.
 */
object SystemConfigHelper {
    private var config = SystemConfig()

    /**
     * The number of decimals in quantity texts, 2 when the server sent none.
     */
    val lengthOfQuantity get() = config.length_of_quantity ?: 2
    /**
     * These flags are on only for the value 1; null or any other number reads as false.
     */
    val multiCurrency get() = config.multi_currency == 1
    val showImageUrl get() = config.show_image_url == 1
    val useInventoryBatch get() = config.use_inventory_batch == 1
    val verifyFinishedOrder get() = config.verify_finished_order == 1
    /**
     * These return the stored field as it is, without the == 1 test.
     */
    val verifyFinishedPurchase get() = config.verify_finished_purchase
    val customerizedBatchNumber get() = config.customerized_batch_number
    val customPurchaseNumber get() = config.custom_purchase_number
    val customOrderNumber get() = config.custom_order_number
    val forbiddenModifyPrice get() = config.forbidden_modify_price
    val inputCustomerOrderNumber get() = config.input_customer_order_number
    val inputCustomerRequestDeadLine get() = config.input_customer_request_dead_line
    val allowModifyPromiseDeadLine get() = config.allow_modify_promise_dead_line
    val needInvoice get() = config.need_invoice
    val orderInventoryConfirm get() = config.order_inventory_confirm
    val productionInventoryConfirm get() = config.production_inventory_confirm
    val purchaseRecevingConfirm get() = config.purchase_receving_confirm
    val useHelpWorker get() = config.use_help_worker
    val storageFlag get() = config.storage_flag
    /**
     * Never null: a missing list becomes empty.
     */
    val authorities: List<Int> get() = config.authorities ?: emptyList()
    val systemConfig get() = config

    fun isMultiCurrency() = multiCurrency

    fun init(context: Context) {
        val json = context.getSharedPreferences("system_config", Context.MODE_PRIVATE).getString("config", null)
        // With no saved JSON, as before the first login, this gives a fresh SystemConfig.
        config = json?.let { Gson().fromJson(it, SystemConfig::class.java) } ?: SystemConfig()
    }

    fun update(context: Context, newConfig: SystemConfig) {
        // Memory is set first, so getters see the new values at once while apply writes the file
        // in the background.
        config = newConfig
        context.getSharedPreferences("system_config", Context.MODE_PRIVATE).edit().putString("config", Gson().toJson(newConfig)).apply()
    }
}
