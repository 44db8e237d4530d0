package com.jaltero.modules.productiontask.entities

/** A row of a one-choice list (a procedure in ProcedureSelectorView). */
class ItemBean(var id: Long, var name: String?, var isSelected: Boolean)
