package com.jaltero.inventory.manage.model

/** A bin location of a warehouse; id -1 stands for the whole warehouse in the filter. */
class WarehouseLocation(
        val id: Long = 0,
        val name: String = ""
)
