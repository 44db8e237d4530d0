/*
 * A looping image carousel that auto-advances every two seconds and, in the connect-guide layout,
 * colours three step labels to match the visible page. setImageRes must be called first: it
 * inflates the layout, builds the page views and starts the loop. The page list has one extra copy
 * of the last image at the front and one of the first at the end, so swiping past either edge
 * looks continuous. The timer task and LoopPicturesListener share currentItem and isAutoPlay on
 * the main Handler: the listener pauses the timer during a drag and, once scrolling stops, jumps
 * from a copy page to its real page without animation.
 */
package com.jaltero.modules.inspection.views.bluetooth

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jaltero.newcorepro.R

/**
 * 展示广告栏
 */
class BannerView : FrameLayout {


    private var imagesDots: MutableList<ImageView>? = null
    /**
     * Holds imageLength + 2 page views: index 0 repeats the last image, 1..imageLength are the
     * real images, and imageLength + 1 repeats the first.
     */
    private var images: MutableList<ImageView>? = null

    internal var viewPager: ViewPager? = null
    internal var imageLength: Int = 0
    /**
     * Pager position the timer last moved to; the listener resets it when scrolling stops.
     */
    internal var currentItem: Int = 0

    private var delayTime: Int = 0

    internal var isAutoPlay: Boolean = false
    /**
     * Created with the looper of the thread that builds the view, so the task runs on that thread.
     */
    var mHandler = Handler()
    private var tvConnectStep1: TextView? = null
    private var tvConnectStep2: TextView? = null
    private var tvConnectStep3: TextView? = null
    private var imageTitle: Array<String>? = null
    private var isConnectHelp = true

    // 自动轮播任务
    private val task = object : Runnable {
        override fun run() {
            // For imageLength = 3, currentItem goes 1 → 2 → 3 → 4 (the copy of the first image),
            // and 4 % 4 + 1 gives 1.
            if (imageLength > 0) {
                if (isAutoPlay) {
                    currentItem = currentItem % (imageLength + 1) + 1
                    // Reaching 1 means the pager was still on the end copy, so it jumps to page 1
                    // without animation and runs again at once to scroll on to page 2.
                    if (currentItem == 1) {
                        viewPager!!.setCurrentItem(currentItem, false)
                        mHandler.post(this)
                    } else {
                        viewPager!!.setCurrentItem(currentItem)
                        mHandler.postDelayed(this, 2000)
                    }
                } else {
                    // While paused, the task keeps polling every two seconds so play resumes
                    // without being posted again.
                    mHandler.postDelayed(this, 2000)
                }
            }
        }
    }

    constructor(context: Context) : super(context) {
        initData()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initData()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initData()
    }


    private fun initData() {
        images = ArrayList()
        imagesDots = ArrayList()
        delayTime = 3000
    }

    /**
     * 设置数据源和BannerView类型
     *
     * @param imagesRes  图片资源
     * @param hasTitle   是否有title
     * @param isConnectHelp 连接指南或者连接成功
     */
    fun setImageRes(imagesRes: IntArray, hasTitle: Boolean, isConnectHelp: Boolean) {
        this.isConnectHelp = isConnectHelp
        // Both layouts are expected to contain a ViewPager with id vp, which every later step
        // relies on.
        initView()
        initImgFromRes(imagesRes)
        startLoopPicture()
    }

    fun setImageTitle(imageTitle: Array<String>) {
        this.imageTitle = imageTitle
    }


    private fun initView() {
        images!!.clear()
        val view = if (isConnectHelp) LayoutInflater.from(context).inflate(R.layout.layout_guild_view, this, true)
        else LayoutInflater.from(context).inflate(R.layout.layout_connect_success_view, this, true)
        viewPager = view.findViewById<View>(R.id.vp) as ViewPager?
        viewPager?.setPageTransformer(true, ZoomInTransform())
        tvConnectStep1 = view.findViewById<View>(R.id.tvConnectStep1) as TextView?
        tvConnectStep2 = view.findViewById<View>(R.id.tvConnectStep2) as TextView?
        tvConnectStep3 = view.findViewById<View>(R.id.tvConnectStep3) as TextView?
    }

    private fun initImgFromRes(imagesRes: IntArray) {
        // imagesRes must not be empty: at i = 0 the second loop reads imagesRes[imageLength - 1].
        this.imageLength = imagesRes.size
        for (i in 0 until imageLength) {
            val view = ImageView(context)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            params.leftMargin = 5
            params.rightMargin = 5
            view.setImageResource(R.drawable.dot_blue)
            imagesDots!!.add(view)
        }
        // The range is inclusive, so it builds imageLength + 2 pages, including both wrap-around
        // copies.
        for (i in 0..imageLength + 1) {
            val view = ImageView(context)
            view.scaleType = ImageView.ScaleType.FIT_XY
            if (i == 0) {
                view.setImageResource(imagesRes[imageLength - 1])
            } else if (i == imageLength + 1) {
                view.setImageResource(imagesRes[0])
            } else {
                view.setImageResource(imagesRes[i - 1])
            }
            images!!.add(view)
        }
    }

