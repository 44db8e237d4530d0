package com.jaltero.ncui.extensions

import android.support.annotation.LayoutRes
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jaltero.newcorepro.R
import com.minovia.nccomponents.image.setImage as ncSetImage

/**
 * Makes this layout end with count children inflated from layoutId, stacked below its own
 * children, each tagged with its index (0 until count); children appended before are replaced.
 */
fun ConstraintLayout.addAppendChildren(@LayoutRes layoutId: Int, count: Int) {
    (childCount - 1 downTo 0).map { getChildAt(it) }.filter { it.getTag(R.id.append_child) == true }.forEach { removeView(it) }
    var above: View? = if (childCount > 0) getChildAt(childCount - 1) else null
    for (i in 0 until count) {
        val child = LayoutInflater.from(context).inflate(layoutId, this, false)
        child.id = View.generateViewId()
        child.tag = i
        child.setTag(R.id.append_child, true)
        val lp = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        val prev = above
        if (prev == null) lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID else {
            if (prev.id == View.NO_ID) prev.id = View.generateViewId()
            lp.topToBottom = prev.id
        }
        addView(child, lp)
        above = child
    }
}

/** The direct child tagged with tag (children of children are not searched). */
fun ViewGroup.findViewWithTag2(tag: Any): View? =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it.tag == tag }

@JvmName("findTypedViewWithTag2")
@Suppress("UNCHECKED_CAST")
fun <T : View> ViewGroup.findViewWithTag2(tag: Any): T? =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it.tag == tag } as T?

/** Loads the image at url into this view. */
fun ImageView.setImage(url: String?) = ncSetImage(url)

/** The children addAppendChildren appended, in order (null when there are none). */
val ConstraintLayout.appendChildren: List<View>?
    get() = (0 until childCount).map { getChildAt(it) }.filter { it.getTag(R.id.append_child) == true }.takeIf { it.isNotEmpty() }

@JvmName("appendChildrenOf")
fun getAppendChildren(layout: ConstraintLayout): List<View>? = layout.appendChildren

@JvmName("addAppendChildrenTo")
fun addAppendChildren(layout: ConstraintLayout, @LayoutRes layoutId: Int, count: Int) = layout.addAppendChildren(layoutId, count)

@JvmName("findViewWithTag2In")
fun findViewWithTag2(group: ViewGroup, tag: Any): View? = group.findViewWithTag2(tag)

/** Widens the area that takes this view's taps by the given pixels on each side. */
fun View.expandTouchArea(left: Int, top: Int, right: Int, bottom: Int) {
    val parent = parent as? View ?: return
    parent.post {
        val rect = android.graphics.Rect()
        getHitRect(rect)
        rect.set(rect.left - left, rect.top - top, rect.right + right, rect.bottom + bottom)
        parent.touchDelegate = android.view.TouchDelegate(rect, this)
    }
}
