/*
 * Handles a tap on a row of ReturnMaterialAdapter and keeps the two-level selection in step. It
 * flips the tapped item, then recomputes the group's type 1 parent from its type 2 children, which
 * share materialType, name and id with the parent. Both adapter listeners are then refreshed, and
 * the whole list is redrawn.
 */
package com.jaltero.modules.productiontask.adapter

import android.view.View

class MaterialItemClickListener(val holder: ReturnMaterialAdapter.MaterialViewHolder) :
        View.OnClickListener {
    override fun onClick(v: View) {
        val position = v.tag as? Int
        // A tag that is not an Int, or a position past the current list end, is ignored.
        if (position != null && position < holder.adapter.dataList.size) {
            val clickData = holder.adapter.dataList[position]
            //反选
            holder.adapter.dataList[position].isSelected = clickData.isSelected.not()
            //同组子项中是否还有未选中的
            val parentIsSelect = holder.adapter.dataList.any { item ->
                return@any item.type == 2 &&
                        item.materialType == clickData.materialType &&
                        item.name == clickData.name &&
                        item.id == clickData.id && item.isSelected.not()

            }
            //判断自身父亲的状态
            val parentBean = holder.adapter.dataList.find {
                return@find it.type == 1 &&
                        it.materialType == clickData.materialType &&
                        it.id == clickData.id &&
                        it.name == clickData.name
            }
            // The parent ends up selected only when no child in its group is unselected. For
            // example, with two children where one is already checked, tapping the other leaves
            // none unchecked, so the parent becomes selected. When no parent matches, nothing
            // happens here.
            parentBean?.isSelected = parentIsSelect.not()
            //刷新全选按钮状态
            holder.adapter.mSelctedAllListener?.invoke(holder.adapter.checkAllSelected())
            //刷新底部确定按钮状态
            holder.adapter.mBtnStatusListener?.invoke(holder.adapter.checkSureBtnEnable())
            // A full refresh is needed because the parent row and the tapped row can sit at
            // different positions.
            holder.adapter.notifyDataSetChanged()
        }
    }

}
