/*
 * Shows a single flat, mixed list of rows in a RecyclerView: an operation menu, a product quantity
 * editor, by-order and allocate group headers with their material rows, a WIP process selector and
 * WIP rows. Each row's type field picks its view holder. Ticking boxes in the group and item rows
 * changes the shared mSelectIds keys, inserts or removes rows in lists in place, and then calls
 * the caller's lambdas. Group headers and the process selector also register with
 * CustomStickHelper, and a scroll listener shows the matching pinned copy when one of their tagged
 * rows sits at the top edge. setData must run before the list is laid out, and the two material
 * setters and the lambdas must be set before their boxes are touched, because all of them are
 * lateinit.
 */
package com.jaltero.procedure.module.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncui.attrbubbleview.AttrBubbleView
import com.jaltero.ncui.attrbubbleview.darkBackground
import com.jaltero.ncui.input.NCNumberView
import com.jaltero.ncui.utils.showKeyboard
import com.jaltero.procedure.R
import com.jaltero.procedure.formatAttributes
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.module.entities.AllocateGroupInfo
import com.jaltero.procedure.module.entities.BaseMaterialInfo
import com.jaltero.procedure.module.entities.ByOrderGroupInfo
import com.jaltero.procedure.module.entities.MaterialItemInfo
import com.jaltero.procedure.module.entities.OpMaterialInfo
import com.jaltero.procedure.module.entities.ProductQtyInfo
import com.jaltero.procedure.module.entities.Wip4ProcedureBean
import com.jaltero.procedure.module.entities.WipInfo
import com.jaltero.procedure.module.entities.WipProcessInfo
import com.jaltero.procedure.module.view.MaterialLayout
import java.math.BigDecimal

/**
 * mSelectIds is owned by the caller and changed in place. Keys take three forms: itemCode +
 * "byOrder" for by-order rows, itemCode + "allocate" for allocate rows, and the raw itemId for WIP
 * rows. For example, itemCode "A1" ticked in a by-order row gives the key "A1byOrder". Group
 * checks later count keys by these suffixes.
 */
