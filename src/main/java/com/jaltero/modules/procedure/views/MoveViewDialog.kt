/*
 * Bottom sheet where the user picks a machine group and a position from 1 to 24 on two number
 * pickers, then confirms the choice to a callback. Call setNumberData to fill the pickers, and
 * call setOnConfirmListener before confirm is tapped, because confirm invokes the lateinit
 * listener directly. Change listeners keep mGroupIndex and mPositionIndex in step with the
 * pickers, and a group change resets the position. Each constructor builds the same view and turns
 * off cancelling, so only the two buttons close the sheet.
 */
package com.jaltero.modules.procedure.views

import android.content.Context
import android.content.DialogInterface
import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.widget.TextView

import cn.carbswang.android.numberpickerview.library.NumberPickerView

import com.jaltero.modules.procedure.entities.MachineGroups
import com.jaltero.newcorepro.R

class MoveViewDialog: BottomSheetDialog{
    private var mMachineGroups = ArrayList<MachineGroups>()
    private var mPositions = ArrayList<Int>()
    /**
     * 0-based index into mMachineGroups for the first picker; picker value 1 maps to 0.
     */
    var mGroupIndex = 0
    var mPositionIndex = 0

    /**
     * Reading this before setOnConfirmListener throws UninitializedPropertyAccessException.
     */
    private lateinit var mOnConfirmListener: (Int,Int,Int) -> Unit

    constructor(context: Context) : super(context) {
        val view = View.inflate(this.context, R.layout.layout_move, null)
        setContentView(view)
        // Back press and outside touches don't dismiss the sheet; in the third constructor this
        // replaces whatever cancelable value was passed.
        setCancelable(false)

        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(CancelClickListener())
        // The dialog's findViewById only finds these views after setContentView, so this order is
        // needed; a missing picker throws here.
        findViewById<NumberPickerView>(R.id.number_1)!!.setOnValueChangedListener(Number1ValueChangeListener())
        findViewById<NumberPickerView>(R.id.number_2)!!.setOnValueChangedListener(Number2ValueChangeListener())
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(ConfirmClickListener())
    }

    constructor(context: Context, theme: Int) : super(context, theme) {
        val view = View.inflate(this.context, R.layout.layout_move, null)
        setContentView(view)
        setCancelable(false)

        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(CancelClickListener())
        findViewById<NumberPickerView>(R.id.number_1)!!.setOnValueChangedListener(Number1ValueChangeListener())
        findViewById<NumberPickerView>(R.id.number_2)!!.setOnValueChangedListener(Number2ValueChangeListener())
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(ConfirmClickListener())

    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener) {
        val view = View.inflate(this.context, R.layout.layout_move, null)
        setContentView(view)
        setCancelable(false)

        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(CancelClickListener())
        findViewById<NumberPickerView>(R.id.number_1)!!.setOnValueChangedListener(Number1ValueChangeListener())
        findViewById<NumberPickerView>(R.id.number_2)!!.setOnValueChangedListener(Number2ValueChangeListener())
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(ConfirmClickListener())


    }

    fun setNumberData(mGroups: ArrayList<MachineGroups>?) {

        // Reset first so an index from earlier data can't point past the new group list.
        mGroupIndex = 0
        mPositionIndex = 0

        mMachineGroups = mGroups ?: ArrayList()
        // A null list gives no rows, and a group with a null name shows an empty label.
        val groupNames: Array<String> = Array(mGroups?.size ?: 0) {
            mGroups?.get(it)?.name ?: ""
        }
        findViewById<NumberPickerView>(R.id.number_1)!!.refreshByNewDisplayedValues(groupNames)

        val positionLabelList = ArrayList<String>()
        // Second picker labels are "1".."24", so entry i of mPositions is i + 1.
        for (index in 1..24) {
            positionLabelList.add(index.toString())
            mPositions.add(index)
        }

        // The picker takes an Array<String>, so the list is copied into one.
        val positionLabels = Array(positionLabelList.size) {
            positionLabelList[it]
        }
        findViewById<NumberPickerView>(R.id.number_2)!!.refreshByNewDisplayedValues(positionLabels)
    }

    private inner class CancelClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            dismiss()
        }
    }

    fun setOnConfirmListener(listener: ((Int,Int,Int) -> Unit)) {
        mOnConfirmListener = listener
    }

    private inner class ConfirmClickListener : View.OnClickListener {
        /**
         * Reports the group id, the value at mPositions[mPositionIndex] and the second picker's
         * raw value; with value 5, mPositionIndex is 4 and mPositions[4] is 5.
         */
        override fun onClick(v: View) {
            dismiss()
            // dismiss runs before the listener. groupId must be non-null, and mGroupIndex must be
            // within mMachineGroups, or this throws.
            mOnConfirmListener.invoke(mMachineGroups[mGroupIndex].groupId!!, mPositions[mPositionIndex], findViewById<NumberPickerView>(R.id.number_2)!!.value)
        }
    }

    private inner class Number1ValueChangeListener : NumberPickerView.OnValueChangeListener {
        override fun onValueChange(picker: NumberPickerView, oldVal: Int, newVal: Int) {
            mGroupIndex = newVal - 1
            // The second picker and mPositionIndex are reset together so the reported position
            // matches the row shown.
            findViewById<NumberPickerView>(R.id.number_2)!!.value = 1
            mPositionIndex = 0
        }
    }

    private inner class Number2ValueChangeListener : NumberPickerView.OnValueChangeListener {
        override fun onValueChange(picker: NumberPickerView, oldVal: Int, newVal: Int) {
            mPositionIndex = newVal -1
        }
    }
}
