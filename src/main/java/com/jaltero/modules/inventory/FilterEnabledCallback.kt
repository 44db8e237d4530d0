package com.jaltero.modules.inventory

/** A stock-task screen whose filter can be switched on and off by the task list it shows. */
interface FilterEnabledCallback {
    fun onFilterEnable(enable: Boolean)
}
