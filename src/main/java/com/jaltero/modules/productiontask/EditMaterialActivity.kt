/*
 * Lets the user edit one assembled material's planned quantity, procedure and tags, then submits
 * the change. newInstance packs the extras, and onCreate runs getParam, initView and initClick in
 * that order, since the view setup reads the fields getParam fills. Three mutable fields
 * (quantity, procedureId and selectedTags) are updated by the number field, the procedure selector
 * and the tag-editing screen's result. The done button sends them through worker.editBillAssemble,
 * and callback closes the screen with RESULT_OK when the edit succeeds.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.BaseActivity
import com.jaltero.bean.Assemble
import com.jaltero.bean.Procedure
import com.jaltero.bean.Tag
import com.jaltero.formatAttributesNew
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.productiontask.adapter.LabelAdapter
import com.jaltero.modules.productiontask.adapter.UserMaterialAdapter
import com.jaltero.modules.productiontask.entities.ItemBean
import com.jaltero.modules.productiontask.views.ProcedureSelectorView
import com.jaltero.modules.productiontask.worker.ProductionProcedureWorker
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import kotlinx.android.synthetic.main.production_order_edit_plan_material_activity.*
import java.util.concurrent.TimeUnit

class EditMaterialActivity : BaseActivity(), ProcedureSelectorView.OnItemSelectListener {

    private var assemble: Assemble? = null
    private var quantity: Double? = null
    /**
     * Procedures keyed by procedure id; used both to show the current procedure's name and to fill
     * the selector.
     */
    private var newProcedures: HashMap<Long, Procedure>? = null
    private var canEditProcedure: Boolean = false
    private var procedureId: Long? = null

    private lateinit var procedureSelector: ProcedureSelectorView

    private var materialAdapter: UserMaterialAdapter? = null

    private lateinit var worker: ProductionProcedureWorker
    /**
     * Tags shown by the tag layout; kept apart from selectedTags, which is what gets submitted,
     * though both hold the same tags after each load or edit.
     */
    private val labelList = mutableListOf<Tag>()
    private val selectedTags = mutableListOf<Tag>()
    private val mLabelAdapter: LabelAdapter by lazy {
        LabelAdapter(this, labelList)
    }

    /**
     * On success it sets RESULT_OK before finish so the caller's onActivityResult sees the edit;
     * on failure it shows errMsg and leaves the screen open. The value argument is ignored.
     */
    private val callback = { success: Boolean, errMsg: String, value: Any? ->
        if (success) {
            ToastUtil.show(this, "修改成功")
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            ToastUtil.show(this, errMsg)
        }
    }

    companion object {

        const val CODE_REQUEST_REFRESH = 0
        fun newInstance(
            context: Context,
            assemble: Assemble,
            canEditProcedure: Boolean,
            newProcedures: LinkedHashMap<Long, Procedure>?): Intent {
            val intent = Intent(context, EditMaterialActivity::class.java)
            intent.putExtra("assemble", assemble)
            intent.putExtra("canEditProcedure", canEditProcedure)
            intent.putExtra("newProcedures", newProcedures)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.production_order_edit_plan_material_activity)
        getParam()
        initView()
        initClick()
    }

    private fun initClick() {
        nlPlanCount.setOnNumberChangedListener {
            quantity = it
        }
        // throttleFirst drops further taps within one second, so a double tap sends one edit.
        // Nothing is sent, and nothing is shown, unless assemble, procedureId and quantity are all
        // non-null. Tag names are sent as a JSON array, e.g. tags named A and B become ["A","B"].
        RxView.clicks(btEditDone)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                assemble?.let {
                    procedureId?.let {
                        if (quantity != null) {
                            val tagList = selectedTags.map { it.name }
                            worker.editBillAssemble(
                                assemble!!.id!!,
                                quantity!!,
                                Gson().toJson(tagList),
                                procedureId!!,
                                callback
                            )
                        }
                    }
                }
            }
        // initView disables this row when canEditProcedure is false, so the selector only opens
        // when changing the procedure is allowed.
        RxView.clicks(llChangeProcedure).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                procedureSelector.showAtLocation(rootView)
            }
        RxView.clicks(llEditTag)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // The edit-tag screen starts from the current selection; its result comes back in
                // onActivityResult under CODE_REQUEST_REFRESH.
                startActivityForResult(
                    MaterialEditTagActivity.newIntent(
                        this, selectedTags as ArrayList<Tag>
                    ),
                    CODE_REQUEST_REFRESH
                )
            }
    }

    private fun getParam() {
        assemble = intent.getParcelableExtra("assemble")
        canEditProcedure = intent.getBooleanExtra("canEditProcedure", false)
        newProcedures = intent.getSerializableExtra("newProcedures") as HashMap<Long, Procedure>?
        procedureId = assemble?.procedure_id
        // Seeding quantity from the assemble lets an unchanged quantity be resubmitted without
        // touching the number field.
        quantity = assemble?.quantity?.toDouble()
        formatTags(assemble?.tags)
    }

    private fun formatTags(tags: MutableList<Tag>?) {
        selectedTags.clear()
        selectedTags.addAll(tags ?: emptyList())
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        worker = ProductionProcedureWorker(this)
        if (canEditProcedure) {
            ivNextIcon.visibility = View.VISIBLE
            llChangeProcedure.isEnabled = true
        } else {
            ivNextIcon.visibility = View.INVISIBLE
            llChangeProcedure.isEnabled = false
        }
        // Caps the decimals the planned-quantity field accepts to the configured quantity
        // precision.
        nlPlanCount.setDecimalLimit(SystemConfigHelper.lengthOfQuantity)
        assemble?.let {
            nlUsedCount.setNumber(it.used_quantity?.toDouble() ?: 0.0)
            nlPlanCount.setNumber(quantity ?: 0.0)
            tvMaterialName.text = StringBuilder().append(assemble?.item?.code).append(" ")
                .append(assemble?.item?.name).toString()
            // Number and unit are joined with no space, e.g. 2.0 and kg give "2.0kg".
            tvUsedUnit.text = StringBuilder().append(assemble?.used_quantity?.toDouble() ?: 0.0)
                .append(assemble?.item?.unit.toString()).toString()
            tvPlanUnit.text = assemble?.item?.unit.toString()
            // Looks up the name by the assemble's procedure id; if the map lacks that id the text
            // is set to null.
            tvProcedureName.text = newProcedures?.get(assemble?.procedure_id)?.procedureName
            // 用量属性
            val attrContent =
                formatAttributesNew(
                    this, assemble?.item?.attributes)
            if (attrContent.isNotEmpty()) {
                tvAttrs.visibility = View.VISIBLE
                tvAttrs.text = attrContent
            } else {
                tvAttrs.visibility = View.GONE
            }
        }
        procedureSelector = ProcedureSelectorView(this)
        val list = mutableListOf<ItemBean>()
        // Selector entries follow the map's iteration order, and none starts selected.
        newProcedures?.values?.forEach {
            list.add(
                ItemBean(it.id, it.procedureName, false)
            )
        }
        procedureSelector.setOnSelectListener(this)
        procedureSelector.setData(list.toList())

        tfTags.adapter = mLabelAdapter
        labelList.clear()
        labelList.addAll(assemble?.tags ?: emptyList())
        mLabelAdapter.notifyDataChanged()
    }

    /**
     * Only updates the shown name and procedureId; nothing is sent until the done button is
     * tapped.
     */
    override fun onItemSelect(item: ItemBean?) {
        item?.run {
            tvProcedureName.text = name
            procedureId = id
        }
    }

    override fun onDestroy() {
        // Unbinds the worker before the activity is torn down.
        worker.unBind()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CODE_REQUEST_REFRESH && resultCode == Activity.RESULT_OK
            && data != null
        ) {
            // Runs only when an assemble was loaded; the returned tag list replaces both the
            // submitted selection and the displayed labels.
            assemble?.apply {
                val result = data.getParcelableArrayListExtra<Tag>("selectedTag")
                selectedTags.clear()
                selectedTags.addAll(result)
                labelList.clear()
                labelList.addAll(selectedTags)
                mLabelAdapter.notifyDataChanged()
            }
        }
    }
}
