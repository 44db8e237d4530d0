/*
 * Draws a vertical strip of index letters, centred in the view, and reports the letter under the
 * finger to a listener while it is pressed or dragged. onSizeChanged fixes the cell size. onDraw
 * and onTouchEvent then use the same top offset, preY, so a touch maps to the row that was drawn
 * there. touchIndex is shared by drawing and touch handling: the row it points at is painted white
 * on a filled circle. updateLetters always keeps the list framed by "↑" first and "#" last.
 */
package com.jaltero.widgets.IndexSection

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v4.view.MotionEventCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.jaltero.newcorepro.R

class IndexSideBar : View {

    private val DEFAULT_LETTER_HEIGHT = 30.0f
    private val DEFAULT_LETTERS = arrayOf("↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#")

    /**
     * Index into mLetters of the highlighted row; 0 (the "↑" entry) at start.
     */
    internal var touchIndex = 0

    private val mLetters = ArrayList<String>()
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Set only in onSizeChanged, so both stay 0 until the view has a size.
     */
    private var cellWidth: Float = 0.toFloat()
    private var cellHeight: Float = 0.toFloat()
    private var mOnLetterUpdateListener: OnLetterUpdateListener? = null


    init {
        for (i in DEFAULT_LETTERS.indices) {
            mLetters.add(DEFAULT_LETTERS[i])
        }
        mTextPaint.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        mTextPaint.isFakeBoldText = true
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    /**
     * 更新内容
     */
    fun updateLetters(letters: List<String>?) {
        // Caller letters sit between the fixed "↑" and "#", so an empty or null list still yields
        // two rows.
        mLetters.clear()
        mLetters.add("↑")
        if (letters != null && !letters.isEmpty()) {
            mLetters.addAll(letters)
        }
        mLetters.add("#")
        postInvalidate()
        requestLayout()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        // Rows are centred vertically: with 28 rows of 21 px in a 600 px view, realHeight is 588
        // and preY is 6.
        val realHeight = mLetters.size * cellHeight
        val preY = (measuredHeight - realHeight) / 2

        mLetters.indices.forEach {
            val item = mLetters[it]
            mTextPaint.textSize = context.resources.getDimension(R.dimen.normal_text)
            mTextPaint.measureText(item)
            mTextPaint.textAlign = Paint.Align.CENTER
            val xPos = cellWidth / 2
            val bounds = Rect()
            mTextPaint.getTextBounds(item, 0, item.length, bounds)
            val itemHeight = bounds.height()
            // Puts the baseline half the glyph height below the cell centre, so the glyph looks
            // vertically centred in its cell.
            val yPos = preY + itemHeight / 2f + cellHeight / 2 + it * cellHeight
            mTextPaint.textSize = context.resources.getDimension(R.dimen.normal_text)
            mTextPaint.color = 0xFF3E4347.toInt()
            canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
            if (it == touchIndex) {
                mTextPaint.color = Color.WHITE
                mBgPaint.color = ContextCompat.getColor(context, com.jaltero.ncui.R.color.primary)
                mBgPaint.isAntiAlias = true
                // Circle centre is the cell centre (yPos minus half the glyph height), with radius
                // a third of the width.
                canvas.drawCircle(xPos, yPos - itemHeight / 2f, cellWidth / 3, mBgPaint)
            }
            mTextPaint.isAntiAlias = true
            canvas.drawText(mLetters[it], xPos, yPos, mTextPaint)
            // reset clears typeface and bold as well, so they are set again for the next letter.
            mTextPaint.reset()
            mTextPaint.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            mTextPaint.isFakeBoldText = true
            mBgPaint.reset()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        // Cells span the full width; the x centre used in onDraw is half of this.
        cellWidth = measuredWidth.toFloat()
        if (mLetters.size > 0) {
            //默认高度放不下所有字母时，按视图高度均分单元格高度
            if (DEFAULT_LETTER_HEIGHT * mLetters.size > measuredHeight) {
                // Integer division: a 600 px height with 28 letters gives 21, not 21.43, leaving
                // spare pixels that preY splits above and below.
                cellHeight = (measuredHeight / mLetters.size).toFloat()
            } else {
                cellHeight = DEFAULT_LETTER_HEIGHT
            }
        }
    }

    fun setOnLetterUpdateListener(onLetterUpdateListener: OnLetterUpdateListener) {
        this.mOnLetterUpdateListener = onLetterUpdateListener
    }

    fun getTouchIndex(): Int = touchIndex

    fun setTouchIndex(touchIndex: Int) {
        this.touchIndex = touchIndex
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (MotionEventCompat.getActionMasked(event)) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val realHeight = mLetters.size * cellHeight
                val preY = (measuredHeight - realHeight) / 2
                // Truncation toward zero also maps touches just above the first row, up to one
                // cell, to index 0; e.g. y=3 with preY=6 gives -0.14, which becomes 0.
                val idx = ((event.y - preY) / cellHeight).toInt()
                // Repeated events on the same row are ignored, so the listener fires once per row
                // change.
                if (idx in 0..(mLetters.size - 1) && idx != touchIndex) {
                    if (this.mOnLetterUpdateListener != null) {
                        mOnLetterUpdateListener?.onLetterUpdateListener(mLetters[idx])
                        // touchIndex changes only when a listener is set, so without one the
                        // highlight never follows touches.
                        touchIndex = idx
                    }
                }
            }
        }
        invalidate()
        // Consumes every event so the view keeps receiving MOVE events after DOWN.
        return true

    }


    interface OnLetterUpdateListener {
        fun onLetterUpdateListener(letter: String)
    }
}
