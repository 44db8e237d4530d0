/*
 * Adds a focus-change key to CustomBaseKeyboard that moves focus to the next EditText in etList.
 */
package com.jaltero.modules.inspection

import android.app.Activity
import android.content.Context
import android.widget.EditText
import com.jaltero.modules.inspection.views.bluetooth.CustomBaseKeyboard
import com.jaltero.newcorepro.R

/**
 * 自定义键盘
 *
 */

class ProcedureQcUpdateKeyboard(private val fragment: ProcedureQcUpdateFragment,
                                private val activity: Activity,
                                context: Context,
                                xmlLayoutResId: Int,
                                etList: MutableList<EditText>): CustomBaseKeyboard(context, xmlLayoutResId, etList){

    /**
     * i is the 1-based position of the field being checked. With three fields and the second
     * focused, i=2<3, so etList[2] gets focus and the method returns true. On the last field it
     * returns false only when nextFocusDownId is Integer.MAX_VALUE. Otherwise the loop ends and
     * returns true, as it also does for a null or unlisted field. Any other key returns false.
     */
    override fun handleSpecialKey(etCurrent: EditText?, primaryCode: Int): Boolean {
        if (primaryCode == getKeyCode(R.integer.keycode_foucs_change)) {
            var i = 0
            for (et in etList) {
                i++
                if (etCurrent != null) {
                    if (etCurrent!!.id == et.id) {
                        if (i < etList.size ) {
                            etList[i].requestFocus()
                            return true
                        } else if (etCurrent!!.nextFocusDownId == Integer.MAX_VALUE) {
                            return false
                        }

                    }
                }
            }
            return true
        }
        return false
    }

}
