package com.jaltero.modules.inventory.salesout.entities

class WarehouseBin(var id: Long = 0, var name: String = "")

/** A warehouse; warehouseBin is the bin meant, when there is one. */
class Warehouse(var id: Long = 0, var name: String = "", var warehouseBin: WarehouseBin? = null)
