package com.jaltero.modules.productiontask.entities

/** A row of the workshop warehouse picker. */
class CanSelectWorkshopWarehouseBean(var isSelected: Boolean, val data: WorkshopWarehouseBean)
