/*
 * Shows quality-check items as colored label/value text in a header row plus a container of rows
 * that a button can collapse and expand. Each constructor inflates the layout, starts it expanded
 * and wires the button to toggle the container. Each setData first calls recycleSubViews, then
 * takes row views from getSubView, fills them with text from qcItemNumberTypeText and adds them to
 * the container. Row views live in cachedSubViews and are reused across calls: a tag of 1 marks a
 * view as in use and 0 marks it free.
 */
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

class QcItemsView : FrameLayout {
    /**
     * Every row view getSubView has ever inflated; the list only grows, and a view's tag (1 in
     * use, 0 free) is the only record of whether it is free.
     */
    private val cachedSubViews = ArrayList<View>()

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.qc_items_view, this)
        // The container starts visible, so the label and the button's selected state are set to
        // the expanded state to match it.
        findViewById<TextView>(R.id.qualified_expand_text).text = "收缩"
        findViewById<LinearLayout>(R.id.qualified_expand_btn).isSelected = true
        // The handler reads the container's current visibility instead of a field, so each click
        // flips whatever state the view is in. Only GONE counts as collapsed; an INVISIBLE
        // container would be treated as expanded and set to GONE.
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

    /**
     * Same setup as the one-argument constructor; all three must be kept in step when the toggle
     * changes.
     */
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

    /**
     * Same setup again, for inflation with a default style attribute.
     */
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

    /**
     * Puts item 0 in the header row and items 1 onward into the container, so an empty list throws
     * IndexOutOfBoundsException at qcItems[0]. With three items the header shows item 0, the
     * container gets two rows and the button is shown in the expanded state; with one item the
     * container and button are hidden.
     */
    fun setData(qcItems: List<QcItem>) {
        // Recycled rows are added to the container again below, and addView throws if a view still
        // has a parent, so the container must be emptied before any getSubView call.
        recycleSubViews()
        val item = qcItems[0]

        findViewById<RelativeLayout>(R.id.qualified_first_failed_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.qualified_first_failed_text).text = qcItemNumberTypeText(item)

        // Every call with more than one item resets the view to expanded, even if the user had
        // collapsed it.
        if (qcItems.size > 1) {
            findViewById<LinearLayout>(R.id.qualified_failed_items_container).visibility = View.VISIBLE
            findViewById<TextView>(R.id.qualified_expand_text).text = "收缩"
            findViewById<LinearLayout>(R.id.qualified_expand_btn).isSelected = true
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
     * Shows the standard name in the header, truncated to one line, and puts every item, starting
     * at index 0, into the container; an empty list hides the container and the button. The
     * one-argument overload does not restore the dash line, the button background or the label
     * visibility changed here, so they stay that way on this instance.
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
                // Adds 8 px of extra line spacing and a 1.5 multiplier to the row; the setting
                // stays on the view when it is reused.
                cachedView.findViewById<TextView>(R.id.qc_item_text).setLineSpacing(8f, 1.5f)
                findViewById<LinearLayout>(R.id.qualified_failed_items_container).addView(cachedView)
            }
            // Removing the background and hiding the label leaves the button visible and selected
            // but with no label, though still clickable.
            findViewById<LinearLayout>(R.id.qualified_expand_btn).background = null
            findViewById<LinearLayout>(R.id.qualified_expand_btn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.qualified_expand_btn).isSelected = true

        } else {
            findViewById<LinearLayout>(R.id.qualified_failed_items_container).visibility = View.GONE
            findViewById<LinearLayout>(R.id.qualified_expand_btn).visibility = View.GONE
        }
        findViewById<TextView>(R.id.qualified_expand_text).visibility = View.GONE
    }

    /**
     * Builds one multi-line string per item. Each part colors its label, up to and including the
     * full-width colon, in black1 and its value in black2. For "质量特性：abc" the colon is at index 4,
     * so the label span is 0..5. Each part is searched for its first colon, which is always the
     * label's own, so a colon inside a value does not move the split.
     */
    private fun qcItemNumberTypeText(qcItem: QcItem): SpannableStringBuilder {
        val nameText = SpannableStringBuilder("质量特性：${qcItem.name}")
        val nameLabelEnd = nameText.indexOf('：') + 1
        val nameTextEnd = nameText.length
        nameText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black1)), 0, nameLabelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        nameText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black2)), nameLabelEnd, nameTextEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val requirementText = SpannableStringBuilder("\n检验要求：${qcItem.requirements}")
        val requirementLabelEnd = requirementText.indexOf('：') + 1
        val requirementTextEnd = requirementText.length
        requirementText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black1)), 0, requirementLabelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requirementText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black2)), requirementLabelEnd, requirementTextEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 没有上限、下限和标准值时只显示是否合格
        if (qcItem.maxValue == null && qcItem.minValue == null && qcItem.standardValue == null) {
            // The text is "\n" plus four characters and a colon, so resultLabelEnd is 6.
            val resultText = SpannableStringBuilder("\n实际结果：")
            val resultLabelEnd = resultText.length
            // Only a status of 1 is shown as failing in red; every other status value shows the
            // pass word in green.
            if (qcItem.status != 1) {
                resultText.append("合格")
                val resultTextEnd = resultText.length
                resultText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_green)), resultLabelEnd, resultTextEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            } else {
                resultText.append("不合格")
                val resultTextEnd = resultText.length
                resultText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, com.jaltero.inventory.R.color.qc_item_stand_red)), resultLabelEnd, resultTextEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // resultLabelEnd was taken before the result word was appended, so this span covers only
            // "\n实际结果：".
            resultText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black1)), 0, resultLabelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            nameText.append(requirementText).append(resultText)
            return nameText
        }
        // Reached when at least one of max, min and standard is non-null. The absent values still
        // go through formatDecimal, so what they show comes from that helper.
        val actualResultText = formatDecimal(qcItem.actualResult, SystemConfigHelper.lengthOfQuantity)

        // The trailing spaces on max and standard keep the three limits on one line as "上限：X 标准：Y
        // 下限：Z".
        val maxText = SpannableStringBuilder("\n上限：${formatDecimal(qcItem.maxValue, SystemConfigHelper.lengthOfQuantity)} ")
        val maxLabelEnd = maxText.indexOf('：') + 1
        val maxTextEnd = maxText.length
        maxText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black1)), 0, maxLabelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        maxText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black2)), maxLabelEnd, maxTextEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val standardText = SpannableStringBuilder("标准：${formatDecimal(qcItem.standardValue, SystemConfigHelper.lengthOfQuantity)} ")
        val standardLabelEnd = standardText.indexOf('：') + 1
        val standardTextEnd = standardText.length
        standardText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black1)), 0, standardLabelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        standardText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black2)), standardLabelEnd, standardTextEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val minText = SpannableStringBuilder("下限：${formatDecimal(qcItem.minValue, SystemConfigHelper.lengthOfQuantity)}")
        val minLabelEnd = minText.indexOf('：') + 1
        val minTextEnd = minText.length
        minText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black1)), 0, minLabelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        minText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black2)), minLabelEnd, minTextEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The value is built from the formatted actual result, but the range check below compares
        // the raw numbers.
        val actualText = SpannableStringBuilder("\n实际结果：$actualResultText")
        val actualLabelEnd = actualText.indexOf('：') + 1
        val actualTextEnd = actualText.length

        // Colors are set only when max, min and actual are all present; otherwise the whole line,
        // label included, uses the TextView's default color. The standard value never affects the
        // color.
        if (qcItem.maxValue != null && qcItem.minValue != null && qcItem.actualResult != null) {
            actualText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_black1)), 0, actualLabelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The range is inclusive: with min 10 and max 20, an actual of 20 is green and 20.5 is
            // red.
            if (qcItem.actualResult!! >= qcItem.minValue!! && qcItem.actualResult!! <= qcItem.maxValue!!) {
                actualText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.qc_item_stand_green)), actualLabelEnd, actualTextEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                actualText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, com.jaltero.inventory.R.color.qc_item_stand_red)), actualLabelEnd, actualTextEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // append copies each part's spans into nameText at shifted offsets. result
        // is that same builder.
        val result = nameText.append(requirementText)
                .append(maxText).append(standardText)
                .append(minText).append(actualText)
        return result
    }

    /**
     * Scans the cache in order and reuses the first view tagged 0; only when none is free does it
     * inflate a new row and add it to the cache. Inflating with a null parent means the row root's
     * layout_ attributes are not applied, so the row takes the container's default layout params
     * when added.
     */
    fun getSubView(): View {
        for (view in cachedSubViews) {
            // Tags are only ever set to the Int values 0 and 1, so this equality check matches
            // exactly the free views.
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
     * Detaches every row and marks every cached view free; the views stay in the cache for the
     * next fill. The two steps belong together: a view marked free but still attached would be
     * returned by getSubView and then fail in addView.
     */
    fun recycleSubViews() {
        findViewById<LinearLayout>(R.id.qualified_failed_items_container).removeAllViews()
        for (v in cachedSubViews) {
            v.tag = 0
        }
    }
}
