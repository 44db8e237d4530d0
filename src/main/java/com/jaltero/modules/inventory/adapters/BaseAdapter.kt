/*
 * Base for grouped RecyclerView adapters where each row is either a group header or a child row,
 * with a single empty row when no headers exist. Subclasses fill mHeaderIndex with header
 * positions, supply the three holder kinds and report the child count. From those, the base
 * derives the item count, the view type of each row and which group a position belongs to.
 */
package com.jaltero.modules.inventory.adapters

import android.support.v7.widget.RecyclerView
import android.util.SparseBooleanArray
import android.view.ViewGroup
import android.widget.TextView

abstract class BaseAdapter<T, C, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    companion object {
        const val TYPE_HEADER = 2
        const val TYPE_CHILD = 3
        const val TYPE_EMPTY = 4
    }

    //头部位置
    protected val mHeaderIndex: ArrayList<Int> by lazy { ArrayList<Int>() }

    //内容层
    protected val mContentMap: HashMap<Int, List<C>> by lazy { HashMap<Int, List<C>>() }

    //存放每个Group的展开状态
    protected val mBooleanMap: SparseBooleanArray by lazy { SparseBooleanArray() }
    protected var batchTextView: TextView? = null
    protected var warehouseTextView: TextView? = null

    abstract fun createGroupViewHolder(parent: ViewGroup): VH

    abstract fun createChildViewHolder(parent: ViewGroup): VH

    abstract fun createEmptyHolder(parent: ViewGroup): VH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return when (viewType) {
            TYPE_HEADER -> {
                createGroupViewHolder(parent)
            }
            TYPE_CHILD -> {
                createChildViewHolder(parent)
            }
            else -> {
                // TYPE_EMPTY and any unknown view type both get the empty holder.
                createEmptyHolder(parent)
            }
        }
    }

    /**
     * 获取有数据组的个数
     */
    abstract fun getCountOfGroup(groupIndex: Int): Int

    /**
     * 获取被展开的数据数量
     */
    abstract fun getProductCount(): Int

    override fun onBindViewHolder(holder: VH, position: Int) {
    }

    override fun getItemCount(): Int {
        val count = getGroupCount() + getProductCount()
        // The row count is groups plus visible children; for example, 2 groups showing 3 and 1
        // children give 6 rows. With no headers recorded, the count is 1 for the empty row,
        // whatever dataList holds.
        return if (mHeaderIndex.isEmpty()) 1 else count
    }

    var dataList = ArrayList<T>()

    override fun getItemViewType(position: Int): Int {
        return when {
            // This case is checked first so that the single row is treated as empty before any
            // header lookup.
            mHeaderIndex.isEmpty() -> TYPE_EMPTY
            isHeaderView(position) -> TYPE_HEADER
            else -> TYPE_CHILD
        }
    }

    protected fun isHeaderView(position: Int): Boolean {
        return mHeaderIndex.contains(position)
    }

    protected fun getGroupRealCount(position: Int): Int {
        // Returns -1 when the position is not a header.
        return mHeaderIndex.indexOf(position)
    }

    /**
     * 获取整个group，position所在的group下标
     */
    protected fun getPersonOfGroup(position: Int): Int {
        // Assumes mHeaderIndex is ascending. With headers [0, 4], position 2 meets 4 first and
        // yields group 0, while position 5 finds no larger header and yields the last group, 1.
        for (index in 0 until mHeaderIndex.size) {
            if (mHeaderIndex[index] > position) {
                return index - 1
            }
        }
        return mHeaderIndex.size - 1
    }

    private fun getGroupCount(): Int {
        return dataList.size
    }

    abstract fun updateBatch(groupIndex: Int, childIndex: Int)

    abstract fun updateWarehouse(groupIndex: Int, childIndex: Int)
}
