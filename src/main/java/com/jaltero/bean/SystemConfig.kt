package com.jaltero.bean

/**
 * The tenant's system settings, as the server names them.
 */
class SystemConfig(
        var length_of_quantity: Int = 2,
        var multi_currency: Int = 0,
        var show_image_url: Int = 0,
        var use_inventory_batch: Int = 0,
        var verify_finished_order: Int = 0,
        var verify_finished_purchase: Boolean = false,
        var customerized_batch_number: Boolean = false,
        var custom_purchase_number: Boolean = false,
        var custom_order_number: Boolean = false,
        var forbidden_modify_price: Boolean = false,
        var input_customer_order_number: Boolean = false,
        var input_customer_request_dead_line: Boolean = false,
        var allow_modify_promise_dead_line: Boolean = false,
        var need_invoice: Boolean = false,
        var order_inventory_confirm: Boolean = false,
        var production_inventory_confirm: Boolean = false,
        var purchase_receving_confirm: Boolean = false,
        var use_help_worker: Boolean = false,
        var storage_flag: Boolean = false,
        var authorities: List<Int>? = null
)
