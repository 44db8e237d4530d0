package com.jaltero.modules.productiontask.entities

import com.jaltero.bean.MachineItem

/** A row of the machine picker; isSelected marks a ticked machine. */
class CanSelectMachineItem(var isSelected: Boolean, val sourceData: MachineItem)
