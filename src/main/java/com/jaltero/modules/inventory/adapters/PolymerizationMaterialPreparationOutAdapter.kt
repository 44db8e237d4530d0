/*
 * Shows a list of PolyTaskBean rows for batch outbound, with one placeholder row when the list is
 * empty. Callers fill the list through addAll, which also numbers each item, and onBindViewHolder
 * hands each position to GroupHolder.updateViewHolder. Each row shows its item's image, warehouse,
 * stock and required quantity. Stock for a non-default warehouse is requested through the
 * listener, which must be set before rows bind. Row checkboxes write into the shared beans and
 * keep the outer select-all checkBox in step, while the outer batch button is wired from each
 * holder.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.AppConstants
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inventory.entities.PolyTaskBean
import com.jaltero.modules.inventory.interfaces.MaterialPrepareOptListener
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.newcorepro.R
import com.jaltero.util.DataFormatUtil
import com.jaltero.util.ImageUtil
import com.jaltero.widgets.NumberLayout
import com.squareup.picasso.Picasso

import java.util.concurrent.TimeUnit

/**
 * btBatchStock and checkBox live outside the list and are shared by every row; btBatchStock is
 * cast to Button during binding, so it must be a Button.
 */
class PolymerizationMaterialPreparationOutAdapter(
        val context: Context,
        var btBatchStock: View,
        var checkBox: CheckBox
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set through setOnPurchaseInAdapterActionListener before any row binds with a warehouse other
     * than the item's default, or reading it throws UninitializedPropertyAccessException.
     */
    lateinit var onAdapterActionListener: MaterialPrepareOptListener


    /**
     * Each bean's index field mirrors its position here, so later stock lookups can name the row
     * they belong to.
     */
    var dataList = ArrayList<PolyTaskBean>()

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_EMPTY = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == TYPE_NORMAL) {
                GroupHolder(LayoutInflater.from(context).inflate(R.layout.inventory_purchaseinto_orderby_production_recycle_item,
                        parent, false))
            } else {
                EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.inventory_no_task_layout,
                        parent, false))
            }

    /**
     * An empty list still reports one item so the empty-state row is drawn.
     */
    override fun getItemCount(): Int = if (!dataList.isEmpty()) dataList.size else 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because getItemViewType uses the same emptiness test as this branch.
        if (!dataList.isEmpty()) (holder as GroupHolder).updateViewHolder(position)
        else (holder as EmptyViewHolder).update()

    }

    /**
     * The type depends only on whether the list is empty, never on position, so all rows share one
     * type at a time.
     */
    override fun getItemViewType(position: Int): Int {
        return if (dataList.size > 0) {
            TYPE_NORMAL
        } else {
            TYPE_EMPTY
        }
    }


    /**
     * Appends, then renumbers the whole list, so new items continue from the old count: two
     * existing plus three new get indexes 0 to 4.
     */
    fun addAll(items: List<PolyTaskBean>) {
        dataList.addAll(items)
        dataList.forEachIndexed { index, any ->
            any.index = index
        }
        notifyDataSetChanged()
    }

    /**
     * Only empties the backing list; no notify call is made here.
     */
    fun clear() {
        dataList.clear()
    }

    //组合点击事件
    fun setOnPurchaseInAdapterActionListener(l: MaterialPrepareOptListener) {
        onAdapterActionListener = l
    }


    inner class GroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The bean bound last to this holder; it is null until the first bind.
         */
        var mTask: PolyTaskBean? = null
        val adapter get() = this@PolymerizationMaterialPreparationOutAdapter

        /**
         * These subscriptions are made once per holder, and holders are reused across positions.
         * The listeners therefore read the bound bean through the tag or mTask, not through a
         * captured position.
         */
        init {
            //批量出库
            RxView.clicks(btBatchStock)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(BatchStockClickConsumer(this))

            // Reads the bean stored in the tag during binding and copies the new checked state
            // into it. The outer checkBox is ticked only when every bean is checked: three of
            // three gives true, two of three gives false.
            itemView.findViewById<CheckBox>(R.id.checkbox).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {

                    val task = itemView.findViewById<CheckBox>(R.id.checkbox).tag as PolyTaskBean
                    task.isChecked = itemView.findViewById<CheckBox>(R.id.checkbox).isChecked
                    checkBox.isChecked = dataList.filter {
                        it.isChecked
                    }.size == dataList.size

                    // A full refresh rebinds every row from the beans, keeping all checkboxes
                    // consistent with the data.
                    this@PolymerizationMaterialPreparationOutAdapter.notifyDataSetChanged()
                }
            })

            //选择仓库
            RxView.clicks(itemView.findViewById(R.id.selectQualifiedWarehouse))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(QualifiedWarehouseClickConsumer(this))
            //显示提示框
            RxView.clicks(itemView.findViewById(R.id.ivTip))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(TipClickConsumer(this))

        }

        fun updateViewHolder(position: Int) {
            this.mTask = dataList[position]
            val polyTask = mTask?.polyTask
            // Rows whose bean has no polyTask are left exactly as the recycled view last showed
            // them.
            if (null != mTask && polyTask != null) {
                //第一个先隐藏
                if (position == 0) {
                    itemView.findViewById<TextView>(R.id.divideline).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.divideline).visibility = View.VISIBLE
                }
                //set checkbox tag
                itemView.findViewById<CheckBox>(R.id.checkbox).tag = mTask
                //复选框
                itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = mTask?.isChecked ?: false
                //设置图片
                if (SystemConfigHelper.showImageUrl) {
                    itemView.findViewById<ImageView>(R.id.ivInventoryProductionIcon).visibility = View.VISIBLE
                    // A missing or empty URL cancels any pending Picasso load on this recycled
                    // ImageView, so an earlier row's image cannot arrive later, and then shows the
                    // placeholder.
                    if (polyTask.item.imageUrl != null && polyTask.item.imageUrl?.length!! > 0) {
                        val imageUrl = ImageUtil.getQiniuThumbnail(polyTask.item.imageUrl)
                        Picasso.with(context).load(imageUrl)
                                .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                                .into(itemView.findViewById<ImageView>(R.id.ivInventoryProductionIcon))
                    } else {
                        Picasso.with(context).cancelRequest(itemView.findViewById<ImageView>(R.id.ivInventoryProductionIcon))
                        itemView.findViewById<ImageView>(R.id.ivInventoryProductionIcon).setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small)

                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.ivInventoryProductionIcon).visibility = View.GONE
                }
                //所有入库的数，其他布局不显示
                //隐藏批次
                itemView.findViewById<LinearLayout>(R.id.selectedBatchLayout).visibility = View.GONE
                // 供应商名称
                itemView.findViewById<TextView>(R.id.tvSupplierName).visibility = View.GONE
                //入库单单号
                itemView.findViewById<TextView>(R.id.tvOrdermumber).visibility = View.GONE
                //入库单时间
                itemView.findViewById<TextView>(R.id.tvCreateTime).visibility = View.GONE
                //可以入库
                itemView.findViewById<LinearLayout>(R.id.selectQualifiedWarehouse).isEnabled = true
                itemView.findViewById<LinearLayout>(R.id.selectQualifiedWarehouse).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvInventoryNum).visibility = View.VISIBLE
                // The text reads "无" with no warehouse, "name|location" when a location is chosen,
                // and just the name otherwise.
                if (null == mTask?.qualifiedWarehouse) {
                    itemView.findViewById<TextView>(R.id.tvQulifiedWarehouse).text = "无"
                } else {
                    if (mTask?.qualifiedWarehouse!!.selectedWarehouseLocation != null) {
                        itemView.findViewById<TextView>(R.id.tvQulifiedWarehouse).text =
                                mTask?.qualifiedWarehouse?.name + "|" + mTask?.qualifiedWarehouse!!.selectedWarehouseLocation?.name
                    } else {
                        itemView.findViewById<TextView>(R.id.tvQulifiedWarehouse).text = mTask?.qualifiedWarehouse?.name
                    }

                    //库存
                    if (mTask?.qualifiedWarehouse?.id == polyTask.item.defaultWarehouse?.id) {
                        if ((polyTask.warehouseQualifiedQty?.compareTo(polyTask.quantity) ?: 0) < 0) {
                            itemView.findViewById<TextView>(R.id.tvInventoryNum).text = ncFormatDecimal(polyTask.warehouseQualifiedQty) + polyTask.item.unit + " 库存数量不足"
                        } else {
                            itemView.findViewById<TextView>(R.id.tvInventoryNum).text = ncFormatDecimal(polyTask.warehouseQualifiedQty) + polyTask.item.unit

                        }
                    } else {
                        // Other warehouses need a lookup, so the listener gets the row index and
                        // the target TextView to fill in later.
                        onAdapterActionListener.fetchInventory(
                                polyTask.item.rootItemId,
                                mTask?.qualifiedWarehouse?.id,
                                mTask?.index,
                                null,
                                itemView.findViewById(R.id.tvInventoryNum),
                                null,
                                null,
                                polyTask.item.id
                        )
                    }
                }


                //有无合格数
                (btBatchStock as Button).text = "批量出库"
                //合格数
                itemView.findViewById<TextView>(R.id.tvQulifiedStockNum).visibility = View.VISIBLE
                // The required quantity is shown as fixed text, rounded to the configured quantity
                // length, while the editable NumberLayout stays hidden.
                itemView.findViewById<NumberLayout>(R.id.qualifiedNumLayout).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvQulifiedStockNum).text = DataFormatUtil.formatDecimal(polyTask.quantity, SystemConfigHelper.lengthOfQuantity)
                itemView.findViewById<TextView>(R.id.tvQulifiedUnit).text = polyTask.item.unit
                //多单位相关
                itemView.findViewById<LinearLayout>(R.id.qualifiedMultiUnitLayout).visibility = View.INVISIBLE
                //商品名字相关
                itemView.findViewById<TextView>(R.id.tvproductionName).text = polyTask.item.name + ""
                itemView.findViewById<TextView>(R.id.tvProductionCode).text = polyTask.item.code

                itemView.findViewById<View>(R.id.devideLineAboveSelectBatch).visibility = View.GONE

                //设置商品属性
                val productionArrt = AppConstants.formatAttributes(polyTask.item.attributes)
                if (TextUtils.isEmpty(productionArrt)) {
                    itemView.findViewById<TextView>(R.id.productionArrt).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.productionArrt).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.productionArrt).text = productionArrt
                }

            }

        }


    }

    /**
     * The empty-state layout is static, so update has nothing to bind.
     */
    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun update() {

        }
    }
}
