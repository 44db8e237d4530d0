package com.jaltero.procedure.module

import android.view.View
import com.minovia.nccomponents.image.setImage
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.formatAttributesNew
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.formatRelativeTime
import com.jaltero.procedure.getRelativeTimeTextColor
import com.jaltero.procedure.module.entities.MachineOrderInfo
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_device_module_detail.*

class DeviceModuleDetailActivity : BaseActivity() {
    private val mTaskList = mutableListOf<MachineOrderInfo>()

    private fun initTaskState() {
        val canChangeTaskList =
                mTaskList.filter {
                    // When there is no current task, this compares against null, so every task
                    // with a non-null id is kept.
                    it.workOrderId != mWorker.currentTaskInfo?.worOrderId
                }
        // Only the first remaining task is offered; the rest of the list is not used here.
        if (canChangeTaskList.isNotEmpty()) {
            setCanChangeTask(canChangeTaskList[0])
        }
        if (mWorker.currentTaskInfo != null) {
            llCurrentTaskLayout.visibility = View.VISIBLE
            tvOrderNumAndName.text = mWorker.currentTaskInfo?.worOrderNumber
            tvPlanCount.text = mWorker.currentTaskInfo?.totalQuantity.formatDecimal()
            tvUnit.text = mWorker.currentTaskInfo?.unit
            tvProductionCodeAndName.text =
                    StringBuilder()
                            .append(mWorker.currentTaskInfo?.itemCode)
                            .append(" | ")
                            .append(mWorker.currentTaskInfo?.itemName)
                            .toString()
            tvDeadLineTime.text =
                    mWorker.currentTaskInfo?.planStartTime.formatRelativeTime(
                            mWorker.currentTaskInfo?.planEndTime,
                            isDateTime = (mWorker.currentTaskInfo?.useDateHour == 1)
                    )
            tvDeadLineTime.setTextColor(
                    this.getRelativeTimeTextColor(
                            mWorker.currentTaskInfo?.planStartTime,
                            mWorker.currentTaskInfo?.planEndTime,
                            isDateTime = (mWorker.currentTaskInfo?.useDateHour == 1)
                    )
            )
            val attrs = formatAttributesNew(this, mWorker.currentTaskInfo?.itemAttribute)
            if (attrs.isNotBlank()) {
                lineAttrs.visibility = View.VISIBLE
                tvAttris.visibility = View.VISIBLE
                tvAttris.text = attrs
            } else {
                lineAttrs.visibility = View.GONE
                tvAttris.visibility = View.GONE
            }
            // A null comment counts as not blank, so the row is shown with empty text; only a
            // blank string hides it.
            if (mWorker.currentTaskInfo?.comments?.isBlank() != true) {
                lineComments.visibility = View.VISIBLE
                tvComments.visibility = View.VISIBLE
                tvComments.text = mWorker.currentTaskInfo?.comments
            } else {
                lineComments.visibility = View.GONE
                tvComments.visibility = View.GONE
            }
            setImage()
        } else {
            llCurrentTaskLayout.visibility = View.GONE
        }
        // Module totals refresh even when there is no current task.
        refreshModuleData()
        // First-inspection labels apply only when qcMethodType is 1: status -1 offers
        // first-inspection reporting, and 0 shows it as in progress.
        if (mWorker.currentTaskInfo?.qcMethodType == 1 &&
                        mWorker.currentTaskInfo?.headQcStatus == -1
        ) {
            btn_work.text = "首检\n报工"
        } else if (mWorker.currentTaskInfo?.qcMethodType == 1 &&
                        mWorker.currentTaskInfo?.headQcStatus == 0
        ) {
            // 首检中
            btn_work.text = "首检\n中"
        } else {
            btn_work.text = "报工"
        }
    }

    private fun refreshModuleData() {
        tv_total_quantity.text =
                "${(mWorker.moduleDetail?.quantity ?: BigDecimal.ZERO).formatDecimal()}/${mWorker.moduleDetail?.totalProductionNumber.formatDecimal()}"
        if (mWorker.moduleDetail?.quantity != null) {
            // Zero is handled before dividing, because divide by zero throws. Comparing as a
            // double also catches zero written with a scale, such as 0.00.
            if (mWorker.moduleDetail?.quantity?.toDouble() == 0.0) {
                tvDefective.text = "0"
            } else {
                // The ratio is rounded to lengthOfQuantity places before the times 100. For
                // example, 1 defective out of 3 at 2 places gives 0.33, shown as 33.
                tvDefective.text =
                        ((mWorker.currentTaskInfo?.defectiveQuantity)?.divide(
                                        mWorker.moduleDetail?.quantity,
                                        SystemConfigHelper.lengthOfQuantity,
                                        BigDecimal.ROUND_HALF_UP
                                )
                                        ?.times(BigDecimal(100)))
                                .formatDecimal()
            }
        } else {
            tvDefective.text = "0"
        }
        tvProductivity.text =
                mWorker.moduleDetail?.productionSpeed.formatDecimal().toString()
    }

    private fun setImage() {
        if (!mWorker.currentTaskInfo?.imageList.isNullOrEmpty()) {
            llShowDrawing.isEnabled = true
            val imageList = mWorker.currentTaskInfo?.imageList!!
            // 只显示三张图片
            ivDrawing1.visibility = View.VISIBLE
            ivDrawing2.visibility = View.VISIBLE
            ivDrawing3.visibility = View.VISIBLE
            // At most three images are shown, and any beyond the third are ignored.
            if ((mWorker.currentTaskInfo?.imageList?.size ?: 0) >= 3) {
                ivDrawing1.setImage(imageList[0].url)
                ivDrawing2.setImage(imageList[1].url)
                ivDrawing3.setImage(imageList[2].url)
            } else if ((mWorker.currentTaskInfo?.imageList?.size ?: 0) == 2) {
                ivDrawing1.setImage(imageList[0].url)
                ivDrawing2.setImage(imageList[1].url)
                ivDrawing3.visibility = View.GONE
            } else {
                ivDrawing1.setImage(imageList[0].url)
                ivDrawing2.visibility = View.GONE
                ivDrawing3.visibility = View.GONE
            }
        } else {
            ivDrawing1.visibility = View.GONE
            ivDrawing2.visibility = View.GONE
            ivDrawing3.visibility = View.GONE
            llShowDrawing.isEnabled = false
        }
        if (mWorker.currentTaskInfo?.comments?.isBlank() == true) {
            tvComments.visibility = View.GONE
            lineComments.visibility = View.GONE
        } else {
            tvComments.visibility = View.VISIBLE
            lineComments.visibility = View.VISIBLE
            tvComments.text = mWorker.currentTaskInfo?.comments
        }
    }
}
