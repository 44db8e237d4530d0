package com.jaltero.ncui.adapters

/** An item of a list with its row's expanded state. */
class WrapperData<T>(val backend: T, var expand: Boolean = false)

/** Each item wrapped, collapsed. */
fun <T> List<T>.wrapData(): List<WrapperData<T>> = map { WrapperData(it) }