class OpMaterialAdapter(val context: Activity, val mSelectIds: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each row's type must be one of these values. In onCreateViewHolder, any other value falls
     * through to ProductQtyVH.
     */
    companion object {
        const val ITEM_MATERIAL_OP = 1000  //物料和工序之间
        const val ITEM_PRODUCT_QTY = 2000
        const val ITEM_BYORDER_GROUP = 3000
        const val ITEM_BYORDER_ITEM = 4000
        const val ITEM_ALLOCATE_GROUP = 5000
        const val ITEM_ALLOCATE_SUB = 6000
        const val ITEM_WIP_MAIN = 7000
        const val ITEM_WIP_ITEM = 8000
    }

    /**
     * This is the same list object the caller handed to setData, not a copy. Holders insert and
     * remove rows in it directly, so the caller sees every change. It must be set before
     * getItemCount runs.
     */
    lateinit var lists: ArrayList<BaseMaterialInfo>
    /**
     * Set through setMaterialInfo2Allocate. Every allocate checkbox handler filters and removes
     * against it, so a toggle made before it is set throws an uninitialized-property error.
     */
    private lateinit var mMaterialInfo2Allocate: ArrayList<MaterialItemInfo>
    /**
     * Set through setMaterialInfo2ByOrders. The by-order handlers use it the same way the allocate
     * handlers use the list above.
     */
    private lateinit var mMaterialInfo2ByOrders: ArrayList<MaterialItemInfo>
    /**
     * These lambdas are lateinit. Each one is called from a click, check or editor handler below,
     * so the caller must assign all of them before the list can be used.
     */
    lateinit var mOnCheckWipListener: (isCheck: Boolean) -> Unit
    lateinit var mOnCheckAllocateGroup: (isCheck: Boolean) -> Unit
    lateinit var mOnClickAllocateItem: (isCheck: Boolean) -> Unit
    lateinit var mSearchText: (String) -> Unit
    lateinit var onPopupListener: (Boolean) -> Unit
    lateinit var onClickMainOpMenu: () -> Unit
    lateinit var onClickSubOpMenu: (opCode: String) -> Unit
    lateinit var mOnCheckByorderGroup: (isCheck: Boolean) -> Unit
    lateinit var mOnClickByOrderItem: (isCheck: Boolean) -> Unit
    /**
     * Called when the process selector row is tapped. It receives the row's bean, its item view,
     * the name text view and the position used at bind time.
     */
    lateinit var mSelectWipProcess: (bean:WipProcessInfo,view:View,wip1:TextView,postion:Int) -> Unit
    /**
     * Item rows read mType on every bind. PICK selects the to-issue quantity paths, RETURN selects
     * the material return prefill, and PICKWIP selects the WIP pick view. Any other value takes
     * the return branches in the checkbox handlers.
     */
    private var mType = MaterialLayout.OPTYPE.PICK //默认是领料类型
    /**
     * Holds the rows that the last addData call appended, so the next call can remove them first.
     * Group and item handlers also clear it or remove from it when selections empty out.
     */
    private var mTempBelowList = arrayListOf<BaseMaterialInfo>()
    private var mRecycleView: RecyclerView? = null
    /**
     * Holds the pinned header views and the header positions, which are updated on every header
     * bind.
     */
    private var mCustomStickHelper: CustomStickHelper = CustomStickHelper()

    /**
     * For the two group types and the WIP main type, the helper is given its own separately
     * inflated holder. A second, distinct holder is returned to RecyclerView, so the pinned copy
     * and the list row are different views.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_MATERIAL_OP -> OpMaterialVH(parent)
            ITEM_BYORDER_ITEM -> ByOrderItemVH(parent)
            ITEM_BYORDER_GROUP -> {
                mCustomStickHelper.addByOrderView(ByOrderGroupVH(parent))
                ByOrderGroupVH(parent)
            }
            ITEM_ALLOCATE_GROUP -> {
                mCustomStickHelper.addAllocateView(AllocateGroupVH(parent))
                AllocateGroupVH(parent)
            }
            ITEM_ALLOCATE_SUB -> AllocateItemVH(parent)
            ITEM_WIP_MAIN ->{
                mCustomStickHelper.addSelect2Wip(SelectProcessSelect(parent))
                SelectProcessSelect(parent)
            }
            ITEM_WIP_ITEM -> WipVH(parent)
            else -> ProductQtyVH(parent)
        }
    }

    /**
     * The view type is taken straight from the row, so a row's class and its type value must
     * agree.
     */
    override fun getItemViewType(position: Int): Int {
        return lists[position].type
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * Rows are read with holderVH.adapterPosition rather than the position argument. The cast for
     * each type throws ClassCastException if a row's class does not match its type value.
     */
    override fun onBindViewHolder(holderVH: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        when (type) {
            ITEM_MATERIAL_OP -> (holderVH as OpMaterialVH).updateView(lists[holderVH.adapterPosition] as OpMaterialInfo)
            ITEM_PRODUCT_QTY -> (holderVH as ProductQtyVH).updateView(lists[holderVH.adapterPosition] as ProductQtyInfo)
            // Group headers and the process selector take the position instead of the row. They
            // read the row themselves and record that position in the sticky helper.
            ITEM_BYORDER_GROUP -> (holderVH as ByOrderGroupVH).updateView(holderVH.adapterPosition)
            ITEM_BYORDER_ITEM -> (holderVH as ByOrderItemVH).updateView(lists[holderVH.adapterPosition] as MaterialItemInfo)
            ITEM_ALLOCATE_GROUP -> (holderVH as AllocateGroupVH).updateView(holderVH.adapterPosition)
            ITEM_ALLOCATE_SUB ->  (holderVH as AllocateItemVH).updateView(lists[holderVH.adapterPosition] as MaterialItemInfo)
            ITEM_WIP_ITEM ->  (holderVH as WipVH).updateView(lists[holderVH.adapterPosition] as WipInfo)
            ITEM_WIP_MAIN -> (holderVH as SelectProcessSelect).updateView(holderVH.adapterPosition)
        }
    }

    /**
     * 初始化数据
     */
    fun setData(mListData: ArrayList<BaseMaterialInfo>) {
        // The caller's list becomes the adapter's list, and the helper is given the same
        // reference. After that, the whole list is rebound.
        lists = mListData
        mCustomStickHelper.initLists(lists)
        notifyDataSetChanged()
    }

    /**
     * 添加数据
     */

    fun addData(mListData: ArrayList<BaseMaterialInfo>) {
        // Removes the batch appended by the previous call before adding the new one. For example,
        // a first call with 3 rows appends them at the end; a second call with 2 rows drops those
        // 3 and appends the 2. An empty argument only removes the old batch.
        if (mTempBelowList.isNotEmpty()) {
            lists.removeAll(mTempBelowList)
            mTempBelowList.clear()
            notifyDataSetChanged()
        }
        lists.size
        // Only a non-empty batch is remembered, so the following call knows exactly which rows to
        // strip.
        if (mListData.isEmpty().not()) {
            mTempBelowList.clear()
            mTempBelowList.addAll(mListData)
            lists.addAll(mListData)
            notifyDataSetChanged()
        }
    }

    /**
     * 设置类型
     */
    fun setType(type: MaterialLayout.OPTYPE) {
        // No refresh happens here. The new type shows only when rows are bound again.
        mType = type
    }

    /**
     * Stores the list reference as given. The by-order handlers later filter it by selected and
     * quantity, remove it from lists, and compare its size with the count of "byOrder" keys.
     */
    fun setMaterialInfo2ByOrders(byorder: ArrayList<MaterialItemInfo>) {
        mMaterialInfo2ByOrders = byorder
    }

    fun setMaterialInfo2Allocate(allocate: ArrayList<MaterialItemInfo>) {
        mMaterialInfo2Allocate = allocate
    }

    /**
     * Renders a row that switches between a collapsed label and an expanded menu of four choices,
     * driven by the bean's expansion flag.
     */
    inner class OpMaterialVH(val parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_op_material, parent, false)) {
        lateinit var bean: OpMaterialInfo

        fun updateView(opMaterialInfo: OpMaterialInfo) {
            bean = opMaterialInfo

            itemView.findViewById<TextView>(R.id.tvOpMain).text = opMaterialInfo.opMaterialText

            // Exactly one of the two views is visible after a bind. Expanded shows the menu
            // container; collapsed shows the label with the stored text.
            if (opMaterialInfo.expansion) {//展开的样式
                itemView.findViewById<ConstraintLayout>(R.id.cnMaterOp).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvOpMain).visibility = View.GONE

            } else {//收起的样式
                itemView.findViewById<ConstraintLayout>(R.id.cnMaterOp).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvOpMain).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvOpMain).text = opMaterialInfo.opMaterialText
            }

            // Each of the four menu entries passes its own displayed text as the opCode. Changing
            // a label in the layout therefore changes the code sent to onClickSubOpMenu.
            itemView.findViewById<TextView>(R.id.tvPick).setOnClickListener {
                clickSubOpMenu(it, (it as TextView).text.toString())
            }
            itemView.findViewById<TextView>(R.id.tvReturn).setOnClickListener {
                clickSubOpMenu(it, (it as TextView).text.toString())
            }
            itemView.findViewById<TextView>(R.id.tvPickWip).setOnClickListener {
                clickSubOpMenu(it, (it as TextView).text.toString())
            }
            itemView.findViewById<TextView>(R.id.tvReturnWip).setOnClickListener {
                clickSubOpMenu(it, (it as TextView).text.toString())
            }
            // Tapping the select area only forwards to onClickMainOpMenu. This holder never sets
            // expansion to true itself.
            itemView.findViewById<RelativeLayout>(R.id.rlSelectOp).setOnClickListener{
                onClickMainOpMenu.invoke()
            }
        }

        /**
         * Collapses the menu and shows the chosen text. The bean is updated too, so later binds
         * keep the collapsed state and the new text. onClickSubOpMenu runs only from the fade-out
         * animation's end callback, not right away.
         */
        private fun clickSubOpMenu(view: View, opCode: String) {
            bean.expansion = false
            val alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_menu_out).apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(anim: Animation?) {
                    }

                    override fun onAnimationEnd(anim: Animation?) {
                        onClickSubOpMenu.invoke(opCode)
                    }

                    override fun onAnimationStart(anim: Animation?) {
                    }
                })
            }
            // The fade-out animation carries the listener that reports the choice. The container
            // is hidden right after the animation is attached.
            itemView.findViewById<ConstraintLayout>(R.id.cnMaterOp).animation = alphaAnimation
            itemView.findViewById<ConstraintLayout>(R.id.cnMaterOp).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvOpMain).animation = AnimationUtils.loadAnimation(context, R.anim.alpha_meu_in)
            itemView.findViewById<TextView>(R.id.tvOpMain).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvOpMain).text = opCode
            bean.opMaterialText = opCode
        }
    }

    /**
     * Shows the planned quantity label and an editor for the completed quantity.
     */
    inner class ProductQtyVH(val parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_product_qty, parent, false)) {
        fun updateView(productQtyInfo: ProductQtyInfo) {
            itemView.findViewById<TextView>(R.id.tvQtyCount).text = productQtyInfo.productPlanText
            // The old change listener is removed before the decimal limit is set, so a recycled
            // holder cannot write into another row's bean while being reconfigured.
            itemView.findViewById<NCNumberView>(R.id.ncNumber_product).setOnChangeListener(null)
            itemView.findViewById<NCNumberView>(R.id.ncNumber_product).setDecimalLimit(SystemConfigHelper.lengthOfQuantity)
            // Each change rewrites the label from the typed value and the plan's unit, and stores
            // the value in productQty. pickOrderMaterial reads productQty when it computes default
            // consumption.
            itemView.findViewById<NCNumberView>(R.id.ncNumber_product).setOnChangeListener { number ->
                val tempNumber = number.toBigDecimal()
                itemView.findViewById<TextView>(R.id.tvQtyCount).text = "完工数量：${tempNumber.formatDecimal()}${productQtyInfo.productPlanQty?.unit}"
                productQtyInfo.productQty = tempNumber
            }
        }
    }

    /**
     * Renders the header of the by-order material group. It records its position in the sticky
     * helper and tags its view so the scroll listener can recognise it.
     */
    inner class ByOrderGroupVH(val parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_byorder_group, parent, false)) {
        @SuppressLint("SetTextI18n")
        fun updateView(position: Int, outside: Boolean = false) {
            mCustomStickHelper.setByOrderPostion(position)
            val byOrderInfo = lists[position] as ByOrderGroupInfo
            // The plain tag string is what onScrolled compares against. The keyed tag stores the
            // position under R.string.byOrderGroup.
            itemView.tag = "byOrderGroup"
            itemView.setTag(R.string.byOrderGroup, position)
            // The title shows the number of rows in subByorder, whether or not they are currently
            // in lists.
            itemView.findViewById<TextView>(R.id.tvByOrderTitle).text = "按单料(" + byOrderInfo.subByorder.size + ")"
            // The listener is detached before allSelect is copied into the box, so binding does
            // not run the toggle logic below.
            itemView.findViewById<CheckBox>(R.id.byOrderCheck).setOnCheckedChangeListener(null)
            itemView.findViewById<CheckBox>(R.id.byOrderCheck).isChecked = byOrderInfo.allSelect
            // If allselectVisable is already true, a tap on the header acts as a tap on its
            // checkbox. Otherwise the flag flips to true and every subByorder row is inserted at
            // the index parsed from its byOrder treePath, or just below the header when that value
            // is -1. treePath must parse as an integer.
            itemView.setOnClickListener {
                if (byOrderInfo.allselectVisable) {
                    itemView.findViewById<CheckBox>(R.id.byOrderCheck).performClick()
                } else {
                    byOrderInfo.allselectVisable = byOrderInfo.allselectVisable.not()
                    notifyItemChanged(adapterPosition)
                    byOrderInfo.subByorder.forEach {
                        // Worked example: with the header at 4, rows A and B both with treePath
                        // "-1" are each inserted at 5. B pushes A down, so B ends up at 5 and A at
                        // 6.
                        var insertIndex = it.byOrder?.treePath?.toInt()
                        if (insertIndex == -1) {
                            insertIndex = adapterPosition + 1
                        }
                        if (byOrderInfo.allselectVisable) {
                            lists.add(insertIndex!!, it)
                            notifyItemInserted(insertIndex)
                            val newposition = adapterPosition + 1
                            // Rows from just below the header to the end are rebound, so rows that
                            // moved because of the insert or removal show their new positions.
                            notifyItemRangeChanged(newposition, lists.size - newposition)
                        } else {
                            lists.remove(it)
                            notifyItemRemoved(insertIndex!!)
                            val newposition = adapterPosition + 1
                            notifyItemRangeChanged(newposition, lists.size - newposition)
                        }
                    }

                }
            }
            // Runs when the header box changes, whether the user tapped it or performClick was
            // used. It updates selection keys, adds or removes group rows in lists, and then
            // reports the new state.
            itemView.findViewById<CheckBox>(R.id.byOrderCheck).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    val views = parent as RecyclerView
                    // Walks the visible children. A child's materialCheck is set only when its
                    // tvItemTitle is the same view instance found in this header's own item view.
                    for (i in 0 until views.childCount) {
                        val view = views.getChildAt(i)
                        val textView = view.findViewById<TextView>(R.id.tvItemTitle)
                        val checkBox = view.findViewById<CheckBox>(R.id.materialCheck)
                        if (null != textView && (textView == itemView.findViewById<TextView>(R.id.tvItemTitle))) {
                            checkBox.isChecked = isChecked
                        }
                    }
                    // The box is set again with the listener removed, and then this listener is
                    // re-attached. This keeps the box in the new state without calling
                    // onCheckedChanged again.
                    itemView.findViewById<CheckBox>(R.id.byOrderCheck).setOnCheckedChangeListener(null)
                    itemView.findViewById<CheckBox>(R.id.byOrderCheck).isChecked = isChecked
                    itemView.findViewById<CheckBox>(R.id.byOrderCheck).setOnCheckedChangeListener(this)
                    val isAdd = itemView.findViewById<CheckBox>(R.id.byOrderCheck).isChecked
                    // Ticking adds itemCode + "byOrder" once. Unticking removes it, and any
                    // subByorder rows still in the last addData batch are removed from both that
                    // batch and lists.
                    if (isAdd) {
                        if (byOrderInfo.type == ITEM_BYORDER_GROUP && !mSelectIds.contains("${byOrderInfo.itemCode}byOrder")) {
                            mSelectIds.add("${byOrderInfo.itemCode}byOrder")
                        }
                    } else {
                        if (mSelectIds.contains(byOrderInfo.itemCode + "byOrder")) {
                            mSelectIds.remove(byOrderInfo.itemCode + "byOrder")
                        }
                        if (byOrderInfo.type == ITEM_BYORDER_GROUP) {
                            val removeAll = mTempBelowList.removeAll(byOrderInfo.subByorder)
                            if (removeAll) {
                                lists.removeAll(byOrderInfo.subByorder)
                                notifyDataRangOnlyMaterial()
                            }
                        }
                    }
                    // In PICK mode, a row is shown under the header when it is selected and its
                    // preparingQty is above zero. A null quantity counts as zero. If no row
                    // qualifies, the batch is cleared and every subByorder row leaves lists.
                    if (mType == MaterialLayout.OPTYPE.PICK) {
                        val selectAdd = mMaterialInfo2ByOrders.filter { it.selected && (it.byOrder?.preparingQty ?: BigDecimal.ZERO) > BigDecimal.ZERO }
                        if (selectAdd.isEmpty()) {
                            mTempBelowList.clear()
                            lists.removeAll(byOrderInfo.subByorder)
                            notifyDataRangOnlyMaterial()
                        } else {
                            // Only the selected rows missing from lists are added, just below
                            // this row, so toggling again does not add duplicates.
                            if ((lists.containsAll(selectAdd).not())) {
                                // If this header is not found in lists, indexOf gives -1, so the
                                // rows go to position 0.
                                lists.addAll(lists.indexOf(byOrderInfo) + 1, selectAdd.filter { lists.contains(it).not() })
                                notifyItemRangeChanged(adapterPosition + 1, lists.size)
                                // Binds this header again at its current position. That
                                // re-registers the position with the helper and re-attaches fresh
                                // listeners against the row now found there.
                                updateView(adapterPosition)
                            }
                        }
                    } else {
                        // Any type other than PICK uses returningQty instead of preparingQty. The
                        // add and remove steps are otherwise the same as the PICK branch.
                        val selectAdd = mMaterialInfo2ByOrders.filter {
                            it.selected && (it.byOrder?.returningQty ?: BigDecimal.ZERO) > BigDecimal.ZERO
                        }
                        if (selectAdd.isEmpty()) {
                            mTempBelowList.clear()
                            lists.removeAll(byOrderInfo.subByorder)
                            notifyDataRangOnlyMaterial()
                        } else {
                            if ((lists.containsAll(selectAdd).not())) {
                                lists.addAll(lists.indexOf(byOrderInfo) + 1, selectAdd.filter { lists.contains(it).not() })
                                notifyItemRangeChanged(adapterPosition + 1, lists.size)
                                updateView(adapterPosition)
                            }
                        }
                    }
                    // The lambda gets the box's new state, after lists has already been changed.
                    mOnCheckByorderGroup.invoke(isChecked)
                }
            })
        }
    }

    /**
     * Renders one by-order material row: attributes, a tick box keyed on itemCode + "byOrder", and
     * a quantity editor that pick and return modes fill in different ways.
     */
    inner class ByOrderItemVH(val parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_material_item, parent, false)) {
        @SuppressLint("SetTextI18n")
        fun updateView(materialItemInfo: MaterialItemInfo) {
            setMaterialAttr(itemView.findViewById(R.id.tvMaterialAttr), itemView.findViewById(R.id.ivMore),materialItemInfo.byOrder?.itemAttributes)
            itemView.findViewById<ImageView>(R.id.ivMore).setOnClickListener {
                showAttrMore(itemView.findViewById(R.id.ivMore), materialItemInfo.byOrder?.itemAttributes)
            }
            itemView.findViewById<NCNumberView>(R.id.qtyNumber).setDecimalLimit(SystemConfigHelper.lengthOfQuantity)
            itemView.findViewById<TextView>(R.id.tvMaterialName).text = "${materialItemInfo.byOrder?.itemCode}|${materialItemInfo.byOrder?.itemName}"
            itemView.findViewById<CheckBox>(R.id.materialCheck).setOnCheckedChangeListener(null)
            // The checked state comes from mSelectIds, not from the row's own selected flag. Two
            // rows with the same itemCode therefore show the same state.
            itemView.findViewById<CheckBox>(R.id.materialCheck).isChecked = mSelectIds.contains("${materialItemInfo.byOrder?.itemCode}byOrder")
            // Both lambda arguments are ignored, and the box's current isChecked is read again
            // instead.
            itemView.findViewById<CheckBox>(R.id.materialCheck).setOnCheckedChangeListener { _, _ ->
                val isAdd = itemView.findViewById<CheckBox>(R.id.materialCheck).isChecked
                // After the change, ids gathers every key containing "byOrder". The lambda is then
                // told whether any by-order key is left anywhere, not just for this row.
                var ids = ArrayList<String>()
                if (isAdd) {
                    if (materialItemInfo.type == ITEM_BYORDER_ITEM && !mSelectIds.contains("${materialItemInfo.byOrder?.itemCode}byOrder")) {
                        mSelectIds.add("${materialItemInfo.byOrder?.itemCode}byOrder")
                    }
                } else {
                    if (mSelectIds.contains(materialItemInfo.byOrder?.itemCode + "byOrder")) {
                        mSelectIds.remove(materialItemInfo.byOrder?.itemCode + "byOrder")
                    }
                    // On untick, if any by-order row was part of the last addData batch, every row
                    // of mMaterialInfo2ByOrders is removed from lists.
                    if (materialItemInfo.type == ITEM_BYORDER_ITEM) {
                        val removeAll = mTempBelowList.removeAll(mMaterialInfo2ByOrders)
                        if (removeAll) {
                            lists.removeAll(mMaterialInfo2ByOrders)
                            notifyDataRangOnlyMaterial()
                        }
                    }
                }
                mSelectIds.forEach {
                    if (it.contains("byOrder")) {
                        ids.add(it)
                    }
                }
                // In PICK mode, rows that are selected and have preparingQty above zero go right
                // after the first ByOrderGroupInfo in lists. If there is no such header,
                // indexOfFirst gives -1 and the rows go to position 0.
                if (mType == MaterialLayout.OPTYPE.PICK){
                    val selectAdd = mMaterialInfo2ByOrders.filter { it.selected && (it.byOrder?.preparingQty ?: BigDecimal.ZERO) > BigDecimal.ZERO }
                    if (selectAdd.isEmpty()) {
                        mTempBelowList.clear()
                        lists.removeAll(mMaterialInfo2ByOrders)
                        notifyDataRangOnlyMaterial()
                    } else {
                        if ((lists.containsAll(selectAdd).not())) {
                            lists.addAll(lists.indexOfFirst { it is ByOrderGroupInfo } + 1, selectAdd.filter { lists.contains(it).not() })
                            notifyItemRangeChanged(adapterPosition + 1, lists.size)
                        }
                    }
                }else{
                    // In any mode other than PICK, returningQty decides which rows qualify. An
                    // empty result removes every by-order row.
                    val selectAdd = mMaterialInfo2ByOrders.filter { it.selected && (it.byOrder?.returningQty ?: BigDecimal.ZERO) > BigDecimal.ZERO }
                    if (selectAdd.isEmpty()) {
                        mTempBelowList.clear()
                        lists.removeAll(mMaterialInfo2ByOrders)
                        notifyDataRangOnlyMaterial()
                    } else {
                        if ((lists.containsAll(selectAdd).not())) {
                            lists.addAll(lists.indexOfFirst { it is ByOrderGroupInfo } + 1, selectAdd.filter { lists.contains(it).not() })
                            notifyItemRangeChanged(adapterPosition + 1, lists.size)
                        }
                    }
                }

                // Recomputes each header's all-selected flag from the key count before the lambda
                // reports.
                showByOrderGroupCheck()
                mOnClickByOrderItem.invoke(ids.isNotEmpty())
            }
            // Only one of these two calls acts on a given bind, because each checks mType first.
            pickOrderMaterial(materialItemInfo)
            returnByOrderMaterial(materialItemInfo)
            itemView.findViewById<TextView>(R.id.tvMaterialAttr).text = formatAttributes(materialItemInfo.byOrder?.itemAttributes)
            // The left label shows the pending issue quantity in PICK mode and the pending return
            // quantity otherwise. The right label always shows the formatted residual quantity.
            val tvLeft = if (mType == MaterialLayout.OPTYPE.PICK) {
                "待发料：${materialItemInfo.byOrder?.preparingQty.formatDecimal()}${materialItemInfo.byOrder?.unitName}"
            } else {
                "待还料：${materialItemInfo.byOrder?.returningQty.formatDecimal()}${materialItemInfo.byOrder?.unitName}"
            }
            itemView.findViewById<TextView>(R.id.tvRight).text = "剩余物料：${materialItemInfo.byOrder?.residualQty.formatDecimal()}${materialItemInfo.byOrder?.unitName}"
            setLeftText(itemView.findViewById(R.id.tvLeft), tvLeft)
        }

        /**
         * Acts only in RETURN mode. Until the user edits the value, the editor shows residualQty,
         * and that value is also written into consume. After an edit, ownEdit keeps the typed
         * value across rebinds.
         */
        private fun returnByOrderMaterial(materialItemInfo: MaterialItemInfo) {
            if (mType == MaterialLayout.OPTYPE.RETURN) {
                itemView.findViewById<NCNumberView>(R.id.qtyNumber).setOnChangeListener(null)
                // Worked example: residualQty 12.5 with no edit shows 12.5 and sets consume to
                // 12.5. Typing 15 then sets consume to 15 and ownEdit to true, and the tip appears
                // because 15 > 12.5.
                if (materialItemInfo.byOrder?.ownEdit==true) {
                    itemView.findViewById<NCNumberView>(R.id.qtyNumber).setNumber(materialItemInfo.byOrder?.consume ?: 0.toDouble())
                } else {
                    itemView.findViewById<NCNumberView>(R.id.qtyNumber).setNumber((materialItemInfo.byOrder?.residualQty
                            ?: BigDecimal.ZERO).toDouble())
                    materialItemInfo.byOrder?.consume = (materialItemInfo.byOrder?.residualQty
                            ?: BigDecimal.ZERO).toDouble()
                }
                showExceeTip(materialItemInfo)
                itemView.findViewById<NCNumberView>(R.id.qtyNumber).setOnChangeListener { number ->
                    materialItemInfo.byOrder?.consume = number
                    materialItemInfo.byOrder?.ownEdit=true
                    showExceeTip(materialItemInfo)
                }

            }
        }

        /**
         * Acts only in PICK mode. productQty comes from the last ProductQtyInfo found in lists, or
         * zero if there is none. It seeds consume once, while mainOwmOp is true.
         */
        private fun pickOrderMaterial(materialItemInfo: MaterialItemInfo) {
            if (mType == MaterialLayout.OPTYPE.PICK) {
                var productQty = BigDecimal.ZERO
                for (info in lists) {
                    if (info is ProductQtyInfo) {
                        productQty = info.productQty
                    }
                }
                if (materialItemInfo.mainOwmOp){
                    // consume = productQty × bomNum × unitToBaseRatio, rounded half-up to
                    // lengthOfQuantity decimals with trailing zeros stripped. For example, 10 ×
                    // 0.25 × 2 = 5.00, which is stored as 5.0. A missing bomNum gives zero.
                    val decimal = BigDecimal.valueOf(productQty.toDouble() * (materialItemInfo.byOrder?.bomNum?:0.0)* materialItemInfo.unitToBaseRatio )
                    materialItemInfo.byOrder?.consume = decimal.setScale(SystemConfigHelper.lengthOfQuantity, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toDouble()
                    // Clearing the flag stops a later change to the product quantity from
                    // recomputing consume, so user edits survive rebinds.
                    materialItemInfo.mainOwmOp = false
                }
                // The listener is removed while the stored value is pushed into the editor, so
                // setNumber cannot feed back into consume. A null consume shows 0.
                itemView.findViewById<NCNumberView>(R.id.qtyNumber).setOnChangeListener(null)
                itemView.findViewById<NCNumberView>(R.id.qtyNumber).setNumber(materialItemInfo.byOrder?.consume ?: 0.toDouble())
                itemView.findViewById<NCNumberView>(R.id.qtyNumber).setOnChangeListener { number ->
                    materialItemInfo.byOrder?.consume = number
                }
            }
        }

        /**
         * Shows the warning and sets excess when consume is above residualQty. Both are compared
         * as doubles, and null values count as zero.
         */
        private fun showExceeTip(materialItemInfo: MaterialItemInfo) {
            if ((materialItemInfo.byOrder?.consume ?: 0.0) > (materialItemInfo.byOrder?.residualQty
                            ?: BigDecimal.ZERO).toDouble()) {
                itemView.findViewById<TextView>(R.id.tvMaterialTip).visibility = View.VISIBLE
                materialItemInfo.byOrder?.excess=true
            } else {
                itemView.findViewById<TextView>(R.id.tvMaterialTip).visibility = View.GONE
                materialItemInfo.byOrder?.excess=false

            }
        }

        /**
         * Sets every by-order header's allSelect to whether the count of "byOrder" keys equals the
         * size of mMaterialInfo2ByOrders, then rebinds that header. It compares counts only, not
         * which codes they are.
         */
        private fun showByOrderGroupCheck() {
            val pickList = ArrayList<String>()
            mSelectIds.forEach {
                if (it.contains("byOrder")) {
                    pickList.add(it)
                }
            }
            var isCheck = false
            lists.forEachIndexed { index, it ->
                if (it is ByOrderGroupInfo) {
                    // For example, 3 keys and 3 rows tick the header. Keys left over from rows
                    // outside this list can also make the counts match.
                    isCheck = pickList.size == mMaterialInfo2ByOrders.size
                    it.allSelect = isCheck
                    notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * Header of the allocate group. It uses the same layout as the by-order header, but reads
     * subAllocate, uses the "allocate" suffix, uses the tag "allocateGroup", and reports its
     * position through setAllocationPosition.
     */
    inner class AllocateGroupVH(val parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_byorder_group, parent, false)) {
        @SuppressLint("SetTextI18n")
        fun updateView(postion: Int, outside: Boolean = false) {
            val allocateGroupInfo = lists[postion] as AllocateGroupInfo
            itemView.tag = "allocateGroup"
            mCustomStickHelper.setAllocationPosition(postion)
            itemView.setTag(R.string.allocateGroup, postion)
            // The title counts the rows in subAllocate.
            itemView.findViewById<TextView>(R.id.tvByOrderTitle).text = "调拨料(" + allocateGroupInfo.subAllocate.size + ")"
            itemView.findViewById<CheckBox>(R.id.byOrderCheck).setOnCheckedChangeListener(null)
            itemView.findViewById<CheckBox>(R.id.byOrderCheck).isChecked = allocateGroupInfo.allSelect
            var subAllocate = allocateGroupInfo.subAllocate
            // The first tap flips allselectVisable to true and inserts each subAllocate row at its
            // parsed allocate treePath, or just below this header for -1. Later taps are forwarded
            // to the checkbox.
            itemView.setOnClickListener {
                if (allocateGroupInfo.allselectVisable) {
                    itemView.findViewById<CheckBox>(R.id.byOrderCheck).performClick()
                } else {
                    allocateGroupInfo.allselectVisable = allocateGroupInfo.allselectVisable.not()
                    notifyItemChanged(adapterPosition)
                    allocateGroupInfo.subAllocate.forEach {
                        var insertIndex = it.allocate?.treePath?.toInt()
                        if (insertIndex == -1) {
                            insertIndex = adapterPosition + 1
                        }
                        if (allocateGroupInfo.allselectVisable) {
                            lists.add(insertIndex!!, it)
                            notifyItemInserted(insertIndex)
                            val newposition = adapterPosition + 1
                            notifyItemRangeChanged(newposition, lists.size - newposition)
                        } else {
                            lists.remove(it)
                            notifyItemRemoved(insertIndex!!)
                            val newposition = adapterPosition + 1
                            notifyItemRangeChanged(newposition, lists.size - newposition)
                        }
                    }
                }
            }
            // Same sequence as the by-order header: tick the matching visible children, reset the
            // box with its listener detached, change the "allocate" keys, then add or remove rows.
            itemView.findViewById<CheckBox>(R.id.byOrderCheck).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    val views = parent as RecyclerView
                    for (i in 0 until views.childCount) {
                        val view = views.getChildAt(i)
                        val textView = view.findViewById<TextView>(R.id.tvItemTitle)
                        val checkBox = view.findViewById<CheckBox>(R.id.materialCheck)
                        if (null != textView && (textView == itemView.findViewById<TextView>(R.id.tvItemTitle))) {
                                checkBox.isChecked = isChecked
                        }
                    }

                    itemView.findViewById<CheckBox>(R.id.byOrderCheck).setOnCheckedChangeListener(null)
                    itemView.findViewById<CheckBox>(R.id.byOrderCheck).isChecked = isChecked
                    itemView.findViewById<CheckBox>(R.id.byOrderCheck).setOnCheckedChangeListener(this)
                    val isAdd = itemView.findViewById<CheckBox>(R.id.byOrderCheck).isChecked
                    // Unticking removes itemCode + "allocate" and takes any subAllocate rows still
                    // in the addData batch out of lists.
                    if (isAdd) {
                        if (allocateGroupInfo.type == ITEM_ALLOCATE_GROUP && !mSelectIds.contains("${allocateGroupInfo.itemName}allocate")) {
                            mSelectIds.add("${allocateGroupInfo.itemCode}allocate")
                        }
                    } else {
                        if (mSelectIds.contains(allocateGroupInfo.itemCode + "allocate")) {
                            mSelectIds.remove(allocateGroupInfo.itemCode + "allocate")
                        }
                        if (allocateGroupInfo.type == ITEM_ALLOCATE_GROUP) {
                            val removeAll = mTempBelowList.removeAll(subAllocate)
                            if (removeAll) {
                                lists.removeAll(subAllocate)
                                notifyDataRangOnlyMaterial()
                            }
                        }
                    }

                    // In PICK mode, rows that are selected with allocate preparingQty above zero
                    // are inserted just after this header. Otherwise returningQty decides. With
                    // nothing qualifying, all subAllocate rows are removed.
                    if (mType == MaterialLayout.OPTYPE.PICK){
                        val selectAdd = mMaterialInfo2Allocate.filter {it.selected&& (it.allocate?.preparingQty ?: BigDecimal.ZERO) > BigDecimal.ZERO}
                        if (selectAdd.isEmpty()) {
                            mTempBelowList.clear()
                            lists.removeAll(subAllocate)
                            notifyDataRangOnlyMaterial()
                        } else {
                            if ((lists.containsAll(selectAdd).not())) {
                                lists.addAll(lists.indexOf(allocateGroupInfo) + 1, selectAdd.filter { lists.contains(it).not() })
                                notifyItemRangeChanged(adapterPosition + 1, lists.size)
                                updateView(adapterPosition)
                            }
                        }
                    } else{
                        val selectAdd = mMaterialInfo2Allocate.filter { it.selected && (it.allocate?.returningQty ?: BigDecimal.ZERO) > BigDecimal.ZERO }
                        if (selectAdd.isEmpty()) {
                            mTempBelowList.clear()
                            lists.removeAll(subAllocate)
                            notifyDataRangOnlyMaterial()
                        } else {
                            if ((lists.containsAll(selectAdd).not())) {
                                lists.addAll(lists.indexOf(allocateGroupInfo) + 1, selectAdd.filter { lists.contains(it).not() })
                                notifyItemRangeChanged(adapterPosition + 1, lists.size)
                                updateView(adapterPosition)
                            }
                        }
                    }

                    // The lambda gets the header's new checked state.
                    mOnCheckAllocateGroup.invoke(isChecked)
                }
            })
        }
    }

    /**
     * One allocate material row. It mirrors ByOrderItemVH, but works on the allocate field, the
     * "allocate" key suffix and mMaterialInfo2Allocate.
     */
    inner class AllocateItemVH(val parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_material_item, parent, false)) {
        @SuppressLint("SetTextI18n")
        fun updateView(materialItemInfo: MaterialItemInfo) {
            setMaterialAttr(itemView.findViewById(R.id.tvMaterialAttr), itemView.findViewById(R.id.ivMore), materialItemInfo.allocate?.itemAttributes)

            itemView.findViewById<ImageView>(R.id.ivMore).setOnClickListener {
                showAttrMore(itemView.findViewById(R.id.ivMore), materialItemInfo.allocate?.itemAttributes)
            }
            itemView.findViewById<NCNumberView>(R.id.qtyNumber).setDecimalLimit(SystemConfigHelper.lengthOfQuantity)
            itemView.findViewById<TextView>(R.id.tvMaterialName).text = "${materialItemInfo.allocate?.itemCode}|${materialItemInfo.allocate?.itemName}"
            itemView.findViewById<CheckBox>(R.id.materialCheck).setOnCheckedChangeListener(null)
            // The checked state is read from mSelectIds using itemCode + "allocate".
            itemView.findViewById<CheckBox>(R.id.materialCheck).isChecked = mSelectIds.contains("${materialItemInfo.allocate?.itemCode}allocate")
            itemView.findViewById<CheckBox>(R.id.materialCheck).setOnCheckedChangeListener { _, _ ->
                val isAdd = itemView.findViewById<CheckBox>(R.id.materialCheck).isChecked
                // materialIds collects every key containing "allocate" after the change. The
                // lambda is told whether any are left.
                val materialIds = arrayListOf<String>()
                if (isAdd) {
                    if (materialItemInfo.type == ITEM_ALLOCATE_SUB && !mSelectIds.contains("${materialItemInfo.allocate?.itemCode}allocate")) {
                        mSelectIds.add("${materialItemInfo.allocate?.itemCode}allocate")
                    }
                } else {
                    if (mSelectIds.contains(materialItemInfo.allocate?.itemCode + "allocate")) {
                        mSelectIds.remove(materialItemInfo.allocate?.itemCode + "allocate")
                    }
                    // On untick, if any allocate row was still in the last addData batch, every
                    // allocate row is removed from lists.
                    if (materialItemInfo.type == ITEM_ALLOCATE_SUB) {
                        val removeAll = mTempBelowList.removeAll(mMaterialInfo2Allocate)
                        if (removeAll) {
                            lists.removeAll(mMaterialInfo2Allocate)
                            notifyDataRangOnlyMaterial()
                        }
                    }
                }
                mSelectIds.forEach {
                    if (it.contains("allocate")) {
                        materialIds.add(it)
                    }
                }

                // Qualifying rows go after the first AllocateGroupInfo, or at 0 if there is none.
                // PICK mode tests preparingQty; other modes test returningQty.
                if (mType == MaterialLayout.OPTYPE.PICK){
                    val selectAdd = mMaterialInfo2Allocate.filter { it.selected && (it.allocate?.preparingQty ?: BigDecimal.ZERO) > BigDecimal.ZERO }
                    if (selectAdd.isEmpty()) {
                        mTempBelowList.clear()
                        lists.removeAll(mMaterialInfo2Allocate)
                        notifyDataRangOnlyMaterial()
                    } else {
                        if ((lists.containsAll(selectAdd).not())) {
                            lists.addAll(lists.indexOfFirst { it is AllocateGroupInfo } + 1, selectAdd.filter { lists.contains(it).not() })
                            notifyItemRangeChanged(adapterPosition + 1, lists.size)
                        }
                    }
                }else{
                    val selectAdd = mMaterialInfo2Allocate.filter { it.selected && (it.allocate?.returningQty ?: BigDecimal.ZERO) > BigDecimal.ZERO }
                    if (selectAdd.isEmpty()) {
                        mTempBelowList.clear()
                        lists.removeAll(mMaterialInfo2Allocate)
                        notifyDataRangOnlyMaterial()
                    } else {
                        if ((lists.containsAll(selectAdd).not())) {
                            lists.addAll(lists.indexOfFirst { it is AllocateGroupInfo } + 1, selectAdd.filter { lists.contains(it).not() })
                            notifyItemRangeChanged(adapterPosition + 1, lists.size)
                        }
                    }
                }
                // Brings the allocate header's tick back in line with the key count before
                // reporting.
                showAllocateGroupCheck()

                mOnClickAllocateItem.invoke(materialIds.isNotEmpty())
            }
            pickAllocateMaterial(materialItemInfo)
            returnAllocateMaterial(materialItemInfo)
            itemView.findViewById<TextView>(R.id.tvMaterialAttr).text = formatAttributes(materialItemInfo.allocate?.itemAttributes)
            // Same left label rule as by-order rows. The right label here prints residualQty
            // without formatDecimal.
            val tvLeft = if (mType == MaterialLayout.OPTYPE.PICK) {
                "待发料：${materialItemInfo.allocate?.preparingQty.formatDecimal()}${materialItemInfo.allocate?.unitName}"
            } else {
                "待还料：${materialItemInfo.allocate?.returningQty.formatDecimal()}${materialItemInfo.allocate?.unitName}"
            }
            itemView.findViewById<TextView>(R.id.tvRight).text = "剩余物料：${materialItemInfo.allocate?.residualQty}${materialItemInfo.allocate?.unitName}"
            setLeftText(itemView.findViewById(R.id.tvLeft), tvLeft)
        }

        /**
         * In RETURN mode, works like the by-order version: it defaults to residualQty until the
         * user edits, after which ownEdit keeps the typed consume.
         */
        private fun returnAllocateMaterial(materialItemInfo: MaterialItemInfo) {
            if (mType == MaterialLayout.OPTYPE.RETURN) {
                itemView.findViewById<NCNumberView>(R.id.qtyNumber).setOnChangeListener(null)
                if (materialItemInfo.allocate?.ownEdit==true) {
                    itemView.findViewById<NCNumberView>(R.id.qtyNumber).setNumber(materialItemInfo.allocate?.consume ?: 0.toDouble())
                } else {
                    itemView.findViewById<NCNumberView>(R.id.qtyNumber).setNumber((materialItemInfo.allocate?.residualQty ?: BigDecimal.ZERO).toDouble())
                    materialItemInfo.allocate?.consume = (materialItemInfo.allocate?.residualQty ?: BigDecimal.ZERO).toDouble()
                }
                showExceeTip(materialItemInfo)
                itemView.findViewById<NCNumberView>(R.id.qtyNumber).setOnChangeListener { number ->
                    materialItemInfo.allocate?.consume = number
                    materialItemInfo.allocate?.ownEdit=true
                    showExceeTip(materialItemInfo)
                }
            }
        }

        /**
         * An allocate header is ticked when the number of "allocate" keys equals the size of
         * mMaterialInfo2Allocate.
         */
        private fun showAllocateGroupCheck() {
            val pickList = ArrayList<String>()
            mSelectIds.forEach {
                if (it.contains("allocate")) {
                    pickList.add(it)
                }
            }
            var isCheck = false
            lists.forEachIndexed { index, it ->
                if (it is AllocateGroupInfo) {
                    isCheck = pickList.size == mMaterialInfo2Allocate.size
                    it.allSelect = isCheck
                    notifyItemChanged(index)
                }
            }
        }

        /**
         * Shows the warning and sets excess when the allocate consume is above residualQty.
         * Missing values count as zero.
         */
        private fun showExceeTip(materialItemInfo: MaterialItemInfo) {
            if ((materialItemInfo.allocate?.consume ?: 0.0) > (materialItemInfo.allocate?.residualQty
                            ?: BigDecimal.ZERO).toDouble()) {
                itemView.findViewById<TextView>(R.id.tvMaterialTip).visibility = View.VISIBLE
                materialItemInfo.allocate?.excess=true
            } else {
                itemView.findViewById<TextView>(R.id.tvMaterialTip).visibility = View.GONE
                materialItemInfo.allocate?.excess=false
            }
        }

        /**
         * Pick mode has no BOM-based default for allocate rows. The editor shows whatever consume
         * holds, or 0, and writes edits back to it.
         */
        private fun pickAllocateMaterial(materialItemInfo: MaterialItemInfo) {
            if (mType == MaterialLayout.OPTYPE.PICK) {
                itemView.findViewById<NCNumberView>(R.id.qtyNumber).setOnChangeListener(null)
                itemView.findViewById<NCNumberView>(R.id.qtyNumber).setNumber(materialItemInfo.allocate?.consume ?: 0.toDouble())
                itemView.findViewById<NCNumberView>(R.id.qtyNumber).setOnChangeListener { number ->
                    materialItemInfo.allocate?.consume = number
                }
            }
        }
    }

    /**
     * Renders one WIP row with two editors, one for qualified and one for unqualified quantity.
     * Its tick box is keyed on the raw itemId. Nothing is drawn when wip is null.
     */
    inner class WipVH(val parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wip_w, parent, false)) {
        fun updateView(wipInfo: WipInfo) {
            val wip = wipInfo.wip
            if (wip != null) {
                // On bind, the tips follow the stored quaExcess and unQuaExcess flags. The
                // editors' change listeners toggle the same tips live without updating those
                // flags.
                itemView.findViewById<TextView>(R.id.tv_tip_1).visibility = if (wip.quaExcess) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.tv_tip_2).visibility = if (wip.unQuaExcess) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.tv_product_name_1).text = wip.name
                itemView.findViewById<NCNumberView>(R.id.nb_layout).setDecimalLimit(SystemConfigHelper.lengthOfQuantity)
                itemView.findViewById<NCNumberView>(R.id.nb_layout_2).setDecimalLimit(SystemConfigHelper.lengthOfQuantity)
                itemView.findViewById<CheckBox>(R.id.cb_select_wip).setOnCheckedChangeListener(null)
                // Selection is checked against itemId alone, with no suffix.
                itemView.findViewById<CheckBox>(R.id.cb_select_wip).isChecked = mSelectIds.contains(wipInfo.wip?.itemId)
                itemView.findViewById<CheckBox>(R.id.cb_select_wip).setOnCheckedChangeListener { _, _ ->
                    val isAdd = itemView.findViewById<CheckBox>(R.id.cb_select_wip).isChecked
                    var ids = ArrayList<String>()
                    // Ticking adds the itemId once. Unticking removes it and takes this row's
                    // lists rows out of the adapter's lists.
                    if (isAdd) {
                        if (wip.type == ITEM_WIP_ITEM && !mSelectIds.contains("${wip.itemId}")) {
                            mSelectIds.add("${wip.itemId}")
                        }
                    } else {
                        if (mSelectIds.contains(wip.itemId)) {
                            mSelectIds.remove(wip.itemId)
                        }
                        if (wip.type == ITEM_WIP_ITEM) {
                            val removeAll = lists.removeAll(wipInfo.lists)
                            if (removeAll) {
                                lists.removeAll(wipInfo.lists)
                                notifyDataRangOnlyMaterial()
                            }
                        }
                    }
                    // ids keeps the keys that match the itemId of any row in wipInfo.lists. The
                    // lambda is told whether any is still ticked within this group.
                    mSelectIds.forEach {
                        val id = it
                        val contains = wipInfo.lists.any { it.wip?.itemId == id }
                        if (contains)
                            ids.add(it)
                    }

                    // In PICKWIP mode, a row qualifies when it is selected and either its
                    // qualified or unqualified flow quantity is above zero. Missing values count
                    // as zero.
                    if (mType == MaterialLayout.OPTYPE.PICKWIP ){
                        val selectAdd = wipInfo.lists.filter { it.selected &&(it.wip?.quaFlowQty ?: BigDecimal.ZERO>BigDecimal.ZERO||it.wip?.quaUnFlowQty ?: BigDecimal.ZERO>BigDecimal.ZERO) }
                        if (selectAdd.isEmpty()) {
                            lists.removeAll(wipInfo.lists)
                            notifyDataRangOnlyMaterial()
                        } else {
                            if ((lists.containsAll(selectAdd).not())) {
                                // Qualifying rows go at this row's own index, so they land above
                                // it. The rebind starts one past this holder's position.
                                lists.addAll(lists.indexOf(wipInfo), selectAdd.filter { lists.contains(it).not() })
                                notifyItemRangeChanged(adapterPosition + 1, lists.size)
                            }
                        }
                    }else{
                        // Any mode other than PICKWIP checks retrievalQty instead.
                        val selectAdd = wipInfo.lists.filter { it.selected &&(it.wip?.retrievalQty ?: BigDecimal.ZERO>BigDecimal.ZERO) }
                        if (selectAdd.isEmpty()) {
                            lists.removeAll(wipInfo.lists)
                            notifyDataRangOnlyMaterial()
                        } else {
                            if ((lists.containsAll(selectAdd).not())) {
                                lists.addAll(lists.indexOf(wipInfo), selectAdd.filter { lists.contains(it).not() })
                                notifyItemRangeChanged(adapterPosition + 1, lists.size)
                            }
                        }
                    }

                    mOnCheckWipListener.invoke(ids.isNotEmpty())
                }
                // PICKWIP gets the pick layout. Every other type gets the return layout.
                if (mType == MaterialLayout.OPTYPE.PICKWIP) {
                    initViewByPick(wip)
                } else {
                    initViewByAlso(wip)
                }
            }
        }

        @SuppressLint("SetTextI18n")
        private fun initViewByAlso(wip4ProcedureBean: Wip4ProcedureBean) {
            itemView.findViewById<TextView>(R.id.tv_tag_name).text = "待还料："
            itemView.findViewById<TextView>(R.id.tv_residue_qua).text = "库存量：${wip4ProcedureBean.wipQualifiedQty.formatDecimal()}/${wip4ProcedureBean.wipUnQualifiedQty.formatDecimal()}${wip4ProcedureBean.unit}"//库存
            itemView.findViewById<TextView>(R.id.tv_tag_number).text = "：${wip4ProcedureBean.returnApplyQualifiedQty.formatDecimal()}/${wip4ProcedureBean.returnApplyUnQualifiedQty.formatDecimal()}"//可还

            val nonRetrievalQuaQuantity = wip4ProcedureBean.wipQualifiedQty.subtract(wip4ProcedureBean.returnApplyQualifiedQty).toDouble()  //合格的 待还料
            // An input of -1.0 takes the default path: the editor is prefilled with the
            // outstanding amount, which is also stored. Any other stored input is shown as it is.
            if (wip4ProcedureBean.quaInput == -1.0) {
                itemView.findViewById<NCNumberView>(R.id.nb_layout).setNumber(nonRetrievalQuaQuantity)
                wip4ProcedureBean.quaInput = nonRetrievalQuaQuantity
            } else {
                itemView.findViewById<NCNumberView>(R.id.nb_layout).setNumber(wip4ProcedureBean.quaInput)
            }

            val nonRetrievalUnqaQuaQuantity = wip4ProcedureBean.wipUnQualifiedQty.subtract(wip4ProcedureBean.returnApplyUnQualifiedQty).toDouble()  //不合格的 待还料
            if (wip4ProcedureBean.unQuaInput == -1.0) {
                itemView.findViewById<NCNumberView>(R.id.nb_layout_2).setNumber(nonRetrievalUnqaQuaQuantity)
                wip4ProcedureBean.unQuaInput = nonRetrievalUnqaQuaQuantity
            } else {
                itemView.findViewById<NCNumberView>(R.id.nb_layout_2).setNumber(wip4ProcedureBean.unQuaInput)
            }
            // Worked example: wipQualifiedQty 20 and returnApplyQualifiedQty 5 give 15. Typing 18
            // makes sub −3, which shows tip 1. The typed value is kept as both quaFlowQty and
            // quaInput.
            itemView.findViewById<NCNumberView>(R.id.nb_layout).setOnChangeListener { number ->
                val sub = nonRetrievalQuaQuantity.toBigDecimal().minus(number.toBigDecimal())
                if (sub.toDouble() < 0) {
                    itemView.findViewById<TextView>(R.id.tv_tip_1).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_tip_1).visibility = View.GONE
                }
                wip4ProcedureBean.quaFlowQty = number.toBigDecimal() //返还料 还料数量
                wip4ProcedureBean.quaInput = number  //编辑框实时输入返还料数量
            }
            // The same rule for the unqualified editor, subtracting in doubles, with the result
            // stored in quaUnFlowQty and unQuaInput.
            itemView.findViewById<NCNumberView>(R.id.nb_layout_2).setOnChangeListener { number ->
                val sub = nonRetrievalUnqaQuaQuantity - number
                if (sub < 0) {
                    itemView.findViewById<TextView>(R.id.tv_tip_2).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_tip_2).visibility = View.GONE
                }
                wip4ProcedureBean.quaUnFlowQty = number.toBigDecimal()
                wip4ProcedureBean.unQuaInput = number
            }
        }

        @SuppressLint("SetTextI18n")
        private fun initViewByPick(wip: Wip4ProcedureBean) {
            itemView.findViewById<TextView>(R.id.tv_tag_name).text = "待发料："
            itemView.findViewById<TextView>(R.id.tv_residue_qua).text = "库存量：${wip.qualifiedQty.formatDecimal()}/${wip.unqualifiedQty.formatDecimal()}${wip.unit}"
            itemView.findViewById<TextView>(R.id.tv_tag_number).text = "：${wip.distributingQualifiedQty.formatDecimal()}/${wip.distributingUnqualifiedQty.formatDecimal()}${wip.unit}"

            val nonDistributionQuaQuantity = wip.qualifiedQty.subtract(wip.distributingQualifiedQty).toDouble()  //合格的 待发料
            val nonDistributionUnqaQuaQuantity = wip.unqualifiedQty.subtract(wip.distributingUnqualifiedQty).toDouble()  //不合格的 待发料


            if (wip.quaInput == -1.0) {
                itemView.findViewById<NCNumberView>(R.id.nb_layout).setNumber(0.toDouble())
                wip.quaInput = 0.toDouble()
            } else {
                itemView.findViewById<NCNumberView>(R.id.nb_layout).setNumber(wip.quaInput)
            }
            if (wip.unQuaInput == -1.0) {
                itemView.findViewById<NCNumberView>(R.id.nb_layout_2).setNumber(0.toDouble())
                wip.unQuaInput = 0.toDouble()
            } else {
                itemView.findViewById<NCNumberView>(R.id.nb_layout_2).setNumber(wip.unQuaInput)
            }

            // Worked example: qualifiedQty 8 and distributingQualifiedQty 3 give a limit of 5.
            // Typing 6 shows tip 1, and 6 is stored as both quaFlowQty and quaInput.
            itemView.findViewById<NCNumberView>(R.id.nb_layout).setOnChangeListener { number ->
                val sub = nonDistributionQuaQuantity - number
                if (sub < 0) {
                    itemView.findViewById<TextView>(R.id.tv_tip_1).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_tip_1).visibility = View.GONE
                }
                wip.quaFlowQty = number.toBigDecimal()//发料数量 合格的数量
                wip.quaInput = number   //输入框的数量
            }
            // The unqualified editor compares through BigDecimal and then checks the difference as
            // a double. It stores quaUnFlowQty and unQuaInput.
            itemView.findViewById<NCNumberView>(R.id.nb_layout_2).setOnChangeListener { number ->
                val sub = nonDistributionUnqaQuaQuantity.toBigDecimal().minus(number.toBigDecimal()).toDouble()
                if (sub < 0) {
                    itemView.findViewById<TextView>(R.id.tv_tip_2).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_tip_2).visibility = View.GONE
                }
                wip.quaUnFlowQty = number.toBigDecimal()
                wip.unQuaInput = number
            }
        }
    }

    /**
     * Opens a dark bubble anchored to the more icon. A null map is shown as an empty one.
     */
    private fun showAttrMore(ivMore: ImageView, itemAttributes: LinkedHashMap<String, String>?) {
        val bubbleView = AttrBubbleView(context).darkBackground(context)
        bubbleView.show(ivMore, itemAttributes ?: linkedMapOf())
    }

    /**
     * Null-tolerant text setter used for the left quantity label.
     */
    private fun setLeftText(tvLeft: TextView?, text: String?) {
        tvLeft?.text = text
    }

    /**
     * An empty, non-null map hides both the summary and the more icon. A null map leaves both
     * visible with empty text.
     */
    private fun setMaterialAttr(tvMaterialAttr: TextView?, view: ImageView, itemAttributes: LinkedHashMap<String, String>?) {
        val sb = StringBuilder()
        if (itemAttributes != null && itemAttributes.isEmpty()) {
            tvMaterialAttr?.visibility = View.GONE
            view.visibility = View.GONE
            return
        }
        tvMaterialAttr?.text = itemAttributes?.toString()
        tvMaterialAttr?.visibility = View.VISIBLE
        view.visibility = View.VISIBLE
        // Joins each value with " |" and drops only the final character. For example, values red
        // and L give "red |L |", which becomes "red |L ".
        itemAttributes?.keys?.forEach {
            sb.append("${itemAttributes[it]} |")
        }
        if (sb.contains("|")) {
            sb.deleteCharAt(sb.length - 1)
        }
        tvMaterialAttr?.text = sb.toString()
    }

    /**
     * The WIP process selector row. It tags itself "selectProcess", stores its position under a
     * keyed tag, and reports that position to the sticky helper.
     */
    inner class SelectProcessSelect(val parent:ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_process_wip, parent, false)) {
        fun updateView(postion: Int) {
            itemView.tag = "selectProcess"
            itemView.setTag(R.string.selectProcessPostion, postion)
            mCustomStickHelper.setSelectProcessWip(postion)
            val bean = lists[postion] as WipProcessInfo
            // When showEditText is set, the search field appears cleared and focused, the keyboard
            // opens, and the name and arrow are hidden. Any rebind in this state clears typed
            // text.
            if (bean.showEditText){
                itemView.findViewById<AppCompatEditText>(R.id.etWip1).visibility = View.VISIBLE
                itemView.findViewById<AppCompatEditText>(R.id.etWip1).setText("")
                itemView.findViewById<AppCompatEditText>(R.id.etWip1).requestFocus()
                showKeyboard(context,itemView.findViewById<AppCompatEditText>(R.id.etWip1))
                itemView.findViewById<TextView>(R.id.tvProcessName).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivArrowRights).visibility = View.GONE
            }else{
                itemView.findViewById<AppCompatEditText>(R.id.etWip1).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvProcessName).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivArrowRights).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.tvProcessName).text = bean.wip2Process
            // A tap shows the mViewSelect2Wip frame found from the root view, hides the one inside
            // this item if it exists, switches the row into edit mode, rebinds it, and then calls
            // mSelectWipProcess.
            itemView.setOnClickListener {
                (itemView.rootView as FrameLayout).findViewById<FrameLayout>(R.id.mViewSelect2Wip)?.visibility = View.VISIBLE
                itemView.findViewById<FrameLayout>(R.id.mViewSelect2Wip)?.visibility = View.GONE
                bean.showEditText = true
                updateView(postion)
                itemView.findViewById<AppCompatEditText>(R.id.etWip1).requestFocus()
                mSelectWipProcess.invoke(bean,itemView,itemView.findViewById<TextView>(R.id.tvProcessName),postion)
            }
            // On the search action, the two frames swap visibility the other way and the typed
            // text goes to mSearchText. Returning false leaves the event unconsumed, so default
            // editor handling still runs.
            itemView.findViewById<AppCompatEditText>(R.id.etWip1).setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    itemView.findViewById<FrameLayout>(R.id.mViewSelect2Wip)?.visibility = View.VISIBLE
                    (itemView.rootView as FrameLayout).findViewById<FrameLayout>(R.id.mViewSelect2Wip)?.visibility = View.GONE
                    val searchStr = itemView.findViewById<AppCompatEditText>(R.id.etWip1).text.toString()
                    mSearchText.invoke(searchStr)
                }
                false
            }
        }

    }

    /**
     * Rebinds from the first group header to the end, leaving the rows above it untouched. With
     * size 12 and the first header at 2, rows 2 to 11 are refreshed. If there is no header,
     * the whole list is refreshed.
     */
    fun notifyDataRangOnlyMaterial() {
        for (i in 0 until lists.size) {
            // Only by-order and allocate headers mark where the refresh starts; WipProcessInfo
            // rows do not.
            if (lists[i] is ByOrderGroupInfo || lists[i] is AllocateGroupInfo) {
                notifyItemRangeChanged(i, lists.size - i)
                return
            }
        }
        notifyDataSetChanged()
    }

    /**
     * The RecyclerView's parent must be a FrameLayout and its layout manager a
     * LinearLayoutManager. Otherwise these casts throw when the adapter is attached.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecycleView = recyclerView
        mCustomStickHelper.initView(recyclerView.parent as FrameLayout)
        val  layoutManager = recyclerView.layoutManager as LinearLayoutManager
        mCustomStickHelper.setLayoutManager(layoutManager)
        // On every scroll, all three pinned views are hidden first. Then the child under the point
        // (10, 0) at the top edge is checked, and the pinned copy matching its tag is shown.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val touchingView = recyclerView?.findChildViewUnder(10f, 0f)
                var firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                var findFirstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                // Writes the first visible and first fully visible positions to standard output;
                // no other code reads them.
                println("==========" + firstVisibleItemPosition + "=========" + findFirstCompletelyVisibleItemPosition + "==============")
                mCustomStickHelper.goneByOrderView()
                mCustomStickHelper.goneAllocateView()
                mCustomStickHelper.goneSelectProcessWip()
                // Rows without a tag, or a top edge over empty space, end the handler with all
                // pinned views still hidden.
                val tag = touchingView?.tag ?: return
                if (tag is String) {
                    if (tag == "byOrderGroup") {
                        if (recyclerView?.parent is FrameLayout) {
                            mCustomStickHelper.showByOrderView()
                        }
                    } else if (tag == "allocateGroup") {
                        if ((recyclerView?.parent is FrameLayout)) {
                            mCustomStickHelper.showAllocateView()
                        }
                    }else if (tag == "selectProcess") {
                        if ((recyclerView?.parent is FrameLayout)) {
                            mCustomStickHelper.showSelectProcess2Wip()
                        }
                    }
                }
            }

        })
    }

}
