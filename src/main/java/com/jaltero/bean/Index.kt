package com.jaltero.bean

/** A QC index shown on the inspection home list: its name, its total quantity and how much of it still waits. */
class Index {
    var name: String? = null
    var quantity: Int = 0
    var pending_quantity: Int = 0
}
