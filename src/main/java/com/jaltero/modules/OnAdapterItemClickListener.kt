package com.jaltero.modules

/**
 * A tap on an adapter's row: the row's position and its item. The adapters call it with either
 * argument order (StatisticAdapter gives the item first, IndexQcAdapter the position first);
 * both reach onItemClick(position, value).
 */
interface OnAdapterItemClickListener<T> {
    fun onItemClick(position: Int, value: T)

    fun onItemClick(value: T, position: Int) = onItemClick(position, value)
}
