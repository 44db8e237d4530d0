/*
 * Moves a single indicator view along a row of dots in step with a ViewPager's scrolling.
 * initPoint must run first: it fills the LinearLayout with one grey dot per page, hides the
 * indicator when there is at most one page, and after layout measures the gap between the first
 * two dots. onPageScrolled then sets the indicator's left margin from the page index, the scroll
 * fraction and that gap. The other two page callbacks do nothing.
 */
package com.jaltero.modules.productiontask.listener

import android.content.Context
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.jaltero.newcorepro.R

open class ProductionPageListener(val mContext: Context, private val mLinearLayout: LinearLayout, private val mIndicatorView: View) : ViewPager.OnPageChangeListener {

    private var mIndicatorViewParams: RelativeLayout.LayoutParams? = null
    private var mDotView: MutableList<ImageView> = mutableListOf()
    private var mPointSize: Int = 0
    private var mDistance: Int = 0 //小圆点间的距离

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        //滑动过程中实时记载小圆点的位置
        //初始化数据后，mPointSize才会有数据
        if (mPointSize > 0) {
            // The modulo maps any page index onto a dot; with 3 dots, page 4 lands on dot 1.
            val dotIndex = position % mPointSize
            val leftMarginPx: Float
            // At the first or last dot, with the offset in these directions, the indicator is held
            // on the dot itself instead of moving past the row.
            if (dotIndex == 0 && positionOffsetPixels < 0) {
                leftMarginPx = (mDistance * dotIndex).toFloat()
            } else if (dotIndex == mPointSize - 1 && positionOffsetPixels > 0) {
                leftMarginPx = (mDistance * dotIndex).toFloat()
            } else {
                // For example, with a 30 px gap, page 1 half scrolled gives (1 + 0.5) * 30 = 45
                // px.
                leftMarginPx = ((dotIndex + positionOffset) * mDistance)
            }
            //控制小圆点的位置
            if (mIndicatorViewParams != null) {
                mIndicatorViewParams?.leftMargin = Math.round(leftMarginPx)
                mIndicatorView.layoutParams = mIndicatorViewParams
            }

        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {

    }


    fun initPoint(size: Int) {

        mPointSize = size

        //只有一张时，隐藏小红点
        if (mPointSize <= 1) {
            mIndicatorView.visibility = View.GONE
            return
        } else {
            mIndicatorView.visibility = View.VISIBLE
        }
        // Clears dots from an earlier call so repeated calls do not stack rows.
        if (mLinearLayout.childCount > 0)
            mLinearLayout.removeAllViews()
        //写入小圆点
        for (i in 0 until mPointSize) {
            val pointView = ImageView(mContext)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            // Every dot after the first gets a 10 px gap before it.
            if (i != 0) layoutParams.leftMargin = 10
            pointView.setBackgroundResource(R.drawable.bg_details_photo_viewindicator_grey)
            mLinearLayout.addView(pointView, layoutParams)
            mDotView.add(pointView)
        }
        // The cast requires the indicator to sit inside a RelativeLayout, otherwise it throws.
        mIndicatorViewParams = mIndicatorView.layoutParams as RelativeLayout.LayoutParams
        // Child positions are only known after layout, so the gap is measured in a posted
        // runnable. Until it runs, mDistance is 0 and the margin stays 0.
        mIndicatorView.post(object : Runnable {
            override fun run() {
                mDistance = mLinearLayout.getChildAt(1).left - mLinearLayout.getChildAt(0).left
            }
        })


    }
}