    /**
     * 开始轮播图切换
     */
    private fun startLoopPicture() {
        viewPager!!.adapter = LoopPicturesAdapter()
        viewPager!!.isFocusable = true
        // Starts on page 1, the first real image, so that page 0 (the copy of the last image) is
        // still available for swiping left.
        viewPager!!.currentItem = 1
        currentItem = 1
        viewPager!!.addOnPageChangeListener(LoopPicturesListener())
        isAutoPlay = true
        mHandler.postDelayed(task, 2000)
    }

    /**
     * Only clears the flag; the listener sets it back to true after the next drag or settle.
     */
    fun stopLoop() {
        isAutoPlay = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (imageLength > 0 && viewPager != null) {
            // Removing first means an attach that follows setImageRes never leaves two copies of
            // the task queued.
            mHandler.removeCallbacks(task)
            mHandler.postDelayed(task, 2000)
        }
    }

    override fun onDetachedFromWindow() {
        mHandler.removeCallbacks(task)
        super.onDetachedFromWindow()
    }

    inner class LoopPicturesAdapter : PagerAdapter() {

        /**
         * Reports all imageLength + 2 pages, copies included.
         */
        override fun getCount(): Int {
            return images!!.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = images!![position]
            container.addView(view)

            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    inner class LoopPicturesListener : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                // These are the ViewPager scroll states: 1 is dragging, which pauses auto-play; 2
                // is settling, which resumes it.
                1 -> isAutoPlay = false

                2 -> isAutoPlay = true

                0 -> {
                    // When the pager comes to rest on a copy, it jumps to the matching real page
                    // without animation: 0 goes to imageLength, and imageLength + 1 goes to 1.
                    if (viewPager!!.currentItem == 0) {
                        viewPager!!.setCurrentItem(imageLength, false)
                    } else if (viewPager!!.currentItem == imageLength + 1) {
                        viewPager!!.setCurrentItem(1, false)


                    }
                    currentItem = viewPager!!.currentItem
                    isAutoPlay = true
                }
            }

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            // The filter matches only when position - 1 is a real image index, so the copy pages 0
            // and imageLength + 1 change no colours.
            imagesDots!!.indices
                    .filter { i -> i == position - 1 }
                    .forEach {
                        // Indices 0 to 2 make step label 1, 2 or 3 black and the other two grey;
                        // higher indices leave the labels as they are.
                        when (it) {
                            1 -> {
                                tvConnectStep1!!.setTextColor(Color.parseColor("#BFBFBF"))
                                tvConnectStep2!!.setTextColor(Color.parseColor("#000000"))
                                tvConnectStep3!!.setTextColor(Color.parseColor("#BFBFBF"))
                            }
                            2 -> {
                                tvConnectStep1!!.setTextColor(Color.parseColor("#BFBFBF"))
                                tvConnectStep2!!.setTextColor(Color.parseColor("#BFBFBF"))
                                tvConnectStep3!!.setTextColor(Color.parseColor("#000000"))
                            }
                            0 -> {
                                tvConnectStep1!!.setTextColor(Color.parseColor("#000000"))
                                tvConnectStep2!!.setTextColor(Color.parseColor("#BFBFBF"))
                                tvConnectStep3!!.setTextColor(Color.parseColor("#BFBFBF"))
                            }
                        }

                    }
        }
    }


    inner class ZoomInTransform : ViewPager.PageTransformer {

        private var MIN_ALPHA: Float = 0f

        override fun transformPage(view: View, position: Float) {

            val width = view.width

            // Position is the page's offset in page widths from the centre: below -1 or above 1
            // the page is fully off screen and is hidden.
            if (position < -1) {
                view.alpha = 0f
            } else if (position <= 1) {
                if (position < 0) {
                    // This offset cancels the pager's own horizontal slide, so pages stay in place
                    // and cross-fade instead of moving.
                    view.translationX = -width * position
                } else {
                    view.translationX = width.toFloat()
                    view.translationX = -width * position
                }
                // For position 0.5, alpha is 0.5; MIN_ALPHA of 0 lets a page fade out completely
                // at ±1.
                view.alpha = Math.max(MIN_ALPHA, 1 - Math.abs(position))
            } else {
                view.alpha = 0f
            }
        }

    }

}
