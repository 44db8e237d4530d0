/*
 * Pins three group header views over a list inside a FrameLayout. Each header stays hidden until
 * its show method makes it visible and binds it to the first matching item in the shared list.
 * initView must run before any add method, because each add method attaches the holder's itemView
 * to that parent. initLists and setLayoutManager must run before the show and gone methods, or the
 * lateinit fields throw. The position setters record list indexes that the gone methods compare
 * with the layout manager's first visible index, so a header is hidden once scrolling returns
 * above its group.
 */
package com.jaltero.procedure.module.adapter

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.FrameLayout

import com.jaltero.procedure.module.entities.AllocateGroupInfo
import com.jaltero.procedure.module.entities.BaseMaterialInfo
import com.jaltero.procedure.module.entities.ByOrderGroupInfo
import com.jaltero.procedure.module.entities.WipProcessInfo

import java.util.ArrayList

/**
 * Shows and hides sticky group header views on top of the material list.
 */
class CustomStickHelper {

    /**
     * Receives every header view, so it must be set before any add method.
     */
    private lateinit var mParent: FrameLayout

    var mAllocateViwe: View? = null
    var mSelect2View: View? = null
    private lateinit var mAllocateVH: OpMaterialAdapter.AllocateGroupVH
    private lateinit var mByOrderVH: OpMaterialAdapter.ByOrderGroupVH
    private lateinit var mSelectVH: OpMaterialAdapter.SelectProcessSelect
    /**
     * List index compared in goneByOrderView; it stays 0 until setByOrderPostion is called.
     */
    private var mByOrderPostion: Int = 0
    private var mAllocatePostion: Int = 0
    private var mSelectProcessWipPostion: Int = 0
    private var mByOrderView: View? = null


    private lateinit var mLists: ArrayList<BaseMaterialInfo>
    private lateinit var mLayoutManager: LinearLayoutManager

    fun initView(frameLayout: FrameLayout) {
        mParent = frameLayout
    }

    fun addByOrderView(byOrderGroupVH: OpMaterialAdapter.ByOrderGroupVH) {
        mByOrderView = byOrderGroupVH.itemView
        mByOrderVH=byOrderGroupVH
        // The view starts hidden, so it appears only after showByOrderView.
        byOrderGroupVH.itemView.visibility=View.GONE
        mParent.addView(byOrderGroupVH.itemView)
    }


    fun addAllocateView(allocateGroupVH: OpMaterialAdapter.AllocateGroupVH) {
        mAllocateViwe = allocateGroupVH.itemView
        mAllocateVH = allocateGroupVH
        allocateGroupVH.itemView.visibility=View.GONE
        mParent.addView(allocateGroupVH.itemView)
    }

    fun addSelect2Wip(selectProcessSelect: OpMaterialAdapter.SelectProcessSelect) {
        mSelect2View=selectProcessSelect.itemView
        mSelectVH=selectProcessSelect
        mSelect2View?.visibility=View.GONE
        mParent.addView(selectProcessSelect.itemView)
    }

    fun setByOrderPostion(position: Int) {
        mByOrderPostion = position
    }

    fun setAllocationPosition(postion: Int) {
        mAllocatePostion = postion
    }

    fun setSelectProcessWip(position: Int) {
        mSelectProcessWipPostion=position
    }


    fun showByOrderView() {
        // The GONE check makes repeat calls do nothing while the header is shown, so updateView
        // runs once per show; if no view was added, the null comparison is false and nothing
        // happens.
        if (mByOrderView?.visibility == View.GONE) {
            mByOrderView?.visibility = View.VISIBLE
            // Stays 0 when the list holds no ByOrderGroupInfo, so the header then binds to index
            // 0.
            var position = 0
            run loop@{
                mLists.forEachIndexed { index, baseMaterialInfo ->
                    if (baseMaterialInfo is ByOrderGroupInfo) {
                        position = index
                        // Leaves the whole run block, so only the first match counts; for example,
                        // [material, ByOrderGroupInfo, ByOrderGroupInfo] gives 1.
                        return@loop
                    }
                }
            }
            mByOrderVH.updateView( position,true)
        }
    }

    fun showAllocateView() {
        if (mAllocateViwe?.visibility == View.GONE) {
            mAllocateViwe?.visibility = View.VISIBLE
            // Hides the ByOrder header when the allocate header appears, so the two are never both
            // shown by this call.
            mByOrderView?.visibility=View.GONE
            var position = 0
            run loop@ {
                mLists.forEachIndexed { index, baseMaterialInfo ->
                    if (baseMaterialInfo is AllocateGroupInfo) {
                        position = index
                        return@loop
                    }
                }
            }
            mAllocateVH.updateView(position, true)
        }
    }

    fun showSelectProcess2Wip() {
        if (mSelect2View?.visibility == View.GONE) {
            mSelect2View?.visibility = View.VISIBLE
            var position = 0
            run loop@ {
                mLists.forEachIndexed { index, baseMaterialInfo ->
                    if (baseMaterialInfo is WipProcessInfo) {
                        position = index
                        return@loop
                    }
                }
            }
            mSelectVH.updateView(position)
        }
    }

    fun goneByOrderView() {
        val first = mLayoutManager.findFirstCompletelyVisibleItemPosition()
        // Uses at-or-before: with a recorded 5, a first index of 5 hides and 6 keeps it. The call
        // returns -1 when no item is fully visible, which also hides it for any non-negative
        // recorded index.
        if (first <= mByOrderPostion) {
            if (mByOrderView?.visibility == View.VISIBLE)
                mByOrderView?.visibility = View.GONE
        }
    }

    fun goneAllocateView() {
        // Unlike the ByOrder case, a partly visible item counts here and the comparison is strict,
        // so a recorded 5 with a first index of 5 keeps the header.
        val first = mLayoutManager.findFirstVisibleItemPosition()
        if (first < mAllocatePostion) {
            mAllocateViwe?.visibility = View.GONE
        }
    }

    fun goneSelectProcessWip() {
        val first = mLayoutManager.findFirstCompletelyVisibleItemPosition()
        // Strict comparison: with a recorded 5, a first fully visible index of 4 hides the header
        // and 5 keeps it.
        if (first<mSelectProcessWipPostion){
            mSelect2View?.visibility=View.GONE
        }
    }

    fun setLayoutManager(linearLayoutManager: LinearLayoutManager) {
        this.mLayoutManager = linearLayoutManager
    }

    /**
     * Keeps the caller's list reference, so later changes to that list are seen by the show
     * methods.
     */
    fun initLists(lists: ArrayList<BaseMaterialInfo>) {
        this.mLists = lists
    }
}
