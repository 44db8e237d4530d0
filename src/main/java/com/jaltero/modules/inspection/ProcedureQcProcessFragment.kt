/*
 * Shows one procedure quality-check record as read-only details: quantities, timing, remarks and
 * images, product info, attributes, check-method tags and pending serial numbers. Data arrives
 * through setDetail, which stores it in qcDetail and redraws at once if the view already exists.
 * Otherwise onActivityCreated draws it after the layout is inflated. initUI is the single
 * rendering path: it reads qcDetail and sets text and visibility section by section. updateQcTypes
 * rebuilds the shared qcTags list that backs qcTagsAdapter and then notifies the adapter.
 */
package com.jaltero.modules.inspection

import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.formatDecimal
import com.jaltero.formatNumberUnit
import com.jaltero.formatRelativeTime
import com.jaltero.bean.ProcedureQcDetail
import com.jaltero.bean.QcMethod
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.comm.adapters.ImageItemAdapter
import com.jaltero.ncui.list.divider.VerticalDividerItemDecoration
import com.jaltero.newcorepro.R
import com.squareup.picasso.Picasso
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class ProcedureQcProcessFragment : Fragment() {

    /**
     * Stays null until setDetail is called. initUI runs only after a null check, and then unwraps
     * this field with !! throughout.
     */
    private var qcDetail: ProcedureQcDetail? = null
    /**
     * The same list instance is handed to qcTagsAdapter, so it is changed in place with clear and
     * add, never reassigned. Each change must be followed by notifyDataChanged for the tag layout
     * to redraw.
     */
    private var qcTags: MutableList<String> = arrayListOf()
    /**
     * Holds the decoration added by the previous initUI call so the next call can remove it first;
     * without that, each redraw would stack another set of spacers between images.
     */
    private var imageDivider: RecyclerView.ItemDecoration? = null
    /**
     * Each tag is built as a new TextView with a red rectangle background, 12sp red text and
     * centred gravity. context!! means tags can only be drawn while the fragment is attached.
     */
    private var qcTagsAdapter = object : TagAdapter<String>(qcTags){
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            val view = TextView(context)
            view.setBackgroundResource(R.drawable.red_rect)
            view.textSize = 12f
            view.setTextColor(ContextCompat.getColor(context!!, com.jaltero.inventory.R.color.text_red))
            view.gravity = Gravity.CENTER
            view.text = t
            return view
        }

    }

    /**
     * The layout is inflated without being attached to container, because the fragment manager
     * adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_procedure_qc_process, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter is attached before initUI so that the notifyDataChanged call in
        // updateQcTypes reaches a TagFlowLayout that already has its adapter.
        view!!.findViewById<TagFlowLayout>(R.id.qc_tags_layout).adapter = qcTagsAdapter
        // Covers the case where setDetail ran before the view existed and therefore skipped
        // rendering.
        if (qcDetail != null) {
            initUI()
        }
    }

    private fun initUI() {
        val detail = qcDetail!!

        // The flag passed on is true only when useDateHour converts to the integer 1; a null
        // useDateHour compares as not equal to 1 and gives false.
        view!!.findViewById<TextView>(R.id.time_text).text = formatRelativeTime(detail.planStartTime, detail.planEndTime, detail.useDateHour?.toInt() == 1)

        // 制单人
        view!!.findViewById<TextView>(R.id.man_name_text).text = qcDetail!!.operator
        // 报工时间
        view!!.findViewById<TextView>(R.id.create_time_text).text = formatRelativeTime(qcDetail!!.createTime)

        // 报工数量
        if (detail.isRepair!!) {
            // isRepair is unwrapped with !!, so a null value throws here. True selects the
            // repair-report label, false the plain report label; both format planQuantity to the
            // configured quantity precision.
            view!!.findViewById<TextView>(R.id.qc_number_text).text = "返修报工${formatDecimal(detail.planQuantity, SystemConfigHelper.lengthOfQuantity)}"
        } else {
            view!!.findViewById<TextView>(R.id.qc_number_text).text = "报工${formatDecimal(detail.planQuantity, SystemConfigHelper.lengthOfQuantity)}"
        }

        // 合格数量
        val unqualifiedCount = (detail.storing!! + detail.processing)
        // qualifiedCount adds storing and processing on top of qualified. For example, qualified
        // 8, storing 1 and processing 1 give 10, shown as 10/12 against a planQuantity of 12, with
        // item.unit applied by formatNumberUnit.
        val qualifiedCount = detail.qualified!! + unqualifiedCount

        view!!.findViewById<TextView>(R.id.qc_total_number_text).text =formatNumberUnit( "${formatDecimal(qualifiedCount, SystemConfigHelper.lengthOfQuantity)}/${formatDecimal(detail.planQuantity, SystemConfigHelper.lengthOfQuantity)}", detail.item!!.unit).toString()

        // The check converts to double, so a zero or negative count hides the defective label.
        if (unqualifiedCount.toDouble() > 0) {
            view!!.findViewById<TextView>(R.id.qc_unqualified_text).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.qc_unqualified_text).text = "次品${formatDecimal(unqualifiedCount, SystemConfigHelper.lengthOfQuantity)}"
        } else {
            view!!.findViewById<TextView>(R.id.qc_unqualified_text).visibility = View.GONE
        }

        // 红色数字是待检数量
        val redTextView = view!!.findViewById<TextView>(R.id.red_number_text)

        // A null or zero needQCQuantity hides the red number. This value is formatted without the
        // quantity-precision argument that the other quantities pass.
        if (qcDetail!!.needQCQuantity != null && qcDetail!!.needQCQuantity!! > BigDecimal(0)) {
            redTextView.visibility = View.VISIBLE
            redTextView.text = formatDecimal(qcDetail!!.needQCQuantity)
        } else {
            redTextView.visibility = View.GONE
        }

        // The whole remark block is hidden only when comments are blank and images is null or
        // empty. Otherwise the image strip and the comment text are each shown or hidden on their
        // own.
        if (qcDetail!!.comments.isNullOrBlank() && (qcDetail!!.images == null || qcDetail!!.images!!.isEmpty())) {
            view!!.findViewById<LinearLayout>(R.id.remark_layout).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.remark_layout).visibility = View.VISIBLE

            if (qcDetail!!.images != null && !qcDetail!!.images!!.isEmpty()) {
                view!!.findViewById<RecyclerView>(R.id.image_container).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.image_container).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // The old decoration is removed before a new one is built, so repeated calls leave
                // exactly one divider decoration on the list.
                imageDivider?.let { view!!.findViewById<RecyclerView>(R.id.image_container).removeItemDecoration(it) }
                imageDivider = VerticalDividerItemDecoration.Builder(context!!)
                        .sizeResId(R.dimen.margin_6)
                        .color(Color.TRANSPARENT)
                        .showFirstDivider()
                        .showLastDivider()
                        .build()
                view!!.findViewById<RecyclerView>(R.id.image_container).addItemDecoration(imageDivider!!)


                // A new adapter is created on each render and filled with the current image list,
                // replacing whatever was shown before.
                val adapter = ImageItemAdapter(context!!)
                adapter.setAll(qcDetail!!.images!!)
                view!!.findViewById<RecyclerView>(R.id.image_container).adapter = adapter
            } else {
                view!!.findViewById<RecyclerView>(R.id.image_container).visibility = View.GONE
            }
            if (qcDetail!!.comments.isNullOrBlank()) {
                view!!.findViewById<TextView>(R.id.remark_label).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.remark_text).visibility = View.GONE
            } else {
                view!!.findViewById<TextView>(R.id.remark_label).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.remark_text).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.remark_text).text = qcDetail!!.comments
            }

            val button = view!!.findViewById<RelativeLayout>(R.id.switch_remark)
            // Each click toggles remark_info_layout and keeps the button's selected state in step
            // with it: selected while the info is visible, not selected while it is hidden.
            RxView.clicks(button).subscribe {
                if (view!!.findViewById<LinearLayout>(R.id.remark_info_layout).visibility == View.VISIBLE) {
                    view!!.findViewById<LinearLayout>(R.id.remark_info_layout).visibility = View.GONE
                    view!!.findViewById<RelativeLayout>(R.id.switch_remark).isSelected = false
                } else {
                    view!!.findViewById<LinearLayout>(R.id.remark_info_layout).visibility = View.VISIBLE
                    view!!.findViewById<RelativeLayout>(R.id.switch_remark).isSelected = true
                }
            }
        }

        view!!.findViewById<TextView>(R.id.code_text).text = detail.item!!.code
        view!!.findViewById<TextView>(R.id.name_text).text = detail.item!!.name

        // When the flag is off, this method leaves the product image's visibility as the layout
        // set it.
        if (SystemConfigHelper.showImageUrl) {
            view!!.findViewById<ImageView>(R.id.product_image).visibility = View.VISIBLE
            if (detail.item!!.imageUrl.isNullOrBlank()) {
                view!!.findViewById<ImageView>(R.id.product_image).setImageResource(R.mipmap.ic_image_holder)
            } else {
                // Picasso loads the URL asynchronously and shows the holder image until the load
                // completes.
                Picasso.with(context!!).load(detail.item!!.imageUrl!!).placeholder(R.mipmap.ic_image_holder).into(view!!.findViewById<ImageView>(R.id.product_image))
            }

        }

        if (detail.productComments.isNullOrBlank()) {
            view!!.findViewById<ImageView>(R.id.ic_comment).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.product_remark_text).visibility = View.GONE
        } else {
            view!!.findViewById<ImageView>(R.id.ic_comment).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.product_remark_text).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.product_remark_text).text = qcDetail!!.productComments
        }

        view!!.findViewById<TextView>(R.id.bill_number_text).text = qcDetail!!.billNumber
        if (qcDetail!!.orderClientName.isNullOrBlank()) {
            view!!.findViewById<ImageView>(R.id.ic_customer).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.customer_text).visibility = View.GONE
        } else {
            view!!.findViewById<ImageView>(R.id.ic_customer).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.customer_text).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.customer_text).text = qcDetail!!.orderClientName
        }

        // A null or empty attributes map hides the table. Otherwise the table is cleared first so
        // a redraw does not duplicate rows, and one row is added per key in the map's iteration
        // order.
        if (detail.item!!.attributes != null && !detail.item!!.attributes!!.isEmpty()) {
            view!!.findViewById<TableLayout>(R.id.attributes_table).visibility = View.VISIBLE

            view!!.findViewById<TableLayout>(R.id.attributes_table).removeAllViews()

            for (key in detail.item!!.attributes!!.keys) {
                val value = detail.item!!.attributes!![key]
                // Each row is inflated with no parent and then added to the table one at a time.
                val row = LayoutInflater.from(context!!).inflate(R.layout.attributes_row, null)
                row.findViewById<TextView>(R.id.key_text).text = key
                row.findViewById<TextView>(R.id.value_text).text = value

                view!!.findViewById<TableLayout>(R.id.attributes_table).addView(row)
            }
        } else {
            view!!.findViewById<TableLayout>(R.id.attributes_table).visibility = View.GONE
        }

        // qcInfo and qcPlan are unwrapped with !!, so either being null throws. A null method list
        // clears the tags instead of leaving the previous ones on screen.
        if (qcDetail!!.qcInfo!!.qcPlan!!.qcMethods != null) {
            updateQcTypes(qcDetail!!.qcInfo!!.qcPlan!!.qcMethods!!)
        } else {
            qcTags.clear()
            qcTagsAdapter.notifyDataChanged()
        }

        // The pending serial number section appears only when waitSnRecords has at least one
        // entry, and its count label shows the list size.
        if (qcDetail!!.waitSnRecords != null && !qcDetail!!.waitSnRecords!!.isEmpty()) {
            val snList = qcDetail!!.waitSnRecords!!

            view!!.findViewById<ConstraintLayout>(R.id.pend_qc_sn).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.pend_qc_number_text).text = snList.size.toString()
            // With more than 5 serial numbers, for example 6, the count reads 6, the arrow shows,
            // the inline list hides and tapping opens QcSnActivity with the full list. With 5 or
            // fewer, the numbers are listed inline instead.
            if (snList.size > 5) {
                view!!.findViewById<ImageView>(R.id.ic_pend_sn_right).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.pend_qc_sn_container).visibility = View.GONE

                view!!.findViewById<ConstraintLayout>(R.id.pend_qc_sn).isEnabled = true
                // throttleFirst passes the first click and ignores further clicks for one second,
                // so a quick double tap opens only one screen. The list and the value 3 are passed
                // to QcSnActivity.newIntent.
                RxView.clicks(view!!.findViewById<ConstraintLayout>(R.id.pend_qc_sn)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    startActivity(QcSnActivity.newIntent(context!!, snList, 3))
                }
            } else {
                view!!.findViewById<ImageView>(R.id.ic_pend_sn_right).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.pend_qc_sn_container).visibility = View.VISIBLE

                // Earlier serial rows are removed before the current list is added, so a redraw
                // does not duplicate entries.
                view!!.findViewById<LinearLayout>(R.id.pend_qc_sn_container).removeAllViews()
                for (sn in snList) {
                    val snItemView = LayoutInflater.from(context!!).inflate(R.layout.qc_sn_item, null)
                    snItemView.findViewById<TextView>(R.id.sn_text).text = sn
                    view!!.findViewById<LinearLayout>(R.id.pend_qc_sn_container).addView(snItemView)
                }

                // Disabling the container means taps on a short list do not open the full-list
                // screen.
                view!!.findViewById<ConstraintLayout>(R.id.pend_qc_sn).isEnabled = false
            }
        } else {

            view!!.findViewById<ConstraintLayout>(R.id.pend_qc_sn).visibility = View.GONE
        }
    }

    /**
     * Rebuilds every tag from the given methods. headInspect and lastInspect produce a quantity
     * with item.unit. For sampling, a null or non-zero type produces a quantity with the unit, and
     * type 0 produces a percentage; for example, data 10 with type 0 produces a tag ending in 10%.
     * Any other method string adds no tag.
     */
    private fun updateQcTypes(qcMethods: List<QcMethod>) {
        qcTags.clear()
        for (qcMethod in qcMethods) {
            when(qcMethod.method) {
                "headInspect" -> {
                    qcTags.add("首检数量：${formatDecimal(qcMethod.data, SystemConfigHelper.lengthOfQuantity)} ${qcDetail!!.item!!.unit}")
                }
                "lastInspect" -> {
                    qcTags.add("末检数量：${formatDecimal(qcMethod.data, SystemConfigHelper.lengthOfQuantity)} ${qcDetail!!.item!!.unit}")
                }
                "sampling" -> {
                    if (qcMethod.type == null || qcMethod.type != 0) {
                        qcTags.add("抽检数量：${formatDecimal(qcMethod.data, SystemConfigHelper.lengthOfQuantity)} ${qcDetail!!.item!!.unit}")
                    } else {
                        qcTags.add( "抽检比例：${formatDecimal(qcMethod.data, SystemConfigHelper.lengthOfQuantity)}%")
                    }
                }
            }
        }
        qcTagsAdapter.notifyDataChanged()
    }

    /**
     * Can be called before or after the view exists. Before, only the field is stored and
     * onActivityCreated renders it later; after, the screen is redrawn at once.
     */
    fun setDetail(detail: ProcedureQcDetail) {
        qcDetail = detail
        if (view != null) {
            initUI()
        }
    }
}
