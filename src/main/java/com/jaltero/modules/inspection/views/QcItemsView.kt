package com.jaltero.modules.inspection.views

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.QcItem
import com.jaltero.formatDecimal
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import com.jaltero.widgets.DashLine

/**
 * Shows quality-check items as styled text rows. The first row sits in a fixed header, and the
 * rest go in a container the expand button can collapse. Row views are kept in cachedSubViews and
 * reused across setData calls.
 */
class QcItemsView : FrameLayout {
    /**
     * Tag 1 marks a row view as in use and tag 0 marks it free. Entries are only ever added, so
     * the list keeps the largest row count seen so far.
     */
    private val cachedSubViews = ArrayList<View>()

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.qc_items_view, this)
        // The view starts expanded, so the button reads "收缩" and is selected. This must match the
        // toggle below, which reads the container's visibility as the state.
        findViewById<TextView>(R.id.qualified_expand_text).text = "收缩"
        findViewById<LinearLayout>(R.id.qualified_expand_btn).isSelected = true
        RxView.clicks(findViewById<LinearLayout>(R.id.qualified_expand_btn))
                .subscribe {
                    // Only GONE counts as collapsed. Any other visibility collapses on click.
                    if (findViewById<LinearLayout>(R.id.qualified_failed_items_container).visibility == View.GONE) {
                        findViewById<LinearLayout>(R.id.qualified_failed_items_container).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.qualified_expand_text).text = "收缩"
                        findViewById<LinearLayout>(R.id.qualified_expand_btn).isSelected = true
                    } else {
                        findViewById<LinearLayout>(R.id.qualified_failed_items_container).visibility = View.GONE
                        findViewById<TextView>(R.id.qualified_expand_text).text = "展开"
                        findViewById<LinearLayout>(R.id.qualified_expand_btn).isSelected = false
                    }
                }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.qc_items_view, this)
        findViewById<TextView>(R.id.qualified_expand_text).text = "收缩"
        findViewById<LinearLayout>(R.id.qualified_expand_btn).isSelected = true
        RxView.clicks(findViewById<LinearLayout>(R.id.qualified_expand_btn))
                .subscribe {
                    if (findViewById<LinearLayout>(R.id.qualified_failed_items_container).visibility == View.GONE) {
                        findViewById<LinearLayout>(R.id.qualified_failed_items_container).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.qualified_expand_text).text = "收缩"
                        findViewById<LinearLayout>(R.id.qualified_expand_btn).isSelected = true
                    } else {
                        findViewById<LinearLayout>(R.id.qualified_failed_items_container).visibility = View.GONE
                        findViewById<TextView>(R.id.qualified_expand_text).text = "展开"
                        findViewById<LinearLayout>(R.id.qualified_expand_btn).isSelected = false
                    }
                }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.qc_items_view, this)
        findViewById<TextView>(R.id.qualified_expand_text).text = "收缩"
        findViewById<LinearLayout>(R.id.qualified_expand_btn).isSelected = true
        RxView.clicks(findViewById<LinearLayout>(R.id.qualified_expand_btn))
                .subscribe {
                    if (findViewById<LinearLayout>(R.id.qualified_failed_items_container).visibility == View.GONE) {
                        findViewById<LinearLayout>(R.id.qualified_failed_items_container).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.qualified_expand_text).text = "收缩"
                        findViewById<LinearLayout>(R.id.qualified_expand_btn).isSelected = true
                    } else {
                        findViewById<LinearLayout>(R.id.qualified_failed_items_container).visibility = View.GONE
                        findViewById<TextView>(R.id.qualified_expand_text).text = "展开"
                        findViewById<LinearLayout>(R.id.qualified_expand_btn).isSelected = false
                    }
                }
    }

    fun setData(qcItems: List<QcItem>) {
        // Recycling must come first. It detaches old rows so they can be added again, since
        // addView throws if a child still has a parent. It also frees their tags; otherwise
        // getSubView would inflate new views on every call.
        recycleSubViews()
        // The caller must pass at least one item, because an empty list throws
        // IndexOutOfBoundsException here.
        val item = qcItems[0]

        findViewById<RelativeLayout>(R.id.qualified_first_failed_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.qualified_first_failed_text).text = qcItemNumberTypeText(item)

        if (qcItems.size > 1) {
            findViewById<LinearLayout>(R.id.qualified_failed_items_container).visibility = View.VISIBLE
            findViewById<TextView>(R.id.qualified_expand_text).text = "收缩"
            findViewById<LinearLayout>(R.id.qualified_expand_btn).isSelected = true
            // Starts at 1 because item 0 is already shown in the header.
            for (index in 1 until qcItems.size) {
                val item = qcItems[index]
                val cachedView = getSubView()
                val qcText = cachedView.findViewById<TextView>(R.id.qc_item_text)
                qcText.text = qcItemNumberTypeText(item)
                findViewById<LinearLayout>(R.id.qualified_failed_items_container).addView(cachedView)
            }
            findViewById<LinearLayout>(R.id.qualified_expand_btn).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.qualified_failed_items_container).visibility = View.GONE
            findViewById<LinearLayout>(R.id.qualified_expand_btn).visibility = View.GONE
        }
    }

    /**
     * In this variant the header shows qcStandName on one ellipsized line. Every item, including
     * the first, goes in the container, and the expand text is hidden.
     */
    fun setData(qcItems: List<QcItem>, qcStandName: String) {
        recycleSubViews()

        findViewById<RelativeLayout>(R.id.qualified_first_failed_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.qualified_first_failed_text).text = qcStandName
        findViewById<TextView>(R.id.qualified_first_failed_text).setMaxLines(1)
        findViewById<TextView>(R.id.qualified_first_failed_text).ellipsize = TextUtils.TruncateAt.END
        findViewById<DashLine>(R.id.qc_item_botton_dashline).visibility = View.GONE

        if (qcItems.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.qualified_failed_items_container).visibility = View.VISIBLE
            for (index in qcItems.indices) {
                val item = qcItems[index]
                val cachedView = getSubView()
                val qcText = cachedView.findViewById<TextView>(R.id.qc_item_text)
                qcText.text = qcItemNumberTypeText(item)
                // This spacing stays on the view after it is recycled. The other setData does not
                // reset it.
                cachedView.findViewById<TextView>(R.id.qc_item_text).setLineSpacing(8f, 1.5f)
                findViewById<LinearLayout>(R.id.qualified_failed_items_container).addView(cachedView)
            }
            findViewById<LinearLayout>(R.id.qualified_expand_btn).background = null
            findViewById<LinearLayout>(R.id.qualified_expand_btn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.qualified_expand_btn).isSelected = true

        } else {
            findViewById<LinearLayout>(R.id.qualified_failed_items_container).visibility = View.GONE
            findViewById<LinearLayout>(R.id.qualified_expand_btn).visibility = View.GONE
        }
        findViewById<TextView>(R.id.qualified_expand_text).visibility = View.GONE
    }

    private fun qcItemNumberTypeText(qcItem: QcItem): SpannableStringBuilder {
        val spannableStringBuilder1 = SpannableStringBuilder("质量特性：${qcItem.name}")
        // The split point is just after the first full-width colon, so the label span includes the
        // colon. For example, with "质量特性：abc" the colon is at index 4, so the label covers [0,5)
        // and the value covers [5,8).
        val length1 = spannableStringBuilder1.indexOf('：') + 1
        val length2 = spannableStringBuilder1.length
        spannableStringBuilder1.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black1)), 0, length1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder1.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black2)), length1, length2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val spannableStringBuilder2 = SpannableStringBuilder("\n检验要求：${qcItem.requirements}")
        // The leading "\n" falls inside the label span here.
        val length3 = spannableStringBuilder2.indexOf('：') + 1
        val length4 = spannableStringBuilder2.length
        spannableStringBuilder2.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black1)), 0, length3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder2.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black2)), length3, length4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 没有上限、下限和标准值时只显示是否合格
        if (qcItem.maxValue == null && qcItem.minValue == null && qcItem.standardValue == null) {
            val spannableStringBuilder3 = SpannableStringBuilder("\n实际结果：")
            val length5 = spannableStringBuilder3.length
            // Any status other than 1 shows as 合格.
            if (qcItem.status != 1) {
                spannableStringBuilder3.append("合格")
                val length6 = spannableStringBuilder3.length
                spannableStringBuilder3.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_green)), length5, length6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            } else {
                spannableStringBuilder3.append("不合格")
                val length6 = spannableStringBuilder3.length
                spannableStringBuilder3.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, com.jaltero.inventory.R.color.qc_item_stand_red)), length5, length6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // length5 was taken before the result word was appended, so this span covers only
            // "\n实际结果：".
            spannableStringBuilder3.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black1)), 0, length5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder1.append(spannableStringBuilder2).append(spannableStringBuilder3)
            return spannableStringBuilder1
        }
        val format3 = formatDecimal(qcItem.actualResult, SystemConfigHelper.lengthOfQuantity)

        // Only this segment starts with a newline. Upper, standard and lower limits share one
        // line, separated by the trailing spaces.
        val spannableStringBuilder3 = SpannableStringBuilder("\n上限：${formatDecimal(qcItem.maxValue, SystemConfigHelper.lengthOfQuantity)} ")
        val length5 = spannableStringBuilder3.indexOf('：') + 1
        val length6 = spannableStringBuilder3.length
        spannableStringBuilder3.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black1)), 0, length5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder3.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black2)), length5, length6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val spannableStringBuilder4 = SpannableStringBuilder("标准：${formatDecimal(qcItem.standardValue, SystemConfigHelper.lengthOfQuantity)} ")
        val length7 = spannableStringBuilder4.indexOf('：') + 1
        val length8 = spannableStringBuilder4.length
        spannableStringBuilder4.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black1)), 0, length7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder4.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black2)), length7, length8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val spannableStringBuilder5 = SpannableStringBuilder("下限：${formatDecimal(qcItem.minValue, SystemConfigHelper.lengthOfQuantity)}")
        val length9 = spannableStringBuilder5.indexOf('：') + 1
        val length10 = spannableStringBuilder5.length
        spannableStringBuilder5.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black1)), 0, length9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder5.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black2)), length9, length10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val spannableStringBuilder6 = SpannableStringBuilder("\n实际结果：$format3")
        val length11 = spannableStringBuilder6.indexOf('：') + 1
        val length12 = spannableStringBuilder6.length

        // The actual result is coloured only when max, min and the result are all non-null.
        // Otherwise that segment carries no spans at all, not even on its label. The range is
        // inclusive at both ends: with min 1, max 2 and a result of 2, the value is green.
        if (qcItem.maxValue != null && qcItem.minValue != null && qcItem.actualResult != null) {
            spannableStringBuilder6.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black1)), 0, length11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (qcItem.actualResult!! >= qcItem.minValue!! && qcItem.actualResult!! <= qcItem.maxValue!!) {
                spannableStringBuilder6.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_green)), length11, length12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                spannableStringBuilder6.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, com.jaltero.inventory.R.color.qc_item_stand_red)), length11, length12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // append copies each part's spans into spannableStringBuilder1 at shifted offsets. result
        // is that same builder.
        val result = spannableStringBuilder1.append(spannableStringBuilder2)
                .append(spannableStringBuilder3).append(spannableStringBuilder4)
                .append(spannableStringBuilder5).append(spannableStringBuilder6)
        return result
    }

    /**
     * Returns the first free cached row and marks it used. If none is free, it inflates a new one.
     * Inflating with a null parent drops the layout_ attributes of qc_item_view's root.
     */
    fun getSubView(): View {
        for (view in cachedSubViews) {
            // The tag is an Any?, so this is an equals check against a boxed 0. Untagged views
            // (null) are never treated as free.
            if (view.tag == 0) {
                view.tag = 1
                return view
            }
        }
        val textview = LayoutInflater.from(context).inflate(R.layout.qc_item_view, null)
        textview.tag = 1
        cachedSubViews.add(textview)
        return textview
    }

    /**
     * Clears the container and marks every cached row free. Views stay cached for the next
     * getSubView calls.
     */
    fun recycleSubViews() {
        findViewById<LinearLayout>(R.id.qualified_failed_items_container).removeAllViews()
        for (v in cachedSubViews) {
            v.tag = 0
        }
    }
}
