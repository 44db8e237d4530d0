/*
 * A bottom sheet dialog offers three buttons, each reporting a fixed code to onSheetSelect and
 * then dismissing the sheet.
 */
package com.jaltero.modules.index.views

import android.content.Context
import android.support.design.widget.BottomSheetDialog

import com.jaltero.newcorepro.R
import com.jaltero.ncui.utils.DelayClick
import kotlinx.android.synthetic.main.message_bottom_sheet.*

class MessageBottomSheet(context: Context) : BottomSheetDialog(context) {

    // This receives 0 for readAllBtn, 1 for deleteAllBtn and 2 for cancelBtn. If it is null, the
    // sheet still dismisses.
    var onSheetSelect : ((Int)->Unit)? = null

    init {
        setContentView(R.layout.message_bottom_sheet)

        // The code is reported before dismiss, so the callback runs while the dialog is still
        // showing.
        DelayClick(readAllBtn).onClick {
            onSheetSelect?.invoke(0)
            this@MessageBottomSheet.dismiss()
        }

        DelayClick(deleteAllBtn).onClick {
            onSheetSelect?.invoke(1)
            this@MessageBottomSheet.dismiss()
        }

        DelayClick(cancelBtn).onClick {
            onSheetSelect?.invoke(2)
            this@MessageBottomSheet.dismiss()
        }
    }
}
