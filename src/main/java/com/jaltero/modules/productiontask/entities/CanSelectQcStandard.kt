package com.jaltero.modules.productiontask.entities

/** A row of the QC standard / plan pickers; isSelected marks the one in use. */
class CanSelectQcStandard(var isSelected: Boolean, val sourceData: QcStandardItem)
